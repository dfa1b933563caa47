/*
 * Loads the "url" argument into a WebView with JavaScript and DOM storage on and media allowed to
 * play without a gesture. Camera and microphone requests from the page are granted only when their
 * origin has the same scheme, host and port as that address. The WebView is destroyed together
 * with the fragment's view.
 */
package org.welvoria.school.view.fragment.content

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.model.TileAdapterModel

/**
 * Video-call page of a "Link" tile whose address names a video call: the page runs in a WebView
 * that may use the camera and microphone.
 */
open class WebRTCFragment : BaseFragment() {
    companion object {
        fun newInstance(tile: TileAdapterModel): WebRTCFragment =
            WebRTCFragment().apply { arguments = pageArgs(tile) }

        /** The page address is the tile's eventData (already filled from its template). */
        fun pageArgs(tile: TileAdapterModel) = Bundle().apply { putString("url", tile.eventData) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_web_rtc, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.wv_rtc)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Lets the call's audio and video start without a tap inside the page.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // The address is read again on each request. Ports are compared as parsed, so an
                // explicit default port in one address and none in the other (-1) counts as a
                // different origin and is denied.
                val page = Uri.parse(requireArguments().getString("url") ?: "")
                val origin = request.origin
                if (origin.scheme == page.scheme && origin.host == page.host && origin.port == page.port) {
                    // Grants every requested resource at once, not a chosen subset.
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }
        webView.loadUrl(requireArguments().getString("url") ?: "")
    }

    override fun onDestroyView() {
        // Runs before super while view is still non-null, so the page stops along with its
        // WebView.
        view?.findViewById<WebView>(R.id.wv_rtc)?.destroy()
        super.onDestroyView()
    }
}

/*
 * Shows a tile's survey full-screen in a dialog. onViewCreated loads the tile's eventData into a
 * JavaScript-enabled WebView, either as an address or as inline HTML. The fragment listens on the
 * EventBus only between onStart and onStop, and dismisses itself when a GenericEvent carries the
 * SET_SURVEYS method name.
 */
package org.welvoria.school.mvvm.ui.fragment.survey

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * Survey of a "Surveys" tile (argument "itemEvent"), shown as a dialog: the tile's title and its
 * survey page (eventData). It closes when the hub reports the survey done (SetSurveys).
 */
class SurveyFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BaseViewModelFactory(MApp.applicationContext() as Application, SurveyRepository(MApp.database!!))
            .create(SurveyViewModel::class.java)
        return inflater.inflate(R.layout.frg_survey, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a TileAdapterModel under "itemEvent" nothing is loaded and the view stays blank.
        val tile = arguments?.getSerializable("itemEvent") as? TileAdapterModel ?: return
        view.findViewById<TextView>(R.id.tv_survey_title).text = tile.title
        val page = view.findViewById<WebView>(R.id.wv_survey)
        page.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        page.webViewClient = WebViewClient()
        // eventData starting with "http" is loaded as an address. Anything else is rendered as
        // HTML with no base URL.
        if (tile.eventData.startsWith("http")) page.loadUrl(tile.eventData)
        else page.loadDataWithBaseURL(null, tile.eventData, "text/html", "UTF-8", null)
    }

    override fun onStart() {
        super.onStart()
        // This is done in onStart because the dialog window exists by then; it makes the dialog
        // fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The isRegistered check avoids EventBus throwing on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSurveyEvent(event: GenericEvent) {
        if (event.message == SignalMethods.SET_SURVEYS.value) dismissAllowingStateLoss()
    }
}

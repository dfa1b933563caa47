package org.welvoria.school.controller.myclasses.webviewbridge

import android.webkit.JavascriptInterface
import org.greenrobot.eventbus.EventBus
import org.welvoria.school.model.eventBus.WebViewEvent
import org.welvoria.school.mvvm.data.models.constants.WEB_VIEW_ROTATE
import org.welvoria.school.mvvm.data.models.constants.WEB_VIEW_RTC_CONNECTED
import org.welvoria.school.mvvm.data.models.constants.WEB_VIEW_RTC_SHOW_WEB_VIEW
import org.welvoria.school.mvvm.data.models.constants.WEB_VIEW_RTC_WEB_CLOSE

/** The page scripts' "Android" object: each call is handed to the screen as a WebViewEvent. */
class WebJSBridge {
    @JavascriptInterface
    fun rotate() = post(WEB_VIEW_ROTATE)

    @JavascriptInterface
    fun sendHeadersInfo() = post("SEND_HEADERS_INFO_TO_JS")

    @JavascriptInterface
    fun rtcConnected() = post(WEB_VIEW_RTC_CONNECTED)

    @JavascriptInterface
    fun rtcClose() = post(WEB_VIEW_RTC_WEB_CLOSE)

    @JavascriptInterface
    fun rtcShowWebView() = post(WEB_VIEW_RTC_SHOW_WEB_VIEW)

    private fun post(message: String) = EventBus.getDefault().post(WebViewEvent(message))
}

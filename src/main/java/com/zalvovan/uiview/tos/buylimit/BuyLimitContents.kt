/*
 * Shows a buy-limit page in a web view and turns the page's navigations into listener callbacks.
 * The custom web view client checks each URL that is loading. Links that isMatchedUrl matches
 * against WebViewDeepLinkUtil.SCHEME and "nmwebview" are handled here: the buylimit path parses
 * level and expire and passes them to Listener.onReceived, and the sendlog path forwards an event
 * to TosLog. URLs classified as app events start a deep link and close the view. The remaining
 * overrides give the framework the shared BuyLimitGlobal, a BuyLimitViewManager and a config built
 * once per instance.
 */
package com.zalvovan.uiview.tos.buylimit

import android.content.Context
import android.net.Uri
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import com.zalvovan.uiview.tos.TosLog
import com.zalvovan.util.Utils

import org.json.JSONException
import org.json.JSONObject

class BuyLimitContents internal constructor(private val buyLimitUrl: String, private val listener: Listener) : Contents() {

    /**
     * Dim is on by default. Whenever the buy_limit_use_dim lambda runs, it replaces that default
     * with its value, and the other byGMC2 keys can set the stroke colour and GNB.
     */
    private val buyLimitConfig: WebViewConfig = WebViewConfig()
        .useDim(true)
        .byGMC2StrokeColor("buy_limit_stroke_color")
        .byGMC2Boolean("buy_limit_use_dim") { webViewConfig, value -> webViewConfig.useDim(value) }
        .byGMC2Boolean("buy_limit_use_gnb") { webViewConfig, value -> webViewConfig.useGNB(value) }
        .addUserAgent("TermsOfService/4.7.0.1.1")

    override fun getGlobal(): Global {
        return BuyLimitGlobal
    }

    override fun onLoadUrl(context: Context): URLResult {
        return URLResult(buyLimitUrl, null)
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {

            override fun onPageLoading(view: WebView?, urlString: String?): Boolean {
                // A null URL becomes an empty string, so Uri.parse and isMatchedUrl always get a
                // non-null argument.
                val uri = Uri.parse(urlString ?: "")

                val deepLinkUrlScheme = WebViewDeepLinkUtil.SCHEME
                // Both branches return true without reaching super.onPageLoading. Other paths
                // under this scheme fall through to the app-event check below.
                if (isMatchedUrl(urlString ?: "", deepLinkUrlScheme, "nmwebview")) {
                    if (WebViewDeepLinkUtil.matches(uri.path, "buylimit")) {
                        callbackBuyLimit(uri)
                        return true
                    } else if (WebViewDeepLinkUtil.matches(uri.path, "sendlog")) {
                        sendLog(uri)
                        return true
                    }
                }
                // The URL is classified against the "termsofservice" contents name. An app event
                // opens the deep link in the controller's activity and then closes this view.
                if (URLType.get(urlString, BuyLimitGlobal.getContentsName()) === URLType.APP_EVENT) {
                    WebViewDeepLinkUtil.startDeepLink(controller.activity, uri)
                    closeThisWebView(RESULT_SUCCESS)
                    return true
                }

                return super.onPageLoading(view, urlString)
            }

            private fun callbackBuyLimit(uri: Uri) {
                // Missing parameters become empty strings, but only an empty level is caught here.
                // An empty expire reaches parseLong and throws. For example, level=2&expire=3600
                // calls onReceived(2, 3600) and closes the view, while level=2 alone reports a
                // NumberFormatException and leaves the view open.
                val levelStr = uri.getQueryParameter("level") ?: ""
                val expiredStr = uri.getQueryParameter("expire") ?: ""
                if (levelStr.isEmpty()) {
                    Log.d(TAG, "/buylimit level is null or empty")
                    // The view stays open after this report.
                    listener.onReportPlatformLog("[BUYLIMIT] DeepLink /buylimit level null or empty", -5104005)
                    return
                }
                try {
                    val level = Integer.parseInt(levelStr)
                    val expired = java.lang.Long.parseLong(expiredStr)
                    // The listener is notified before the view closes. If either parse fails,
                    // neither step happens.
                    listener.onReceived(level, expired)
                    closeThisWebView(RESULT_SUCCESS)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    listener.onReportHandledException(e)
                }

            }

            private fun sendLog(uri: Uri) {
                // Both ids must parse as Int and logDes must be a JSON object. An empty logDes
                // makes JSONObject throw JSONException. Any of these failures goes to
                // onReportHandledException and nothing is sent.
                val logId = uri.getQueryParameter("logId") ?: ""
                val logDetailId = uri.getQueryParameter("logDetailId") ?: ""
                val logDes = uri.getQueryParameter("logDes") ?: ""
                try {
                    TosLog.send(logId.toInt(), logDetailId.toInt(), Utils.toMap(JSONObject(logDes)))
                } catch (e: NumberFormatException) {
                    listener.onReportHandledException(e)
                } catch (e: JSONException) {
                    listener.onReportHandledException(e)
                } catch (e: NullPointerException) {
                    listener.onReportHandledException(e)
                }
            }
        }
    }

    override fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager {
        // controller and config are passed twice: once for this class's own properties and once
        // for the ViewManager superclass.
        return BuyLimitViewManager(controller, config, controller, config)
    }

    override fun getDefaultConfig(): WebViewConfig {
        return buyLimitConfig
    }

    /**
     * Only onReceived carries a result. The other two methods receive failures that the client
     * catches or detects, so nothing propagates into the web view.
     */
    interface Listener {
        fun onReceived(level: Int, expireTime: Long)

        fun onReportHandledException(e: Exception)

        fun onReportPlatformLog(message: String, detailCode: Int)

    }

    companion object {
        internal val TAG = BuyLimitContents::class.java.name
        /**
         * Code 1 with an empty message. Every close this class triggers uses this result.
         */
        private val RESULT_SUCCESS = WebViewResult(1, "")
    }
}

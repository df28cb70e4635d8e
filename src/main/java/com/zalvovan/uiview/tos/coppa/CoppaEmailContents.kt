/*
 * Shows a COPPA email page in a web view and closes it when the page reports a child with
 * agreement. The custom web view client checks each loading URL. On the deep-link scheme, the
 * coppa path reads a status and the sendlog path forwards an event to TosLog. URLs classified as
 * app events start a deep link and close the view. The Listener only hears about failures and log
 * reports; success shows up only as the view closing with RESULT_SUCCESS.
 */
package com.zalvovan.uiview.tos.coppa

import android.content.Context
import android.net.Uri
import android.view.WindowManager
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

class CoppaEmailContents internal constructor(private val coppaUrl: String, private val listener: Listener) : Contents() {

    /**
     * Only the user agent is added, with no dim or GMC2 overrides.
     */
    private val coppaConfig: WebViewConfig = WebViewConfig().addUserAgent("TermsOfService/4.7.0.1.1")

    override fun onLoadUrl(context: Context): URLResult {
        return URLResult(coppaUrl, null)
    }

    override fun getGlobal(): Global {
        return CoppaEmailGlobal
    }

    override fun getDefaultConfig(): WebViewConfig {
        return coppaConfig
    }

    override fun getSoftInputMode(): Int {
        // When the keyboard opens, the window pans to keep the focused input visible instead of
        // resizing the layout.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

    override fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        return object : NMWebViewClient(controller) {

            override fun onPageLoading(view: WebView?, urlString: String?): Boolean {
                // A null URL becomes an empty string, so the parse and match calls always get a
                // non-null argument.
                val uri = Uri.parse(urlString ?: "")

                val deepLinkUrlScheme = WebViewDeepLinkUtil.SCHEME
                // Both branches return true without reaching super.onPageLoading. Other paths fall
                // through to the app-event check.
                if (isMatchedUrl(urlString ?: "", deepLinkUrlScheme, "nmwebview")) {
                    if (WebViewDeepLinkUtil.matches(uri.path, "coppa")) {
                        callbackCoppa(uri)
                        return true
                    } else if (WebViewDeepLinkUtil.matches(uri.path, "sendlog")) {
                        sendLog(uri)
                        return true
                    }
                }

                // An app event opens the deep link in the controller's activity and closes this
                // view.
                if (URLType.get(urlString, CoppaEmailGlobal.getContentsName()) === URLType.APP_EVENT) {
                    WebViewDeepLinkUtil.startDeepLink(controller.activity, uri)
                    closeThisWebView(RESULT_SUCCESS)
                    return true
                }

                return super.onPageLoading(view, urlString)
            }

            private fun callbackCoppa(uri: Uri) {
                // The parameter may be null here, and isNullOrEmpty covers both null and empty.
                // For example, status=4 closes with RESULT_SUCCESS, status=3 reports -5103006 and
                // keeps the view open, and status=abc goes to onReportHandledException.
                val statusStr = uri.getQueryParameter("status")
                if (statusStr.isNullOrEmpty()) {
                    Log.d(TAG, "[COPPA] DeepLink /coppa status null or empty")
                    listener.onReportPlatformLog("[COPPA] DeepLink /coppa status null or empty", -5103005)
                    return
                }
                try {
                    val status = Integer.parseInt(statusStr)
                    // 4: child with agreement
                    if (status == 4) {
                        closeThisWebView(RESULT_SUCCESS)
                    } else {
                        Log.d(TAG, "[COPPA] DeepLink /coppa status is not Child And Agreed")
                        listener.onReportPlatformLog("[COPPA] DeepLink /coppa status is not Child And Agreed", -5103006)
                    }
                } catch (e: NumberFormatException) {
                    listener.onReportHandledException(e)
                }
            }

            private fun sendLog(uri: Uri) {
                // Both ids must parse as Int and logDes must be a JSON object; an empty logDes
                // throws JSONException. Each failure is reported and nothing is sent.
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
        // controller and config are passed twice: once for the subclass's own properties and once
        // for the ViewManager superclass.
        return CoppaEmailViewManager(controller, config, controller, config)
    }

    /**
     * There is no success callback. A successful status only closes the view.
     */
    interface Listener {
        fun onReportHandledException(e: Exception)
        fun onReportPlatformLog(message: String, detailCode: Int)
    }

    companion object {
        private val TAG = CoppaEmailContents::class.java.name

        /**
         * Code 1 with an empty message, used for both closes this class triggers.
         */
        private val RESULT_SUCCESS = WebViewResult(1, "")
    }
}

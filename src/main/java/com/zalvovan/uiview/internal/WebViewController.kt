package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.template.BaseWebViewController

/**
 * Shows a contents in its dialog: the views of its view manager, its WebViewClient, its URL and
 * its config. Closing dismisses the dialog and tells the listener.
 */
open class WebViewController(activity: Activity, val dialog: Dialog, val contents: Contents, private val listener: OnWebViewEventListener, private val config: WebViewConfig.Value) : BaseWebViewController(activity) {

    fun show() {
        val viewManager = contents.getViewManager(this, config)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(viewManager.createView())
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setSoftInputMode(contents.getSoftInputMode())
            if (config.useDim) addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) else clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The back key closes the view like its close button.
        dialog.setOnCancelListener { closeThisWebView(RESULT_CLOSED) }

        val webView = viewManager.getWebView()
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = webView.settings.userAgentString + " " + config.userAgent
        webView.webViewClient = contents.getWebViewClient(this)
        webView.loadUrl(contents.onLoadUrl(activity).url)
        dialog.show()
    }

    override fun closeThisWebView(result: WebViewResult) {
        dialog.dismiss()
        listener.onClosed(result)
    }

    companion object {
        /** The result when the user closes the view. */
        val RESULT_CLOSED = WebViewResult(0, "closed")
    }
}

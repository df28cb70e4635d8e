package com.zalvovan.uiview.internal.template

import android.app.Activity

import com.zalvovan.uiview.WebViewResult

/**
 * What a page's WebViewClient may ask of the controller showing it.
 */
abstract class BaseWebViewController(val activity: Activity) {
    abstract fun closeThisWebView(result: WebViewResult)
}

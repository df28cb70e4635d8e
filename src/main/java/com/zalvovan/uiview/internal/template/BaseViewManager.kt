package com.zalvovan.uiview.internal.template

import android.view.View
import android.webkit.WebView

/**
 * Builds the views of a web-view dialog.
 */
abstract class BaseViewManager {
    /** Builds the views and returns their root. */
    abstract fun createView(): View

    abstract fun getWebView(): WebView
}

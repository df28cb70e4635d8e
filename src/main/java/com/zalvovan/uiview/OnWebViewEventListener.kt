package com.zalvovan.uiview

interface OnWebViewEventListener {
    /** Called once the view's dialog is dismissed. */
    fun onClosed(result: WebViewResult)
}

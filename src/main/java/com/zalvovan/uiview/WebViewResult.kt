package com.zalvovan.uiview

/**
 * How a web view closed: a code and a message, handed to its OnWebViewEventListener.
 */
data class WebViewResult(val code: Int, val message: String)

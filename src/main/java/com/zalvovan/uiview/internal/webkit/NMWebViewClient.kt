/*
 * Routes both shouldOverrideUrlLoading overloads, the string one for older WebViews and the
 * request one, into a single onPageLoading hook whose default lets every load proceed. URLType.get
 * and isMatchedUrl share one file-level helper that compares scheme and host without regard to
 * case.
 */
package com.zalvovan.uiview.internal.webkit

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil

/**
 * Hands every link the page follows to onPageLoading, which a contents overrides; true stops the
 * WebView from loading it.
 */
open class NMWebViewClient(private val controller: BaseWebViewController) : WebViewClient() {

    @Deprecated("Called by WebViews before API 24")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return onPageLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request becomes a null string, which onPageLoading receives as it is.
        return onPageLoading(view, request?.url?.toString())
    }

    open fun onPageLoading(view: WebView?, urlString: String?): Boolean {
        return false
    }

    fun isMatchedUrl(url: String, scheme: String, host: String): Boolean {
        return matchesUrl(url, scheme, host)
    }

    fun closeThisWebView(result: WebViewResult) {
        controller.closeThisWebView(result)
    }

    enum class URLType {
        /** A link on the deep-link scheme addressed to the contents' own name. */
        APP_EVENT,
        OTHER;

        companion object {
            fun get(url: String?, contentsName: String): URLType {
                // A null URL is parsed as an empty string, which has no scheme or host, so it
                // counts as OTHER.
                return if (matchesUrl(url ?: "", WebViewDeepLinkUtil.SCHEME, contentsName)) APP_EVENT else OTHER
            }
        }
    }
}

private fun matchesUrl(url: String, scheme: String, host: String): Boolean {
    val uri = Uri.parse(url)
    // equals with ignoreCase is false against a null scheme or host, so relative links and links
    // without a host never match.
    return scheme.equals(uri.scheme, ignoreCase = true) && host.equals(uri.host, ignoreCase = true)
}

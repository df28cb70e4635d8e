/*
 * Assembles the dialog's view tree for WebViewController.show, which calls createView and then
 * getWebView to set up and load that same WebView. The root is a RelativeLayout whose children are
 * placed by rules against generated ids. The WebView sits between the optional close button above
 * it and the check-box row pinned to the bottom. Page progress flows from the WebView's chrome
 * client into the progress bar. A click on the check box writes a mark through WebViewPreference,
 * which Contents.show checks before it shows the page again.
 */
package com.zalvovan.uiview.internal.manager

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * Builds the dialog's views in code: a top bar with a close button when GNB is on, the WebView, a
 * progress bar over its bottom edge, and the not-show-today row, all inside a border in the
 * stroke colour. initProgressBar and initNotShowToday are open for a contents to adjust.
 */
open class ViewManager(private val controller: WebViewController, private val config: WebViewConfig.Value) : BaseViewManager() {

    private val context = controller.activity
    /**
     * The WebView is created with the manager rather than inside createView, so getWebView returns
     * the same instance whether or not createView has run. Its generated id lets the progress bar
     * align to it.
     */
    private val webView = WebView(context).apply { id = View.generateViewId() }

    override fun getWebView(): WebView = webView

    override fun createView(): View {
        val root = RelativeLayout(context)
        // With no stroke colour the root gets no background and no padding. With one, the padding
        // equals the stroke width, so the children start inside the 4-pixel border instead of
        // drawing over it.
        config.strokeColor?.let { color ->
            root.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                setStroke(STROKE_WIDTH, color)
            }
            root.setPadding(STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH)
        }

        val notShowTodayLayout = LinearLayout(context).apply { id = View.generateViewId() }
        val notShowTodayCheckBox = CheckBox(context)
        val notShowTodayText = TextView(context).apply { text = "Do not show again today" }
        notShowTodayLayout.addView(notShowTodayCheckBox)
        notShowTodayLayout.addView(notShowTodayText)
        // The row is pinned to the parent's bottom at full width, and its id anchors the WebView's
        // ABOVE rule.
        root.addView(notShowTodayLayout, RelativeLayout.LayoutParams(MATCH, WRAP).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })

        // The WebView takes whatever height is left above the check-box row, and also below the
        // close button when GNB is on.
        val webViewParams = RelativeLayout.LayoutParams(MATCH, MATCH).apply { addRule(RelativeLayout.ABOVE, notShowTodayLayout.id) }
        if (config.useGNB) {
            val closeButton = Button(context).apply {
                id = View.generateViewId()
                text = "Close"
                setOnClickListener { controller.closeThisWebView(WebViewController.RESULT_CLOSED) }
            }
            // The button goes through the controller's closeThisWebView, the same path the back
            // key takes, so the listener receives RESULT_CLOSED either way.
            root.addView(closeButton, RelativeLayout.LayoutParams(WRAP, WRAP).apply { addRule(RelativeLayout.ALIGN_PARENT_END) })
            webViewParams.addRule(RelativeLayout.BELOW, closeButton.id)
        }
        root.addView(webView, webViewParams)

        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // The bar is added without layout params, and initProgressBar then sets them, so a
        // subclass that overrides it decides where the bar sits.
        root.addView(progressBar)
        initProgressBar(progressBar)
        // Progress runs from 0 to 100. At 40 the bar shows 40 and stays visible; at 100 it is set
        // to GONE. This client is only installed once createView runs.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }

        // This runs last, so an override finds the row and its children already attached.
        initNotShowToday(notShowTodayLayout, notShowTodayCheckBox, notShowTodayText)
        return root
    }

    /**
     * The bar is stretched across the full width with its bottom aligned to the WebView's bottom,
     * so it overlays the page's lower edge. A null bar is left alone.
     */
    open fun initProgressBar(progressBar: ProgressBar?) {
        progressBar?.layoutParams = RelativeLayout.LayoutParams(MATCH, WRAP).apply { addRule(RelativeLayout.ALIGN_BOTTOM, webView.id) }
    }

    /** A click on the check box marks the contents not to be shown again today. */
    open fun initNotShowToday(notShowTodayLayout: ViewGroup?, notShowTodayCheckBox: CheckBox?, notShowTodayText: TextView?) {
        // The mark is written on every click, so unchecking the box again leaves today's mark in
        // place.
        notShowTodayCheckBox?.setOnClickListener {
            WebViewPreference.setNotShowToday(context, controller.contents.getGlobal())
        }
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        /**
         * Border width in pixels, also used as the root's padding on each side.
         */
        private const val STROKE_WIDTH = 4
    }
}

/*
 * Adjusts the buy-limit layout after the base ViewManager has set it up. The progress bar loses
 * its ALIGN_BOTTOM rule, and the "not show today" checkbox loses its click handling. Both
 * overrides call super first, so their changes apply on top of the defaults.
 */
package com.zalvovan.uiview.tos.buylimit

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager

class BuyLimitViewManager internal constructor(private val controller: WebViewController, private val config: WebViewConfig.Value, viewController: WebViewController, viewConfig: WebViewConfig.Value) : ViewManager(viewController, viewConfig) {

    override fun initProgressBar(progressBar: ProgressBar?) {
        super.initProgressBar(progressBar)
        // Assigning layoutParams back makes the view apply the removed rule. removeRule alone only
        // edits the params object and does not request a new layout.
        progressBar?.layoutParams = progressBar?.layoutParams?.let { layoutParams ->
            (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                this.removeRule(RelativeLayout.ALIGN_BOTTOM)
            }
        }
    }

    override fun initNotShowToday(notShowTodayLayout: ViewGroup?, notShowTodayCheckBox: CheckBox?, notShowTodayText: TextView?) {
        super.initNotShowToday(notShowTodayLayout, notShowTodayCheckBox, notShowTodayText)
        // A new listener replaces whatever click listener the checkbox had, so taps no longer run
        // it.
        notShowTodayCheckBox?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Replaces the default click handling with a no-op
            }
        })
    }
}

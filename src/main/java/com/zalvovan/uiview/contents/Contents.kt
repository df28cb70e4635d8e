package com.zalvovan.uiview.contents

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.WindowManager

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebViewClient

/**
 * A page shown in a web-view dialog: its URL, its link handling, its views and its config.
 */
abstract class Contents {

    abstract fun getGlobal(): Global

    abstract fun onLoadUrl(context: Context): URLResult

    abstract fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient

    abstract fun getViewManager(controller: WebViewController, config: WebViewConfig.Value): BaseViewManager

    abstract fun getDefaultConfig(): WebViewConfig

    open fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED
    }

    /**
     * Shows this page in a new dialog over the activity, unless it was marked not to show today.
     * Returns the controller, or null when skipped.
     */
    fun show(activity: Activity, listener: OnWebViewEventListener): WebViewController? {
        if (WebViewPreference.isNotShowToday(activity, getGlobal())) {
            return null
        }
        val controller = getGlobal().getWebViewController(activity, Dialog(activity), this, listener, getDefaultConfig().getValue())
        controller.show()
        return controller
    }

    /**
     * What every page of one kind shares: its code, its name and its preference file, and the
     * controller that shows it.
     */
    abstract class Global {
        abstract fun getContentsCode(): Int

        abstract fun getContentsName(): String

        abstract fun getPreferenceConfig(): WebViewPreference.Config

        abstract fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController
    }

    class URLResult(val url: String, val second: String?)
}

/*
 * Supplies the per-type settings the framework asks for: contents code 0, the name
 * "termsofservice", the preference config and a factory for BuyLimitWebViewController.
 * BuyLimitContents also uses the name to classify URLs as app events.
 */
package com.zalvovan.uiview.tos.buylimit

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * A single shared instance serves every BuyLimitContents. Its preferences are kept under
 * ZalvovanS.Tos.
 */
object BuyLimitGlobal : Contents.Global() {

    /**
     * Created once with the object, so every getPreferenceConfig call returns the same instance.
     */
    private val preferenceConfig = WebViewPreference.Config("ZalvovanS.Tos")

    override fun getContentsCode(): Int {
        return 0
    }

    override fun getContentsName(): String {
        return "termsofservice"
    }

    override fun getPreferenceConfig(): WebViewPreference.Config {
        return preferenceConfig
    }

    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController {
        // Each argument is passed twice, in the same order.
        return BuyLimitWebViewController(activity, dialog, contents, listener, config, activity, dialog, contents, listener, config)
    }
}

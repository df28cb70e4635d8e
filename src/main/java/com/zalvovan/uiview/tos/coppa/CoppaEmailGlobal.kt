package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * A single shared instance serves every CoppaEmailContents. Like the buy-limit page, it belongs to
 * the terms-of-service module, whose preferences are kept under ZalvovanS.Tos.
 */
object CoppaEmailGlobal : Contents.Global() {

    private val preferenceConfig = WebViewPreference.Config("ZalvovanS.Tos")

    override fun getContentsCode(): Int {
        return 1
    }

    override fun getContentsName(): String {
        return "termsofservice"
    }

    override fun getPreferenceConfig(): WebViewPreference.Config {
        return preferenceConfig
    }

    override fun getWebViewController(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewController {
        return WebViewController(activity, dialog, contents, listener, config)
    }
}

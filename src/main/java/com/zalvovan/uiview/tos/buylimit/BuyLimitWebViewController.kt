package com.zalvovan.uiview.tos.buylimit

import android.app.Activity
import android.app.Dialog

import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewController

/**
 * The buy-limit page's controller. Like BuyLimitViewManager it takes each argument twice: once
 * for this class and once for the base controller, which does the work.
 */
class BuyLimitWebViewController internal constructor(activity: Activity, dialog: Dialog, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value, controllerActivity: Activity, controllerDialog: Dialog, controllerContents: Contents, controllerListener: OnWebViewEventListener, controllerConfig: WebViewConfig.Value) : WebViewController(controllerActivity, controllerDialog, controllerContents, controllerListener, controllerConfig)

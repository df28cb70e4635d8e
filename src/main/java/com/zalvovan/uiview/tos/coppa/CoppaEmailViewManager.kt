package com.zalvovan.uiview.tos.coppa

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.WebViewController
import com.zalvovan.uiview.internal.manager.ViewManager

/**
 * The COPPA page's views: the base layout as it is.
 */
class CoppaEmailViewManager internal constructor(private val controller: WebViewController, private val config: WebViewConfig.Value, viewController: WebViewController, viewConfig: WebViewConfig.Value) : ViewManager(viewController, viewConfig)

package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

object WebViewDeepLinkUtil {
    /** The scheme of the links that a page sends to the app. */
    const val SCHEME = "zalvovan"

    /** True when the path names the given action: "/buylimit" matches "buylimit". */
    fun matches(path: String?, name: String): Boolean {
        return path?.trim('/') == name
    }

    /** Hands the link to the app as an ACTION_VIEW intent. */
    fun startDeepLink(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(activity.packageName))
    }
}

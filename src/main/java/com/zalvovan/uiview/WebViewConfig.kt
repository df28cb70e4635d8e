package com.zalvovan.uiview

import android.graphics.Color

import com.zalvovan.gmc2.GMC2

/**
 * How a web view is shown. The byGMC2 calls read the game's remote config when they are chained;
 * a key with no value leaves the config as it was.
 */
class WebViewConfig {
    private var useDim = false
    private var useGNB = false
    private var strokeColor: Int? = null
    private val userAgents = mutableListOf<String>()

    fun useDim(use: Boolean) = apply { useDim = use }

    fun useGNB(use: Boolean) = apply { useGNB = use }

    fun addUserAgent(userAgent: String) = apply { userAgents.add(userAgent) }

    fun byGMC2StrokeColor(key: String) = apply {
        GMC2.get(key)?.let { strokeColor = Color.parseColor(it) }
    }

    fun byGMC2Boolean(key: String, setter: (WebViewConfig, Boolean) -> Unit) = apply {
        GMC2.get(key)?.let { setter(this, it.toBoolean()) }
    }

    fun getValue() = Value(useDim, useGNB, strokeColor, userAgents.joinToString(" "))

    /**
     * The resolved values a controller applies: dim behind the dialog, a top bar with a close
     * button, a border in the stroke colour (none when null), and the user-agent suffix.
     */
    class Value(val useDim: Boolean, val useGNB: Boolean, val strokeColor: Int?, val userAgent: String)
}

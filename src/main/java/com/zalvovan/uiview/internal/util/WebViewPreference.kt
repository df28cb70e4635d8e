/*
 * Stores, per contents code, the date on which a page was marked not to show, as a yyyyMMdd string
 * in that Global's SharedPreferences file. A page is skipped only while the stored string equals
 * today's, so the mark lapses at local midnight.
 */
package com.zalvovan.uiview.internal.util

import android.content.Context

import com.zalvovan.uiview.contents.Contents

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The not-show-today marks, kept per contents code in the SharedPreferences file of its Global.
 */
object WebViewPreference {

    class Config(val name: String)

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    private fun key(global: Contents.Global) = "not_show_today_" + global.getContentsCode()

    private fun preferences(context: Context, global: Contents.Global) =
        context.getSharedPreferences(global.getPreferenceConfig().name, Context.MODE_PRIVATE)

    fun setNotShowToday(context: Context, global: Contents.Global) {
        preferences(context, global).edit().putString(key(global), today()).apply()
    }

    fun isNotShowToday(context: Context, global: Contents.Global): Boolean {
        // A missing key reads as null, which never equals a date, so an unmarked page is shown.
        return preferences(context, global).getString(key(global), null) == today()
    }
}

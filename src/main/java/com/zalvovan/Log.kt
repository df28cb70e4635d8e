package com.zalvovan

/**
 * The layer's debug log, written to logcat.
 */
object Log {
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}

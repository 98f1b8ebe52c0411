package com.cloud.hisavana.sdk

import android.util.Log

/**
 * The SDK's logger, writing to android.util.Log.
 */
object AdLogger {

    @JvmStatic
    fun getLogger(): AdLogger = this

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

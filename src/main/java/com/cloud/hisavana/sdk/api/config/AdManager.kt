package com.cloud.hisavana.sdk.api.config

import android.content.Context

/**
 * The SDK's settings: the application context its database and image files live in, and whether
 * it runs in debug mode. Set by the SDK's init.
 */
object AdManager {

    private var context: Context? = null
    private var debug = false

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        this.context = context.applicationContext ?: context
        this.debug = debug
    }

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun isDebug(): Boolean = debug
}

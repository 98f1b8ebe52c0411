package com.cloud.hisavana.sdk

import android.os.Build
import com.cloud.hisavana.sdk.api.config.AdManager
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.hisavana.sdk.data.bean.response.DefaultAdDTO
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The rules a default ad must meet to be stored and shown on this device.
 */
object DefaultAdValidator {

    /** Allowed when the white list is empty or holds [value], and the black list doesn't hold it. */
    private fun isAllowed(value: String, white: String?, black: String?): Boolean {
        fun holds(list: String?) = list.orEmpty().split(',').any { it.trim().equals(value, ignoreCase = true) }
        return (white.isNullOrBlank() || holds(white)) && !holds(black)
    }

    @JvmStatic
    fun isCountryAllowed(white: String?, black: String?): Boolean = isAllowed(Locale.getDefault().country, white, black)

    @JvmStatic
    fun isBrandAllowed(white: String?, black: String?): Boolean = isAllowed(Build.BRAND, white, black)

    /** Whether yyyy-MM-dd date [a] is a later day than [b]; an empty or unreadable date never is. */
    @JvmStatic
    fun isDateAfter(a: String?, b: String?): Boolean {
        if (a.isNullOrEmpty() || b.isNullOrEmpty()) return false
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return try {
            format.parse(a)!!.after(format.parse(b))
        } catch (e: Exception) {
            false
        }
    }

    /** The bean stored for [ad], or null when it has no creative id to be kept under. */
    @JvmStatic
    fun buildAdBean(ad: DefaultAdDTO, adType: Int): AdsDTO? {
        val id = ad.adCreativeId ?: return null
        return AdsDTO().apply {
            adCreativeId = id
            this.adType = adType
            codeSeatId = ad.codeSeatId
            firstPrice = ad.price
            materialStyle = ad.materialStyle
            mainImgUrl = ad.mainIngUrl
            logoUrl = ad.logoUrl
        }
    }

    /** The local file the image of [url] is kept in, or "" when there is no url or no context. */
    @JvmStatic
    fun toFilePath(url: String?): String {
        val context = AdManager.getContext()
        if (url.isNullOrEmpty() || context == null) return ""
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = String.format("%032x", BigInteger(1, md5))
        return File(File(context.filesDir, "default_ad"), name).path
    }
}

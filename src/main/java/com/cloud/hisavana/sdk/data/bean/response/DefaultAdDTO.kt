package com.cloud.hisavana.sdk.data.bean.response

/**
 * A default ad as the server sends it, kept locally to show when no live ad can be had.
 * Dates are yyyy-MM-dd; the country and brand lists are comma-separated.
 */
class DefaultAdDTO {
    var adCreativeId: Long? = null
    var adType: Int = 0
    var codeSeatId: String? = null
    var price: Double? = null
    var materialStyle: String? = null
    var mainIngUrl: String? = null
    var logoUrl: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var showMaxOfDay: Int = 0
    var countryWhite: String? = null
    var countryBlack: String? = null
    var brandWhite: String? = null
    var brandBlack: String? = null
}

package com.cloud.hisavana.sdk.data.bean.response

/**
 * An ad as the SDK serves it. Default ads are stored as this bean, in JSON.
 */
class AdsDTO {
    var adCreativeId: Long? = null
    var adType: Int? = null
    var codeSeatId: String? = null
    var firstPrice: Double? = null
    var materialStyle: String? = null
    var mainImgUrl: String? = null
    var logoUrl: String? = null

    /** Where the ad came from; 4 is the local default-ad store. */
    var source: Int? = null

    /** This serving's id, new each time the ad is handed out. */
    var uuid: String? = null
}

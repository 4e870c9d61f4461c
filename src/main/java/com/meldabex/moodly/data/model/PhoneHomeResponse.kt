package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 手机桌面 */
data class PhoneHomeResponse(
    @SerializedName("phone_visit_id") val phoneVisitId: String = "",
    @SerializedName("lock_screen") val lockScreen: PhoneLockScreen? = null,
    @SerializedName("banner_segments") val bannerSegments: List<PhoneSegment>? = null,
    val widget: PhoneWidget? = null,
    val apps: List<PhoneAppItem> = emptyList(),
    @SerializedName("return_button") val returnButton: PhoneReturnButton? = null,
)

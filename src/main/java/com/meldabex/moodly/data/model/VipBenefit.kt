package com.meldabex.moodly.data.model

/** One membership benefit line of the plans page. */
data class VipBenefit(
    val title: String = "",
    val description: String? = null
)

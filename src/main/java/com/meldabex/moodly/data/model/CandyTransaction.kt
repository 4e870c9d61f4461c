package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** One candy balance change; amount is negative for spending, type is "income" or "expense". */
data class CandyTransaction(
    @SerializedName("tx_id") val txId: String = "",
    val amount: Int = 0,
    val type: String = "",
    val label: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

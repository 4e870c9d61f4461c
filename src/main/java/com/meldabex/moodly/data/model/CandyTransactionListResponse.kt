package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** One page of candy transactions with the current balance. */
data class CandyTransactionListResponse(
    val balance: Int = 0,
    val list: List<CandyTransaction> = emptyList(),
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20
)

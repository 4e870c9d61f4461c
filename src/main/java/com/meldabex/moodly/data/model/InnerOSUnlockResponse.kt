/*
 * Gson-mapped unlock result carrying the text, unlock flag, balance, cost and an optional message.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class InnerOSUnlockResponse(
    val status: String = "unlocked",
    @SerializedName("inner_monologue", alternate = ["inner_os", "os"])
    val innerMonologue: String? = null,
    @SerializedName(
        "is_unlocked",
        alternate = [
            "unlocked",
            "inner_monologue_unlocked",
            "inner_os_unlocked",
            "os_unlocked"
        ]
    )
    val isUnlocked: Boolean = false,
    val balance: Int? = null,
    val cost: Int = 50,
    val message: Message? = null
)

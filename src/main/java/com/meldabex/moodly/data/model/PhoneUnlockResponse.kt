/*
 * Unlock reply; isOk is true only when result is exactly "ok".
 */
package com.meldabex.moodly.data.model

data class PhoneUnlockResponse(
    val result: String = "",
    val balance: Long = 0,
) {
    val isOk: Boolean
        get() = result == "ok"
}

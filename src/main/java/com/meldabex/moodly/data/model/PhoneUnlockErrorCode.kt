/*
 * Holds four error code string constants.
 */
package com.meldabex.moodly.data.model

object PhoneUnlockErrorCode {
    /**
     * The value reverses the word order of the constant's name.
     */
    const val INSUFFICIENT_CANDY = "CANDY_INSUFFICIENT"
    const val PRICE_CHANGED = "PRICE_CHANGED"
    const val LOCK_NOT_PURCHASABLE = "LOCK_NOT_PURCHASABLE"
    const val CONTENT_NOT_READY = "CONTENT_NOT_READY"
}

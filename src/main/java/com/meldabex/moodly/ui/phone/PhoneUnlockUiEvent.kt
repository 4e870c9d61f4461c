/*
 * Results of an unlock attempt for the screen: a message, a recharge need, or an unlock with the
 * new balance.
 */
package com.meldabex.moodly.ui.phone

sealed class PhoneUnlockUiEvent {
    data class Toast(val message: String) : PhoneUnlockUiEvent()
    data class NeedRecharge(val need: Int) : PhoneUnlockUiEvent()
    data class Unlocked(
        val targetType: String,
        val targetId: String,
        val balance: Long
    ) : PhoneUnlockUiEvent()
}

/*
 * Snapshot of the WeChat binding screen: the QR code and its activation id, the current binding,
 * one busy flag per operation, the remaining scan cooldown in seconds, and error or success text.
 */
package com.meldabex.moodly.ui.wechat

import com.meldabex.moodly.data.model.WeChatMpBinding

data class WeChatMpBindingUiState(
    val qrCodeUrl: String? = null,
    val qrCodeActivationId: String? = null,
    val binding: WeChatMpBinding? = null,
    val isLoading: Boolean = false,
    val isLoadingQr: Boolean = false,
    val isSwitchingCharacter: Boolean = false,
    val isUnbinding: Boolean = false,
    val isPolling: Boolean = false,
    val scanCooldownRemainingSeconds: Int = 0,
    val errorMessage: String? = null,
    val successMessage: String? = null,
)

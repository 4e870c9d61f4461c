/*
 * Holds an immutable snapshot of a recharge screen: balances, offered packages and selection, and
 * purchase progress from order parameters through payment confirmation to success or error, with
 * empty, idle defaults.
 */
package com.meldabex.moodly.ui.chat

import com.meldabex.moodly.data.model.CandyPackage

data class QuickCandyRechargeUiState(
    val isLoading: Boolean = false,
    val balance: Int = 0,
    val voiceCallSecondsBalance: Int = 0,
    val isFirstRecharge: Boolean = false,
    val packages: List<CandyPackage> = emptyList(),
    val selectedPackageId: String? = null,
    val isPurchasing: Boolean = false,
    val orderPayParams: String? = null,
    val orderId: String? = null,
    val awaitingPaymentConfirmation: Boolean = false,
    val purchaseSuccess: Boolean = false,
    val errorMessage: String? = null,
    val purchasingPackageId: String? = null,
    val analyticsSource: String = "chat_quick_candy"
)

/*
 * Holds one immutable snapshot of a shop screen that sells three product kinds: candy, voice cards
 * and voice call seconds. Each kind has its own balance, package list and selected id, plus a
 * separate set of order fields: pay params, channel, order id, awaiting-confirmation flag and
 * success flag. Transaction history and rewarded-ad state sit alongside these.
 */
package com.meldabex.moodly.ui.candy

import com.meldabex.moodly.data.model.CandyPackage
import com.meldabex.moodly.data.model.CandyTransaction
import com.meldabex.moodly.data.model.RewardedAdActivity
import com.meldabex.moodly.data.model.VoiceCallCardPackage
import com.meldabex.moodly.data.model.VoiceCardPackage

/**
 * Every field has a default, so a bare constructor gives an empty idle state with no packages or
 * selections and Alipay as every channel. Paging starts at page 1 with hasMoreTransactions true,
 * so a first history load is not blocked. Updates presumably go through copy(), since all fields
 * are val.
 */
data class CandyUiState(
    val isLoading: Boolean = false,
    val balance: Int = 0,
    val isFirstRecharge: Boolean = false,
    val packages: List<CandyPackage> = emptyList(),
    val selectedPackageId: String? = null,
    val voiceCardBalance: Int = 0,
    val voiceCardPackages: List<VoiceCardPackage> = emptyList(),
    val selectedVoiceCardPackageId: String? = null,
    val voiceCallSecondsBalance: Int = 0,
    val voiceCallPackages: List<VoiceCallCardPackage> = emptyList(),
    val selectedVoiceCallPackageId: String? = null,
    val selectedPayChannel: CandyPayChannel = CandyPayChannel.Alipay,
    val isPurchasing: Boolean = false,
    val orderPayParams: String? = null,
    val orderPayChannel: CandyPayChannel = CandyPayChannel.Alipay,
    val orderId: String? = null,
    val awaitingPaymentConfirmation: Boolean = false,
    val purchaseSuccess: Boolean = false,
    val voiceCardOrderPayParams: String? = null,
    val voiceCardOrderPayChannel: CandyPayChannel = CandyPayChannel.Alipay,
    val voiceCardOrderId: String? = null,
    val awaitingVoiceCardPaymentConfirmation: Boolean = false,
    val voiceCardPurchaseSuccess: Boolean = false,
    val voiceCallOrderPayParams: String? = null,
    val voiceCallOrderPayChannel: CandyPayChannel = CandyPayChannel.Alipay,
    val voiceCallOrderId: String? = null,
    val awaitingVoiceCallPaymentConfirmation: Boolean = false,
    val voiceCallPurchaseSuccess: Boolean = false,
    val errorMessage: String? = null,
    val agreedToTerms: Boolean = true,
    val analyticsSource: String = "mine",
    val transactions: List<CandyTransaction> = emptyList(),
    val transactionPage: Int = 1,
    val hasMoreTransactions: Boolean = true,
    val isLoadingTransactions: Boolean = false,
    val rewardedAd: RewardedAdActivity? = null,
    val isWatchingRewardedAd: Boolean = false,
    val rewardedAdToast: String? = null,
)

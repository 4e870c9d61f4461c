package com.meldabex.moodly.ui.chat

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CandyPackage
import com.meldabex.moodly.data.model.ChatInteractionState
import com.meldabex.moodly.data.model.MembershipGuideConfiguration
import com.meldabex.moodly.data.repository.CandyRepository
import com.meldabex.moodly.data.repository.VipRepository
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel(
    application: Application,
    private val candyRepository: CandyRepository,
    private val vipRepository: VipRepository,
    private val analyticsTracker: AnalyticsTracker
) : BaseViewModel(application) {

    private var pendingInnerOSUnlockAfterRecharge: Pair<String, Int>? = null

    private val _quickCandyRecharge = MutableStateFlow(QuickCandyRechargeUiState())

    fun pollQuickCandyOrderStatus() {
        val state = _quickCandyRecharge.value
        val orderId = state.orderId ?: return
        // The package is captured once here, so every event from this poll reports the same one.
        // The package being purchased wins over the current selection.
        val pkg = selectedQuickCandyPackage(state.purchasingPackageId ?: state.selectedPackageId)
        viewModelScope.launch {
            // Check the order up to 10 times, 2 seconds apart, before reporting a timeout.
            repeat(10) {
                delay(2_000)
                // A failed lookup or any status other than "paid" uses up one try and polling goes
                // on, so a confirmation can take up to about 20 s (10 × 2 s).
                when (val result = candyRepository.getOrderStatus(orderId)) {
                    is Resource.Success -> {
                        val orderStatus = result.data
                        if (orderStatus.status == "paid") {
                            analyticsTracker.track(
                                "candy_pay_success",
                                quickCandyParams(pkg) + mapOf("pay_type" to "alipay", "result" to "success")
                            )
                            _quickCandyRecharge.update {
                                it.copy(
                                    newBalance = orderStatus.newBalance,
                                    awaitingPaymentConfirmation = false,
                                    purchaseSuccess = true
                                )
                            }
                            // The pending unlock is cleared before it runs, so a repeat poll
                            // cannot unlock the same message twice.
                            pendingInnerOSUnlockAfterRecharge?.let { (messageId, cost) ->
                                pendingInnerOSUnlockAfterRecharge = null
                                unlockInnerOS(messageId, cost)
                            }
                            // Leaving here skips the timeout branch below, which runs only after
                            // all tries pass without "paid".
                            return@launch
                        }
                    }
                    else -> Unit
                }
            }
            // Clearing orderId stops confirmQuickCandyPendingOrderIfNeeded from starting another
            // poll for this order.
            _quickCandyRecharge.update {
                it.copy(
                    awaitingPaymentConfirmation = false,
                    error = "支付结果确认超时，请稍后查看",
                    orderId = null
                )
            }
            analyticsTracker.track(
                "candy_pay_fail",
                quickCandyParams(pkg) + mapOf(
                    "pay_type" to "alipay",
                    "result" to "timeout",
                    "fail_reason" to "支付结果确认超时"
                )
            )
        }
    }

    /**
     * Only the order is dropped. Any pending unlock stays set until a later payment succeeds.
     */
    fun onQuickCandyPaymentCancelledOrFailed() {
        _quickCandyRecharge.update {
            it.copy(
                awaitingPaymentConfirmation = false,
                orderId = null
            )
        }
    }

    /**
     * With a null package, the event falls back to the currently selected package.
     */
    fun trackQuickCandyPayStart(pkg: CandyPackage?) {
        analyticsTracker.track(
            "candy_pay_start",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf("pay_type" to "alipay")
        )
    }

    fun trackQuickCandyPayCancel(pkg: CandyPackage?, reason: String? = null) {
        analyticsTracker.track(
            "candy_pay_cancel",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf(
                "pay_type" to "alipay",
                "result" to "cancel",
                "fail_reason" to reason
            )
        )
    }

    fun trackQuickCandyPayFail(pkg: CandyPackage?, reason: String? = null) {
        analyticsTracker.track(
            "candy_pay_fail",
            quickCandyParams(pkg ?: selectedQuickCandyPackage()) + mapOf(
                "pay_type" to "alipay",
                "result" to "fail",
                "fail_reason" to reason
            )
        )
    }

    private suspend fun resolveDailyQuotaMembershipGuide(
        interactionState: ChatInteractionState?
    ): MembershipGuideConfiguration? {
        // The guide applies only once the daily quota is reached, so otherwise there is nothing to
        // show.
        if (interactionState == null || !interactionState.reachesDailyQuota()) return null
        // Cached plans are used first. The network is asked only on a cache miss, and a failed
        // fetch yields no guide.
        val plans = when (val cached = vipRepository.getCachedPlans()) {
            null -> (vipRepository.getPlans(forceRefresh = false) as? Resource.Success)?.data
            else -> cached
        }
        // Only the first guide is used. An empty list gives null.
        return plans?.membershipCenter?.guides?.firstOrNull()
    }

    fun trackMembershipGuidePopupShow(source: CandyInsufficientSource) {
        analyticsTracker.track(
            "membership_guide_popup_show",
            membershipGuideParams(source) + mapOf("action" to "show")
        )
    }

    fun trackMembershipGuidePopupClick(source: CandyInsufficientSource, buttonName: String) {
        analyticsTracker.track(
            "membership_guide_popup_click",
            membershipGuideParams(source) + mapOf("button_name" to buttonName)
        )
    }

    fun confirmQuickCandyPendingOrderIfNeeded() {
        val state = _quickCandyRecharge.value
        // Polling restarts only for an unconfirmed order with a real id. Cleared, blank or already
        // paid orders are skipped.
        if (state.awaitingPaymentConfirmation &&
            !state.orderId.isNullOrBlank() &&
            !state.purchaseSuccess
        ) {
            pollQuickCandyOrderStatus()
        }
    }

    fun clearQuickCandyPurchaseSuccess() {
        _quickCandyRecharge.update {
            it.copy(
                awaitingPaymentConfirmation = false,
                purchaseSuccess = false,
                orderId = null
            )
        }
        // Packages reload after a purchase is acknowledged.
        loadQuickCandyPackages()
    }

    fun clearQuickCandyError() {
        _quickCandyRecharge.update { it.copy(error = null) }
    }
}

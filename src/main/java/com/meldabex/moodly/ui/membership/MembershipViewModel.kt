/*
 * Holds the membership screen's state in one StateFlow and drives plan loading, plan and
 * pay-channel selection, one-off order purchase, payment-result polling, subscription-status
 * merging and auto-renew cancellation. Every action copies the current MembershipUiState and
 * writes the whole value back, so observers see each step as one new state. A purchase runs
 * purchasePlan, then createNormalOrder stores pay params and an order id. The UI consumes those
 * params and later calls confirmPendingPaymentIfNeeded or pollOrderStatus to confirm the result.
 * Analytics payloads come from vipParams, built from the selected plan, the pay channel and the
 * normalized source.
 */
package com.meldabex.moodly.ui.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.VipPlan
import com.meldabex.moodly.data.model.VipPlansResponse
import com.meldabex.moodly.data.model.VipStatus
import com.meldabex.moodly.data.model.VipSubscriptionStatus
import com.meldabex.moodly.data.repository.VipRepository
import com.meldabex.moodly.integration.analytics.AnalyticsSources
import com.meldabex.moodly.integration.analytics.AnalyticsTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Coroutines run in viewModelScope, so loading, polling and order requests stop when the ViewModel
 * is cleared.
 */
@HiltViewModel
class MembershipViewModel @Inject constructor(
    internal val vipRepository: VipRepository,
    internal val analyticsTracker: AnalyticsTracker,
) : ViewModel() {

    /**
     * Single source of truth for the screen. It is internal rather than private, so other code in
     * the module can write it. The agreement checkbox starts from a feature flag rather than
     * unchecked.
     */
    internal val _uiState = MutableStateFlow(
        MembershipUiState(
            hasAcceptedAutoRenewAgreement = AppFeatureFlags.membershipAgreementDefaultChecked,
        ),
    )
    val uiState: StateFlow<MembershipUiState> = _uiState.asStateFlow()
    /**
     * Remembers the last plan passed to purchasePlan, so selectedPlan can still resolve it when
     * the loaded plan list does not contain that id.
     */
    private var pendingPurchasePlan: VipPlan? = null

    fun loadPlans(forceRefresh: Boolean = false) {
        // The work is done by a separate closure object that receives forceRefresh and this
        // ViewModel.
        viewModelScope.launch(block = MembershipViewModelLoadPlansClosure(forceRefresh, this))
    }

    /**
     * Keeps an existing selection; otherwise it picks the recommended plan, else the first plan.
     * Example: plans [a, b(recommended)] with no selection gives b; with a already selected it
     * stays a; an empty list leaves the selection null.
     */
    internal fun applyPlans(data: VipPlansResponse, isLoading: Boolean) {
        val recommended = data.plans.firstOrNull { it.isRecommended }
        _uiState.value = _uiState.value.copy(
            isLoading = isLoading,
            plans = data.plans,
            benefits = data.benefits,
            membershipCenter = data.membershipCenter,
            currentVip = data.currentVip,
            selectedPlanId = _uiState.value.selectedPlanId
                ?: recommended?.planId
                ?: data.plans.firstOrNull()?.planId,
        )
    }

    /**
     * The selection is stored even if the id is not in plans, but the click event is only tracked
     * when a matching plan is found.
     */
    fun selectPlan(planId: String) {
        _uiState.value = _uiState.value.copy(selectedPlanId = planId)
        _uiState.value.plans.find { it.planId == planId }?.let { plan ->
            analyticsTracker.track("vip_package_click", vipParams(plan) + ("position" to planPosition(plan)))
        }
    }

    fun setAutoRenewAgreementAccepted(accepted: Boolean) {
        _uiState.value = _uiState.value.copy(hasAcceptedAutoRenewAgreement = accepted)
    }

    fun selectPayChannel(payChannel: MembershipPayChannel) {
        _uiState.value = _uiState.value.copy(selectedPayChannel = payChannel)
    }

    /**
     * Does nothing when no plan resolves from the current selection.
     */
    fun purchase() {
        val plan = selectedPlan() ?: return
        purchasePlan(plan)
    }

    /**
     * The plan becomes the selection even if it came from outside the loaded list;
     * pendingPurchasePlan lets selectedPlan resolve it afterwards.
     */
    fun purchasePlan(plan: VipPlan) {
        pendingPurchasePlan = plan
        _uiState.value = _uiState.value.copy(
            selectedPlanId = plan.planId,
        )
        // The pay channel is read once at click time, and the same value goes to the order
        // request.
        analyticsTracker.track("vip_pay_click", vipParams(plan, _uiState.value.selectedPayChannel) + ("button_name" to "buy_now"))
        createNormalOrder(plan.planId, _uiState.value.selectedPayChannel)
    }

    /**
     * Clearing the params after the UI uses them stops the same payment from being launched again
     * on the next state emission.
     */
    fun onOrderPayParamsConsumed() {
        _uiState.value = _uiState.value.copy(orderPayParams = null)
    }

    fun onSubscriptionPayParamsConsumed() {
        _uiState.value = _uiState.value.copy(subscriptionPayParams = null)
    }

    /**
     * Needs an order id from createNormalOrder; without one it returns at once.
     */
    fun pollOrderStatus() {
        val orderId = _uiState.value.orderId ?: return
        viewModelScope.launch {
            // At most 10 checks, 2 seconds apart, so a confirmation can take about 20 seconds plus
            // request time.
            repeat(10) {
                delay(2_000)
                val result = vipRepository.getOrderStatus(orderId)
                // Both conditions must hold. An error or an unpaid status simply counts as one
                // used attempt.
                if (result is Resource.Success && result.data.payStatus == "paid" && result.data.isVip) {
                    val plan = selectedPlan()
                    analyticsTracker.track("vip_pay_success", vipParams(plan, _uiState.value.orderPayChannel) + ("result" to "success"))
                    // Updates the existing VIP status if there is one, otherwise builds a new one.
                    // planId and tier prefer the server values and fall back to the selected plan.
                    _uiState.value = _uiState.value.copy(
                        currentVip = _uiState.value.currentVip?.copy(
                            isVip = result.data.isVip,
                            expireAt = result.data.expireAt,
                            planId = result.data.planId ?: plan?.planId,
                            tier = result.data.tier ?: plan?.let { resolvedTier(it) },
                        ) ?: VipStatus(
                            isVip = result.data.isVip,
                            expireAt = result.data.expireAt,
                            planId = result.data.planId ?: plan?.planId,
                            tier = result.data.tier ?: plan?.let { resolvedTier(it) },
                        ),
                        awaitingPaymentConfirmation = false,
                        purchaseSuccess = true,
                    )
                    return@launch
                }
            }
            // Reached only after all attempts fail. It sets the timeout message, force-reloads
            // plans to pick up any server-side change, and tracks a timeout failure.
            _uiState.value = _uiState.value.copy(
                errorMessage = "支付结果确认超时，请稍后查看",
            )
            loadPlans(forceRefresh = true)
            analyticsTracker.track("vip_pay_fail", vipParams(selectedPlan(), _uiState.value.orderPayChannel) + ("result" to "timeout") + ("fail_reason" to "支付结果确认超时"))
        }
    }

    fun pollSubscriptionStatus(showTimeoutError: Boolean = true) {
        // As with loadPlans, the logic runs in a separate closure that receives the flag and this
        // ViewModel.
        viewModelScope.launch(block = MembershipViewModelPollSubscriptionStatusClosure(showTimeoutError, this))
    }

    fun cancelSubscription() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCancellingSubscription = true, errorMessage = null)
            when (val result = vipRepository.cancelSubscription()) {
                is Resource.Success -> {
                    // Stays null when there was no current VIP status. expireAt keeps the old
                    // value if the server gives no end date.
                    val cancelled = _uiState.value.currentVip?.copy(
                        autoRenew = false,
                        agreementStatus = result.data.agreementStatus ?: "cancelled",
                        expireAt = result.data.vipStillValidUntil
                            ?: _uiState.value.currentVip?.expireAt,
                    )
                    // Unlike currentVip, expireAt here becomes null when the server omits
                    // vipStillValidUntil.
                    val cancelledSubscription = _uiState.value.subscriptionStatus?.copy(
                        autoRenew = false,
                        agreementStatus = result.data.agreementStatus ?: "cancelled",
                        expireAt = result.data.vipStillValidUntil,
                    )
                    // The success text goes into errorMessage. When an end date is given, the
                    // message shows its first 10 characters.
                    _uiState.value = _uiState.value.copy(
                        isCancellingSubscription = false,
                        currentVip = cancelled,
                        subscriptionStatus = cancelledSubscription,
                        errorMessage = result.data.vipStillValidUntil?.let { "已关闭自动续费，会员仍有效至 ${it.take(10)}" } ?: "已关闭自动续费",
                    )
                }
                is Resource.Error -> {
                    analyticsTracker.track("vip_pay_fail", vipParams(selectedPlan(), MembershipPayChannel.Alipay) + ("result" to "fail") + ("fail_reason" to (result.message ?: "创建签约失败")))
                    _uiState.value = _uiState.value.copy(isCancellingSubscription = false, errorMessage = result.message ?: "关闭自动续费失败")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Applies the cached status first for a quick display, then the network result overwrites it.
     * A failed request leaves the cached view in place.
     */
    fun refreshSubscriptionStatus() {
        viewModelScope.launch {
            vipRepository.getCachedSubscriptionStatus()?.let { cached ->
                applySubscriptionStatus(cached, plan = selectedPlan(), markSuccess = false)
            }
            val result = vipRepository.getSubscriptionStatus()
            if (result is Resource.Success) {
                applySubscriptionStatus(result.data, plan = selectedPlan(), markSuccess = false)
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    /**
     * Only clears the waiting flag; orderId stays set.
     */
    fun onPaymentCancelledOrFailed() {
        _uiState.value = _uiState.value.copy(
            awaitingPaymentConfirmation = false,
        )
    }

    /**
     * Writes only when the normalized source actually differs from the stored one.
     */
    fun setAnalyticsSource(source: String) {
        val normalized = AnalyticsSources.normalize(source)
        if (_uiState.value.analyticsSource != normalized) {
            _uiState.value = _uiState.value.copy(analyticsSource = normalized)
        }
    }

    /**
     * Stores the source before tracking, so later events built by vipParams carry the same source.
     */
    fun trackPageShow(source: String = "mine") {
        val normalized = AnalyticsSources.normalize(source)
        setAnalyticsSource(normalized)
        analyticsTracker.track("vip_page_show", mapOf("page" to "vip_page", "source" to normalized, "entrance" to normalized))
    }

    /**
     * A null plan falls back to the current selection; the channel defaults to the selected one at
     * call time.
     */
    fun trackPayStart(plan: VipPlan?, payChannel: MembershipPayChannel = _uiState.value.selectedPayChannel) {
        analyticsTracker.track("vip_pay_start", vipParams(plan ?: selectedPlan(), payChannel))
    }

    fun trackPayCancel(plan: VipPlan?, reason: String? = null, payChannel: MembershipPayChannel = _uiState.value.selectedPayChannel) {
        analyticsTracker.track("vip_pay_cancel", vipParams(plan ?: selectedPlan(), payChannel) + ("result" to "cancel") + ("fail_reason" to reason))
    }

    fun trackPayFail(plan: VipPlan?, reason: String? = null, payChannel: MembershipPayChannel = _uiState.value.selectedPayChannel) {
        analyticsTracker.track("vip_pay_fail", vipParams(plan ?: selectedPlan(), payChannel) + ("result" to "fail") + ("fail_reason" to reason))
    }

    fun trackAgreementClick() {
        analyticsTracker.track("vip_agreement_click", mapOf("page" to "vip_page", "source" to _uiState.value.analyticsSource, "entrance" to _uiState.value.analyticsSource, "button_name" to "membership_agreement"))
    }

    /**
     * Polls only when a payment was started and an order id exists, for example when the screen
     * resumes after the payment app returns.
     */
    fun confirmPendingPaymentIfNeeded() {
        val state = _uiState.value
        if (!state.awaitingPaymentConfirmation || state.orderId.isNullOrBlank()) return
        pollOrderStatus()
    }

    fun clearPurchaseSuccess() {
        _uiState.value = _uiState.value.copy(awaitingPaymentConfirmation = false, purchaseSuccess = false)
    }

    fun clearSignSuccess() {
        _uiState.value = _uiState.value.copy(signSuccess = false)
    }

    /**
     * orderPayChannel records the channel the order was made with, so later success or timeout
     * events report it even if the user switches channels.
     */
    private fun createNormalOrder(planId: String, payChannel: MembershipPayChannel) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPurchasing = true, errorMessage = null)
            when (val result = vipRepository.createOrder(planId, payChannel.apiValue)) {
                is Resource.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isPurchasing = false,
                        orderPayParams = result.data.payParams,
                        orderId = result.data.orderId,
                        awaitingPaymentConfirmation = true,
                        orderPayChannel = payChannel,
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(isPurchasing = false, errorMessage = result.message ?: "创建订单失败")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Refuses to start when the auto-renew agreement is unchecked, showing a message instead of
     * making a request.
     */
    private fun signSubscription(planId: String) {
        if (!_uiState.value.hasAcceptedAutoRenewAgreement) {
            _uiState.value = _uiState.value.copy(errorMessage = "请先勾选自动续费协议")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSigning = true, errorMessage = null)
            when (val result = vipRepository.createSubscriptionSign(planId)) {
                is Resource.Success -> {
                    // signParams are preferred over payParams. The returned fields are also stored
                    // as the subscription status right away.
                    _uiState.value = _uiState.value.copy(
                        isSigning = false,
                        subscriptionPayParams = result.data.signParams ?: result.data.payParams,
                        orderId = result.data.orderId,
                        awaitingPaymentConfirmation = true,
                        subscriptionStatus = VipSubscriptionStatus(
                            subscriptionId = result.data.subscriptionId,
                            planId = result.data.planId,
                            agreementStatus = result.data.agreementStatus,
                            autoRenew = result.data.autoRenew,
                            expireAt = result.data.expireAt,
                            nextDeductAt = result.data.nextDeductAt,
                        ),
                    )
                }
                is Resource.Error -> {
                    _uiState.value = _uiState.value.copy(isSigning = false, errorMessage = result.message ?: "创建签约失败")
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Looks in the loaded plans first, then in pendingPurchasePlan, but only when its id equals
     * the current selection.
     */
    internal fun selectedPlan(): VipPlan? {
        val selectedId = _uiState.value.selectedPlanId
        return _uiState.value.plans.find { it.planId == selectedId }
            ?: pendingPurchasePlan?.takeIf { it.planId == selectedId }
    }

    /**
     * Merges the subscription status into the current VIP status. Returns false (and only stores the
     * subscription status) when neither the entitlement nor an active auto-renew agreement is present.
     */
    internal fun applySubscriptionStatus(
        status: VipSubscriptionStatus,
        plan: VipPlan? = selectedPlan(),
        markSuccess: Boolean,
    ): Boolean {
        // startAt and expireAt fall back to the current VIP values when the status omits them.
        val currentVip = _uiState.value.currentVip
        val startAt = status.startAt ?: currentVip?.startAt
        val expireAt = status.expireAt ?: currentVip?.expireAt
        val entitlementActive = isVipEntitlementActive(true, expireAt)
        val autoRenewActive = status.autoRenew && status.agreementStatus == "active"
        // Example: an expired entitlement and autoRenew false means only subscriptionStatus is
        // stored and currentVip is left unchanged.
        if (!entitlementActive && !autoRenewActive) {
            _uiState.value = _uiState.value.copy(subscriptionStatus = status)
            return false
        }
        // Order of precedence: the status, then the current VIP status, then the plan.
        val planId = status.planId ?: currentVip?.planId ?: plan?.planId
        val tier = status.tier ?: currentVip?.tier ?: plan?.let { resolvedTier(it) }
        // Arguments are passed by position, so their order must match the parameter order of
        // VipStatus and its copy.
        val vipStatus = currentVip?.copy(
            entitlementActive,
            startAt,
            expireAt,
            status.autoRenew,
            status.agreementStatus,
            status.nextDeductAt,
            planId,
            tier,
        ) ?: VipStatus(
            entitlementActive,
            startAt,
            expireAt,
            status.autoRenew,
            status.agreementStatus,
            status.nextDeductAt,
            planId,
            tier,
        )
        // Both success flags stay true once set until clearPurchaseSuccess or clearSignSuccess.
        // Example: markSuccess true, entitlement active and autoRenew active sets signSuccess; the
        // same case without auto-renew sets purchaseSuccess.
        _uiState.value = _uiState.value.copy(
            currentVip = vipStatus,
            awaitingPaymentConfirmation = false,
            purchaseSuccess = (markSuccess && entitlementActive && !autoRenewActive) || _uiState.value.purchaseSuccess,
            signSuccess = (markSuccess && autoRenewActive) || _uiState.value.signSuccess,
            subscriptionStatus = status,
        )
        return true
    }

    /**
     * With a null plan, the product fields are null but page, source and pay_type are still sent.
     */
    internal fun vipParams(
        plan: VipPlan?,
        payChannel: MembershipPayChannel = _uiState.value.selectedPayChannel,
    ): Map<String, Any?> {
        val source = AnalyticsSources.normalize(_uiState.value.analyticsSource)
        return mapOf(
            "page" to "vip_page",
            "source" to source,
            "entrance" to source,
            "product_id" to plan?.planId,
            "product_name" to plan?.label,
            "product_type" to plan?.let { productType(it) },
            "tier" to plan?.let { resolvedTier(it) },
            "price" to plan?.price,
            "pay_type" to payChannel.apiValue,
        )
    }

    /**
     * Returns -1 when the plan is not in the loaded list.
     */
    private fun planPosition(plan: VipPlan): Int =
        _uiState.value.plans.indexOfFirst { it.planId == plan.planId }

    /**
     * Searches the plan id, label and unit together in lowercase, checking in a fixed order. Text
     * containing both "year" and "month" gives "year"; "vip_week_7" gives "week".
     */
    private fun productType(plan: VipPlan): String {
        val source = "${plan.planId}_${plan.label}_${plan.unit}".lowercase()
        return when {
            source.contains("week") || source.contains("周") -> "week"
            source.contains("year") || source.contains("年") -> "year"
            source.contains("forever") || source.contains("永久") -> "lifetime"
            source.contains("month") || source.contains("月") -> "month"
            else -> "other"
        }
    }

    /**
     * A tier of " Pro " gives "svip"; "Gold" gives "gold". With no tier, a planId starting "svip_"
     * gives "svip"; anything else gives "vip".
     */
    private fun resolvedTier(plan: VipPlan): String =
        when {
            plan.tier?.trim()?.lowercase() == "pro" -> "svip"
            !plan.tier.isNullOrBlank() -> plan.tier.trim().lowercase()
            plan.planId.startsWith("svip_") -> "svip"
            else -> "vip"
        }
}

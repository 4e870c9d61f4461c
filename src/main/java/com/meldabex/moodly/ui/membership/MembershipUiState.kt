/*
 * Holds one immutable snapshot of the membership screen: loaded plans, benefits and VIP status,
 * the chosen plan and pay channel, progress flags for purchase, signing and cancelling, payment
 * parameters, and success or error results.
 */
package com.meldabex.moodly.ui.membership

import com.meldabex.moodly.data.model.MembershipCenterConfiguration
import com.meldabex.moodly.data.model.VipBenefit
import com.meldabex.moodly.data.model.VipPlan
import com.meldabex.moodly.data.model.VipStatus
import com.meldabex.moodly.data.model.VipSubscriptionStatus

/**
 * Defaults give an idle, empty screen with Alipay selected and "mine" as analytics source; the
 * channel of a placed order is kept apart from the selected one.
 */
data class MembershipUiState(
    val isLoading: Boolean = false,
    val plans: List<VipPlan> = emptyList(),
    val benefits: List<VipBenefit> = emptyList(),
    val membershipCenter: MembershipCenterConfiguration? = null,
    val currentVip: VipStatus? = null,
    val selectedPlanId: String? = null,
    val selectedPayChannel: MembershipPayChannel = MembershipPayChannel.Alipay,
    val isPurchasing: Boolean = false,
    val isSigning: Boolean = false,
    val isCancellingSubscription: Boolean = false,
    val orderPayParams: String? = null,
    val subscriptionPayParams: String? = null,
    val orderPayChannel: MembershipPayChannel = MembershipPayChannel.Alipay,
    val orderId: String? = null,
    val awaitingPaymentConfirmation: Boolean = false,
    val purchaseSuccess: Boolean = false,
    val signSuccess: Boolean = false,
    val subscriptionStatus: VipSubscriptionStatus? = null,
    val hasAcceptedAutoRenewAgreement: Boolean = false,
    val analyticsSource: String = "mine",
    val errorMessage: String? = null
)

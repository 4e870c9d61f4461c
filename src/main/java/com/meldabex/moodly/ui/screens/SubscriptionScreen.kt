/*
 * Renders the membership purchase page and runs its payment flow on top of MembershipViewModel.
 * The view model's uiState supplies plans, the selected plan and pay channel, and one-shot pay
 * params. Two collectors consume those params, hand them to the Alipay or WeChat helper through
 * launchMembershipPayment, and then either poll order or subscription status or keep a
 * cancel/failure memo in local state. A lifecycle observer re-checks a pending payment on every
 * resume, because the user comes back from the payment app. Plans are filtered by the tier tab
 * chosen locally, so only a plan of the shown tab can be bought.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.VipPlan
import com.meldabex.moodly.data.payment.AlipayHelper
import com.meldabex.moodly.data.payment.WeChatPayHelper
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.membership.MembershipPayChannel
import com.meldabex.moodly.ui.membership.MembershipViewModel
import com.meldabex.moodly.ui.membership.isVipEntitlementActive
import com.meldabex.moodly.ui.youth.YouthModeViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * 会员订阅页（入口 subscription?source=）：参数名与“我的”页入口的路由一致，其余与分档入口相同。
 */
@Composable
fun SubscriptionScreen(
    onBack: () -> Unit,
    onMembershipAgreement: () -> Unit,
    onAutoRenewAgreement: () -> Unit,
    source: String = "mine",
    authViewModel: AuthViewModel,
) {
    // Forwards with no initial tier, so the page opens on the Vip tab; both view models then come
    // from the Hilt defaults of the tiered overload.
    SubscriptionScreen(
        onClose = onBack,
        onOpenAgreement = onMembershipAgreement,
        onOpenAutoRenewAgreement = onAutoRenewAgreement,
        initialTier = null,
        source = source,
        authViewModel = authViewModel,
    )
}

/**
 * 会员订阅页：按档位（VIP / SVIP）列出方案，选择支付方式、勾选协议后下单并调起支付，
 * 回到前台或支付返回后轮询订单/签约状态并展示结果；已开通自动续费时可关闭。
 * 支付走支付宝/微信 SDK，未真正支付的订单保持未支付，页面展示该结果。
 */
@Composable
fun SubscriptionScreen(
    onClose: () -> Unit,
    onOpenAgreement: () -> Unit,
    onOpenAutoRenewAgreement: () -> Unit,
    initialTier: String? = null,
    source: String = "mine",
    authViewModel: AuthViewModel,
    modifier: Modifier = Modifier,
    membershipViewModel: MembershipViewModel = hiltViewModel(),
    youthModeViewModel: YouthModeViewModel = hiltViewModel(),
) {
    val state by membershipViewModel.uiState.collectAsState()
    val youthState by youthModeViewModel.uiState.collectAsState()
    val currentUser by authViewModel.currentUser.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on initialTier, so a new key resets the tab; when fromKey yields null the tab falls
    // back to Vip.
    var selectedTab by remember(initialTier) {
        mutableStateOf(MembershipTierTab.fromKey(initialTier) ?: MembershipTierTab.Vip)
    }
    // Memo of the last payment that the SDK did not confirm; shown until the next payment starts.
    var paymentMessage by remember { mutableStateOf<String?>(null) }
    // Youth mode only disables the purchase button and shows a notice; the rest of the page stays
    // usable.
    val isYouth = youthState.enabled

    // Keyed on source, so this runs once per entry source, and again if the screen is re-entered
    // with a different source: page-show tracking first, then plan loading and a status refresh.
    LaunchedEffect(source) {
        membershipViewModel.trackPageShow(source)
        membershipViewModel.loadPlans()
        membershipViewModel.refreshSubscriptionStatus()
    }

    // Coming back from the payment app resumes the screen: polling restarts for an order that is
    // still awaiting confirmation.
    DisposableEffect(lifecycleOwner, membershipViewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Runs on every resume, including the first one after the screen opens, not only
                // after a payment; whether anything is pending is decided by the view model.
                membershipViewModel.confirmPendingPaymentIfNeeded()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect needs its block to end with an onDispose result, and this is that
        // result; it runs when lifecycleOwner or membershipViewModel changes or the screen leaves
        // composition.
        SubscriptionScreenSubscriptionScreenLambdaLambdaInlinedOnDisposeClosure30x29x1(lifecycleOwner, observer)
    }

    // Order pay params are one-shot: consumed first, then handed to the SDK of the order's channel.
    LaunchedEffect(membershipViewModel) {
        // filterNotNull passes only real params. Consuming them first clears them in state before
        // the suspending payment call, so a later emission that carries other changes does not
        // bring the same params back and start a second payment.
        membershipViewModel.uiState.map { it.orderPayParams }.filterNotNull().collect { params ->
            membershipViewModel.onOrderPayParamsConsumed()
            // Plan and channel come from the state snapshot at this moment, not from the params;
            // plan is null when selectedPlanId matches no plan, and it goes to tracking as is.
            val current = membershipViewModel.uiState.value
            val plan = current.plans.find { it.planId == current.selectedPlanId }
            val channel = current.orderPayChannel
            // Clears the previous memo so an old failure message disappears once a new payment
            // starts.
            paymentMessage = null
            membershipViewModel.trackPayStart(plan, channel)
            // sign = false makes this a one-off order payment on the order's channel. An activity
            // is found by unwrapping the context, and without one the result comes back as a
            // failure.
            val result = launchMembershipPayment(context.findPaymentActivity(), channel, params, sign = false)
            // When the helper reports the order as worth confirming, the server order status is
            // polled. Otherwise the attempt is tracked as cancelled or failed, and its memo is
            // kept for the result row.
            if (result.shouldConfirmOrder) {
                membershipViewModel.pollOrderStatus()
            } else {
                // A cancel and a failure are tracked as separate events, each with the SDK memo
                // and channel.
                if (result.isCancelled) {
                    membershipViewModel.trackPayCancel(plan, result.memo, channel)
                } else {
                    membershipViewModel.trackPayFail(plan, result.memo, channel)
                }
                membershipViewModel.onPaymentCancelledOrFailed()
                // Shown as "支付未完成" until the user dismisses it or the next payment clears it.
                paymentMessage = result.memo
            }
        }
    }

    // Alipay pay-and-sign params: the agreement is signed through Alipay, then the subscription
    // status is polled.
    LaunchedEffect(membershipViewModel) {
        // Sign params always go to Alipay with sign = true, whatever pay channel is selected,
        // because only that path signs the auto-renew agreement.
        membershipViewModel.uiState.map { it.subscriptionPayParams }.filterNotNull().collect { params ->
            membershipViewModel.onSubscriptionPayParamsConsumed()
            paymentMessage = null
            val result = launchMembershipPayment(
                context.findPaymentActivity(),
                MembershipPayChannel.Alipay,
                params,
                sign = true,
            )
            // This path polls subscription status rather than order status, and it records no
            // cancel or failure tracking.
            if (result.shouldConfirmOrder) {
                membershipViewModel.pollSubscriptionStatus()
            } else {
                membershipViewModel.onPaymentCancelledOrFailed()
                paymentMessage = result.memo
            }
        }
    }

    // Two palettes per tab: the figma one colours the header, tab and channel highlights, and the
    // card one colours the plan cards.
    val figmaTheme = figmaMembershipTheme(selectedTab)
    val cardTheme = newMembershipTheme(selectedTab)
    // tierTab decides each plan's tab from its tier or id prefix, so switching tabs only changes
    // this filter and does not reload anything.
    val tabPlans = state.plans.filter { it.tierTab() == selectedTab }
    // A missing selection becomes an empty id for the card's equality check.
    val selectedPlanId = state.selectedPlanId.orEmpty()
    // Only a plan of the shown tier can be bought from this tab.
    val selectedTabPlan = tabPlans.find { it.planId == selectedPlanId }
    // Any of ordering, signing or awaiting confirmation blocks a new purchase and changes the
    // button label.
    val isBusy = state.isPurchasing || state.isSigning || state.awaitingPaymentConfirmation

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { Text("返回") }
            Text("会员中心", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = figmaTheme.header)
        }

        // Current membership and, when auto-renew is on, the switch to turn it off.
        val currentVip = state.currentVip
        // A null currentVip counts as inactive; otherwise isVipEntitlementActive judges from the
        // VIP flag and expiry.
        val vipActive = currentVip != null && isVipEntitlementActive(currentVip.isVip, currentVip.expireAt)
        currentUser?.let { user -> Text("当前账号：${user.nickname}", color = Color.Gray) }
        // The tier defaults to "vip" and is upper-cased; take(10) shows at most the first ten
        // characters of expireAt.
        Text(
            text = if (vipActive) {
                "当前会员：${(currentVip?.tier ?: "vip").uppercase()}，有效期至 ${currentVip?.expireAt.orEmpty().take(10)}"
            } else {
                "当前未开通会员"
            },
        )
        val subscription = state.subscriptionStatus
        // Subscription status takes precedence over currentVip. If subscription says false, the
        // switch is hidden even when currentVip says true; only a null subscription falls back to
        // currentVip, and then to false.
        val autoRenewOn = subscription?.autoRenew ?: currentVip?.autoRenew ?: false
        if (autoRenewOn) {
            // Same precedence as autoRenewOn; the deduction date is shown only when one of the two
            // sources has it, cut to ten characters.
            val nextDeductAt = subscription?.nextDeductAt ?: currentVip?.nextDeductAt
            Text("自动续费已开启" + (nextDeductAt?.let { "，下次扣款 ${it.take(10)}" } ?: ""))
            // Disabled while a cancel request is in flight, so it cannot be sent twice.
            OutlinedButton(
                onClick = { membershipViewModel.cancelSubscription() },
                enabled = !state.isCancellingSubscription,
            ) {
                SubscriptionScreenSubscriptionStatusCardClosure2x1x2(state.isCancellingSubscription)(this)
            }
        }

        // Tier tabs.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The tab is local UI state only; the selected tab gets a 2dp accent border and the
            // others a 1dp grey one.
            MembershipTierTab.values().forEach { tab ->
                val selected = tab == selectedTab
                OutlinedButton(
                    onClick = { selectedTab = tab },
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) figmaTheme.accent else Color.LightGray),
                ) {
                    Text(tab.title, color = if (selected) figmaTheme.accent else Color.Gray)
                }
            }
        }

        // The spinner appears only on the first load; a reload with plans already in state keeps
        // showing them.
        if (state.isLoading && state.plans.isEmpty()) {
            CircularProgressIndicator(color = figmaTheme.accent)
        } else if (tabPlans.isEmpty()) {
            // Shown when the loaded plans contain none of this tier.
            Text("暂无可购买的${selectedTab.title}方案", color = Color.Gray)
        } else {
            val planCard = SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x4(
                tabPlans,
                selectedPlanId,
                cardTheme,
                1f,
            ) { plan -> membershipViewModel.selectPlan(plan.planId) }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = tabPlans.size,
                    key = SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x2({ it.planId }, tabPlans),
                    contentType = SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x3(
                        SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x1,
                        tabPlans,
                    ),
                ) { index -> planCard(this, index) }
            }
        }

        // Benefits of the shown tier.
        state.benefits.mapIndexed { index, benefit ->
            val icons = if (selectedTab == MembershipTierTab.Pro) proBenefitIcons else vipBenefitIcons
            // Benefits come from state whatever the tab; only the icon set and proOnly follow it.
            // Icons repeat by index modulo their count, so on Vip the sixth benefit (index 5)
            // takes icons[0] of five.
            MembershipBenefitDisplay(
                title = benefit.title,
                desc = benefit.description.orEmpty(),
                iconRes = icons[index % icons.size],
                proOnly = selectedTab == MembershipTierTab.Pro,
            )
        }.forEach { benefit ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The icon is decorative, so it has no content description.
                Image(painter = painterResource(benefit.iconRes), contentDescription = null, modifier = Modifier.size(24.dp))
                Column {
                    Text(benefit.title, fontWeight = FontWeight.Medium)
                    // A blank description is left out instead of rendering an empty line.
                    if (benefit.desc.isNotBlank()) Text(benefit.desc, color = Color.Gray, fontSize = 12.sp)
                }
            }
        }

        // Pay channel.
        Text("支付方式")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every enum channel is offered; the choice is kept in the view model and read when it
            // builds the order.
            MembershipPayChannel.values().forEach { channel ->
                val selected = channel == state.selectedPayChannel
                OutlinedButton(
                    onClick = { membershipViewModel.selectPayChannel(channel) },
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) figmaTheme.accent else Color.LightGray),
                ) {
                    Text(channel.title, color = if (selected) figmaTheme.accent else Color.Gray)
                }
            }
        }

        // Agreement tick and links.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The tick lives in view model state, not locally, so the view model can see it when
            // purchase() runs.
            Checkbox(
                checked = state.hasAcceptedAutoRenewAgreement,
                onCheckedChange = { membershipViewModel.setAutoRenewAgreementAccepted(it) },
            )
            Text("我已阅读并同意", fontSize = 12.sp)
        }
        Row {
            // Only the membership agreement link is tracked before it navigates; the auto-renew
            // link navigates directly.
            TextButton(onClick = {
                membershipViewModel.trackAgreementClick()
                onOpenAgreement()
            }) { Text("《会员协议》", fontSize = 12.sp) }
            TextButton(onClick = onOpenAutoRenewAgreement) { Text("《自动续费服务协议》", fontSize = 12.sp) }
        }

        if (isYouth) {
            Text("青少年模式下无法开通会员", color = figmaTheme.accent)
        }
        // purchase() acts on the view model's own selected plan. This button only gates it on
        // youth mode, busy state and a selected plan that belongs to the shown tab.
        Button(
            onClick = { membershipViewModel.purchase() },
            enabled = !isYouth && !isBusy && selectedTabPlan != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (isBusy) "处理中..." else "立即开通")
        }

        // Result of the last payment.
        when {
            // Only the first true branch shows, so a purchase success hides a sign success, and an
            // unconfirmed-payment notice hides a local memo.
            state.purchaseSuccess -> ResultRow("开通成功") { membershipViewModel.clearPurchaseSuccess() }
            state.signSuccess -> ResultRow("自动续费开通成功") { membershipViewModel.clearSignSuccess() }
            state.awaitingPaymentConfirmation -> Text("支付结果确认中...", color = Color.Gray)
            // Dismissing clears only the local memo; view model state is untouched.
            paymentMessage != null -> ResultRow("支付未完成：$paymentMessage") { paymentMessage = null }
        }
        // Errors are shown on their own row, independently of the result row above.
        state.errorMessage?.let { message ->
            ResultRow(message) { membershipViewModel.clearError() }
        }
    }
}

/**
 * One plan card of the tier's lazy row; tapping selects the plan.
 */
@Composable
internal fun NewMembershipPlanCard(
    plan: VipPlan,
    selectedPlanId: String,
    theme: NewMembershipTheme,
    scale: Float,
    onSelect: (VipPlan) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Selection is plain id equality. scale multiplies the corner radius and padding, so scale 1
    // gives a 12dp radius and 12dp padding.
    val selected = plan.planId == selectedPlanId
    Column(
        modifier = modifier
            .border(
                BorderStroke(if (selected) 2.dp else 1.dp, if (selected) theme.accent else Color.LightGray),
                RoundedCornerShape((12 * scale).dp),
            )
            .background(if (selected) theme.selectedCardBackground else Color.White, RoundedCornerShape((12 * scale).dp))
            .clickable { onSelect(plan) }
            .padding((12 * scale).dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        if (plan.isRecommended) {
            Text("推荐", color = theme.accent, fontSize = 11.sp)
        }
        Text(plan.label, fontWeight = FontWeight.Bold)
        // For example, price 30.0 shows as ¥30 and 19.9 as ¥19.90, followed by the plan's unit.
        Text("¥${formatMembershipPrice(plan.price)}/${plan.unit}", color = theme.accent)
    }
}

/**
 * The text takes the remaining width through weight, so the dismiss button stays at the row's end
 * for long messages.
 */
@Composable
private fun ResultRow(text: String, onDismiss: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("知道了") }
    }
}

/**
 * Mirrors the view model's tier rule: "pro" is SVIP, a blank tier falls back to the plan id prefix.
 */
private fun VipPlan.tierTab(): MembershipTierTab = when {
    // Rules are checked in order. A tier of " PRO " is trimmed and lower-cased to Pro, and any
    // other non-blank tier goes through fromKey, defaulting to Vip.
    tier?.trim()?.lowercase() == "pro" -> MembershipTierTab.Pro
    !tier.isNullOrBlank() -> MembershipTierTab.fromKey(tier) ?: MembershipTierTab.Vip
    // Only a null or blank tier reaches the id check, so a plan id "svip_year" with no tier is
    // listed under Pro.
    planId.startsWith("svip_") -> MembershipTierTab.Pro
    else -> MembershipTierTab.Vip
}

/**
 * A remainder of zero means a whole number, printed without decimals; anything else is printed
 * with two decimals.
 */
private fun formatMembershipPrice(price: Double): String =
    if (price % 1.0 == 0.0) price.toLong().toString() else String.format("%.2f", price)

/**
 * Only header and accent are read on this page; they set the title colour and the tab and channel
 * highlights.
 */
private fun figmaMembershipTheme(tab: MembershipTierTab): FigmaMembershipTheme = when (tab) {
    MembershipTierTab.Vip -> FigmaMembershipTheme(
        header = Color(0xFF342723),
        accent = Color(0xFFFF5354),
        softAccent = Color(0xFFFFE3E3),
        gradientStart = Color(0xFFF39D9E),
        gradientEnd = Color(0xFFFF5354),
        bottomShadow = Color(0x33FF5354),
    )
    MembershipTierTab.Pro -> FigmaMembershipTheme(
        header = Color(0xFF2B2118),
        accent = Color(0xFFB8862F),
        softAccent = Color(0xFFF7EBD3),
        gradientStart = Color(0xFFE9C98B),
        gradientEnd = Color(0xFFB8862F),
        bottomShadow = Color(0x33B8862F),
    )
}

/**
 * The plan cards read accent for the border, price and "推荐" tag, and selectedCardBackground for
 * the chosen card.
 */
private fun newMembershipTheme(tab: MembershipTierTab): NewMembershipTheme = when (tab) {
    MembershipTierTab.Vip -> NewMembershipTheme(
        gradientStart = Color(0xFFF39D9E),
        gradientEnd = Color(0xFFFF5354),
        accent = Color(0xFFFF5354),
        valueBar = Color(0xFFFFE3E3),
        selectedCardBackground = Color(0xFFFFF4F4),
    )
    MembershipTierTab.Pro -> NewMembershipTheme(
        gradientStart = Color(0xFFE9C98B),
        gradientEnd = Color(0xFFB8862F),
        accent = Color(0xFFB8862F),
        valueBar = Color(0xFFF7EBD3),
        selectedCardBackground = Color(0xFFFFF9EE),
    )
}

/**
 * Matched to benefits by position, so the order of this list pairs with the order of benefits in
 * state.
 */
private val vipBenefitIcons = listOf(
    R.drawable.figma_membership_benefit_vip_unlimited,
    R.drawable.figma_membership_benefit_vip_memory,
    R.drawable.figma_membership_benefit_vip_deep,
    R.drawable.figma_membership_benefit_vip_review,
    R.drawable.figma_membership_benefit_vip_ads,
)

/**
 * With three icons, a fourth Pro benefit reuses the first icon.
 */
private val proBenefitIcons = listOf(
    R.drawable.figma_membership_benefit_pro_memory,
    R.drawable.figma_membership_benefit_pro_os,
    R.drawable.figma_membership_benefit_pro_smart,
)

/**
 * Hands the params to the SDK of the channel: Alipay pays (or signs the auto-renew agreement),
 * WeChat pays. Without an activity no SDK can be called, so the order stays unpaid.
 */
private suspend fun launchMembershipPayment(
    activity: Activity?,
    channel: MembershipPayChannel,
    params: String,
    sign: Boolean,
): MembershipPaymentResult {
    // With no activity the result is neither confirmable nor cancelled, so callers treat it as a
    // failure and show this memo.
    if (activity == null) {
        return MembershipPaymentResult(shouldConfirmOrder = false, isCancelled = false, memo = "无法调起支付")
    }
    // The when covers every channel of the enum; sign is read only on the Alipay branch.
    return when (channel) {
        MembershipPayChannel.Alipay -> {
            val result = if (sign) AlipayHelper.sign(activity, params) else AlipayHelper.pay(activity, params)
            // The helper's fields are copied into the local result type, so both collectors handle
            // either channel in the same way.
            MembershipPaymentResult(result.shouldConfirmOrder, result.isCancelled, result.memo)
        }
        MembershipPayChannel.WeChat -> {
            val result = WeChatPayHelper.pay(activity, params)
            MembershipPaymentResult(result.shouldConfirmOrder, result.isCancelled, result.memo)
        }
    }
}

/**
 * Walks the ContextWrapper chain, so a wrapper around the activity resolves to that activity; a
 * context that is neither gives null.
 */
private tailrec fun Context.findPaymentActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findPaymentActivity()
    else -> null
}

/*
 * Renders the wallet for three kinds of purchase (candy, call minutes and voice cards), all driven
 * by one CandyViewModel state. A purchase tap asks the view model for an order. When the state
 * later carries pay params for that kind, a per-kind collector clears them and hands them to the
 * Alipay or WeChat SDK through launchCandyPayment. It then either has the view model poll the
 * order or reports the cancel or failure. Every ON_RESUME also asks the view model to confirm
 * pending orders. Only Recharge is offered unless the voice feature flag is on, and youth mode
 * disables buying.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.meldabex.moodly.config.AppFeatureFlags
import com.meldabex.moodly.data.payment.AlipayHelper
import com.meldabex.moodly.data.payment.WeChatPayHelper
import com.meldabex.moodly.ui.candy.CandyPayChannel
import com.meldabex.moodly.ui.candy.CandyUiState
import com.meldabex.moodly.ui.candy.CandyViewModel
import com.meldabex.moodly.ui.youth.YouthModeViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

private val CandyAccent = Color(0xFFFF5354)

/**
 * 糖果钱包（入口 candy_wallet?source=）：交易记录入口名为 onTransactionsClick，打开充值页签。
 */
@Composable
fun CandyWalletScreen(
    onBack: () -> Unit,
    onTransactionsClick: () -> Unit,
    source: String = "mine",
) {
    // Keeps older call sites working: it passes onTransactionsClick as onTransactionHistory and
    // always opens on the Recharge tab.
    CandyWalletScreen(
        onBack = onBack,
        onTransactionHistory = onTransactionsClick,
        initialTab = CandyWalletTab.Recharge,
        source = source,
    )
}

/**
 * 糖果钱包：糖果充值、通话时长、音色卡三个页签，各自的余额、商品、支付方式、购买与结果；
 * 看视频领糖果；交易记录入口。支付走支付宝/微信 SDK，未真正支付的订单保持未支付。
 */
@Composable
fun CandyWalletScreen(
    onBack: () -> Unit,
    onTransactionHistory: () -> Unit,
    initialTab: CandyWalletTab = CandyWalletTab.Recharge,
    source: String = "mine",
    modifier: Modifier = Modifier,
    candyViewModel: CandyViewModel = hiltViewModel(),
    youthModeViewModel: YouthModeViewModel = hiltViewModel(),
) {
    val state by candyViewModel.uiState.collectAsState()
    val youthState by youthModeViewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on initialTab, so a caller passing a different tab resets the selection; otherwise
    // taps on the tab row keep it across recompositions.
    var selectedTab by remember(initialTab) { mutableStateOf(initialTab) }
    // Memo of the last payment the SDK did not confirm; shown until the next payment starts.
    var paymentMessage by remember { mutableStateOf<String?>(null) }
    val isYouth = youthState.enabled
    // With the voice feature off, only the Recharge tab button is drawn.
    val tabs = if (AppFeatureFlags.voiceFeatureEnabled) {
        CandyWalletTab.values().toList()
    } else {
        listOf(CandyWalletTab.Recharge)
    }

    // Runs once per distinct source value, not on every recomposition.
    LaunchedEffect(source) {
        candyViewModel.trackPageShow(source)
    }

    // Back from the payment app: poll every order still awaiting confirmation.
    DisposableEffect(lifecycleOwner, candyViewModel) {
        // ON_RESUME fires on first show as well as on return from the payment app, so the view
        // model call has to cope with there being no pending order.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                candyViewModel.confirmPendingOrderIfNeeded()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        CandyWalletScreenCandyWalletScreenLambdaLambdaInlinedOnDisposeClosure18x17x1(lifecycleOwner, observer)
    }

    // Each kind of order carries one-shot pay params: consumed first, then handed to the SDK of
    // the channel the order was created with.
    LaunchedEffect(candyViewModel) {
        // uiState re-emits on every state change, and map does not drop repeats, so the same
        // non-null params would arrive again after each unrelated update. Clearing them first,
        // before the suspending payment call, means one order reaches the SDK only once.
        candyViewModel.uiState.map { it.orderPayParams }.filterNotNull().collect { params ->
            candyViewModel.onPayParamsConsumed()
            // The channel is read from the latest state rather than from the emission, so it has
            // to be set together with the params when the order is created.
            val channel = candyViewModel.uiState.value.orderPayChannel
            // Clears an earlier memo so a stale message is not shown while this payment runs.
            paymentMessage = null
            candyViewModel.trackPayStart(null, channel)
            // Suspends until the SDK reports back; this collector takes no further params of this
            // kind until then.
            val result = launchCandyPayment(context.findPaymentActivity(), channel, params)
            when {
                // The SDK's word alone is not taken as paid; polling leaves confirmation of the
                // order to the view model.
                result.shouldConfirmOrder -> candyViewModel.pollOrderStatus()
                else -> {
                    // Cancel and failure are tracked apart, but both reset the order state and
                    // keep the memo for the result area.
                    if (result.isCancelled) {
                        candyViewModel.trackPayCancel(null, result.memo, channel)
                    } else {
                        candyViewModel.trackPayFail(null, result.memo, channel)
                    }
                    candyViewModel.onPaymentCancelledOrFailed()
                    paymentMessage = result.memo
                }
            }
        }
    }
    // Same flow for voice-card orders, in its own coroutine so a pending candy payment does not
    // block it; it shares paymentMessage with the other two collectors.
    LaunchedEffect(candyViewModel) {
        candyViewModel.uiState.map { it.voiceCardOrderPayParams }.filterNotNull().collect { params ->
            candyViewModel.onVoiceCardPayParamsConsumed()
            val channel = candyViewModel.uiState.value.voiceCardOrderPayChannel
            paymentMessage = null
            candyViewModel.trackVoiceCardPayStart(null, channel)
            val result = launchCandyPayment(context.findPaymentActivity(), channel, params)
            when {
                result.shouldConfirmOrder -> candyViewModel.pollVoiceCardOrderStatus()
                else -> {
                    if (result.isCancelled) {
                        candyViewModel.trackVoiceCardPayCancel(null, result.memo, channel)
                    } else {
                        candyViewModel.trackVoiceCardPayFail(null, result.memo, channel)
                    }
                    candyViewModel.onVoiceCardPaymentCancelledOrFailed()
                    paymentMessage = result.memo
                }
            }
        }
    }
    // Same flow for call-minute orders; all three collectors live as long as this view model
    // instance.
    LaunchedEffect(candyViewModel) {
        candyViewModel.uiState.map { it.voiceCallOrderPayParams }.filterNotNull().collect { params ->
            candyViewModel.onVoiceCallPayParamsConsumed()
            val channel = candyViewModel.uiState.value.voiceCallOrderPayChannel
            paymentMessage = null
            candyViewModel.trackVoiceCallPayStart(null, channel)
            val result = launchCandyPayment(context.findPaymentActivity(), channel, params)
            when {
                result.shouldConfirmOrder -> candyViewModel.pollVoiceCallOrderStatus()
                else -> {
                    if (result.isCancelled) {
                        candyViewModel.trackVoiceCallPayCancel(null, result.memo, channel)
                    } else {
                        candyViewModel.trackVoiceCallPayFail(null, result.memo, channel)
                    }
                    candyViewModel.onVoiceCallPaymentCancelledOrFailed()
                    paymentMessage = result.memo
                }
            }
        }
    }

    // Clearing the toast sets the key back to null, so the same message arriving again later still
    // relaunches this effect and is shown.
    LaunchedEffect(state.rewardedAdToast) {
        state.rewardedAdToast?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            candyViewModel.clearRewardedAdToast()
        }
    }

    // The whole page scrolls, so long package lists push the pay button down rather than clipping
    // it.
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
            TextButton(onClick = onBack) { Text("返回") }
            Text("我的钱包", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onTransactionHistory) { Text("交易记录") }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            tabs.forEach { tab ->
                val selected = tab == selectedTab
                OutlinedButton(
                    onClick = { selectedTab = tab },
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) CandyAccent else Color.LightGray),
                ) {
                    Text(candyWalletTabTitle(tab), color = if (selected) CandyAccent else Color.Gray)
                }
            }
        }

        // The spinner is drawn above the tab content, which stays visible while loading.
        if (state.isLoading) {
            CircularProgressIndicator(color = CandyAccent)
        }

        when (selectedTab) {
            CandyWalletTab.Recharge -> {
                Text("糖果余额：${state.balance}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (state.isFirstRecharge) Text("首充优惠", color = CandyAccent)
                // Each row selects its package in the view model; the highlight comes from
                // selectedPackageId, not from local state.
                state.packages.forEach { pkg ->
                    CandyPackageRow(
                        title = "${pkg.candyAmount} 糖果",
                        price = pkg.price,
                        selected = pkg.packageId == state.selectedPackageId,
                        onClick = { candyViewModel.selectPackage(pkg.packageId) },
                    )
                }
                RewardedAdRow(state, candyViewModel, context)
            }
            CandyWalletTab.VoiceCall -> {
                // Integer division drops partial minutes: 150 seconds shows as 2 and 59 as 0.
                Text("通话时长余额：${state.voiceCallSecondsBalance / 60} 分钟", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                state.voiceCallPackages.forEach { pkg ->
                    CandyPackageRow(
                        title = "${pkg.minutes} 分钟通话" + (pkg.tag?.takeIf { pkg.tagVisible }?.let { " · $it" } ?: ""),
                        price = pkg.price,
                        selected = pkg.packageId == state.selectedVoiceCallPackageId,
                        onClick = { candyViewModel.selectVoiceCallPackage(pkg.packageId) },
                    )
                }
            }
            CandyWalletTab.VoiceCard -> {
                Text("音色卡余额：${state.voiceCardBalance} 张", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                state.voiceCardPackages.forEach { pkg ->
                    CandyPackageRow(
                        title = "${pkg.voiceCardAmount} 张音色卡",
                        price = pkg.price,
                        selected = pkg.packageId == state.selectedVoiceCardPackageId,
                        onClick = null,
                    )
                }
            }
        }

        Text("支付方式")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every channel is offered whatever tab is shown; one selection in state serves all
            // three tabs.
            CandyPayChannel.values().forEach { channel ->
                val selected = channel == state.selectedPayChannel
                OutlinedButton(
                    onClick = { candyViewModel.selectPayChannel(channel) },
                    border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) CandyAccent else Color.LightGray),
                ) {
                    Text(channel.title, color = if (selected) CandyAccent else Color.Gray)
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox's new value is ignored; the view model flips its own flag.
            Checkbox(checked = state.agreedToTerms, onCheckedChange = { candyViewModel.toggleAgreedToTerms() })
            Text("我已阅读并同意充值协议", fontSize = 12.sp)
        }

        if (isYouth) {
            Text("青少年模式下无法充值", color = CandyAccent)
        }
        // Each tab has its own awaiting flag, so a pending candy order blocks only the candy
        // purchase.
        val awaiting = when (selectedTab) {
            CandyWalletTab.Recharge -> state.awaitingPaymentConfirmation
            CandyWalletTab.VoiceCall -> state.awaitingVoiceCallPaymentConfirmation
            CandyWalletTab.VoiceCard -> state.awaitingVoiceCardPaymentConfirmation
        }
        Button(
            onClick = {
                when (selectedTab) {
                    CandyWalletTab.Recharge -> candyViewModel.purchase()
                    CandyWalletTab.VoiceCall -> candyViewModel.purchaseVoiceCallCard()
                    CandyWalletTab.VoiceCard -> candyViewModel.purchaseVoiceCard()
                }
            },
            enabled = !isYouth && state.agreedToTerms && !state.isPurchasing && !awaiting,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (state.isPurchasing) "处理中..." else "立即购买")
        }

        // Result of the last payment of the shown tab.
        when {
            selectedTab == CandyWalletTab.Recharge && state.purchaseSuccess ->
                CandyResultRow("充值成功，糖果已到账") { candyViewModel.clearPurchaseSuccess() }
            selectedTab == CandyWalletTab.VoiceCall && state.voiceCallPurchaseSuccess ->
                CandyResultRow("购买成功，通话时长已到账") { candyViewModel.clearVoiceCallPurchaseSuccess() }
            selectedTab == CandyWalletTab.VoiceCard && state.voiceCardPurchaseSuccess ->
                CandyResultRow("购买成功，音色卡已到账") { candyViewModel.clearVoiceCardPurchaseSuccess() }
            awaiting -> Text("支付结果确认中...", color = Color.Gray)
            paymentMessage != null -> CandyResultRow("支付未完成：$paymentMessage") { paymentMessage = null }
        }
        // An error shows under the result whatever the tab, until it is dismissed.
        state.errorMessage?.let { message ->
            CandyResultRow(message) { candyViewModel.clearError() }
        }
    }
}

@Composable
private fun RewardedAdRow(state: CandyUiState, candyViewModel: CandyViewModel, context: Context) {
    // No ad in state means the row is left out entirely.
    val ad = state.rewardedAd ?: return
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(ad.title, fontWeight = FontWeight.Medium)
            // For example, rewardCandy 5, claimedToday 2 and dailyLimit 3 read "每次 +5 糖果，今日 2/3".
            Text("每次 +${ad.rewardCandy} 糖果，今日 ${ad.claimedToday}/${ad.dailyLimit}", color = Color.Gray, fontSize = 12.sp)
        }
        Button(
            onClick = { context.findPaymentActivity()?.let { candyViewModel.watchRewardedAd(it) } },
            enabled = ad.enabled && !state.isWatchingRewardedAd,
        ) {
            Text(if (state.isWatchingRewardedAd) "广告加载中..." else "看视频")
        }
    }
}

@Composable
private fun CandyPackageRow(title: String, price: Double, selected: Boolean, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(if (selected) 2.dp else 1.dp, if (selected) CandyAccent else Color.LightGray), RoundedCornerShape(12.dp))
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f))
        Text("¥${formatCandyPrice(price)}", color = CandyAccent)
    }
}

@Composable
private fun CandyResultRow(text: String, onDismiss: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("知道了") }
    }
}

private fun candyWalletTabTitle(tab: CandyWalletTab): String = when (tab) {
    CandyWalletTab.Recharge -> "糖果充值"
    CandyWalletTab.VoiceCall -> "通话时长"
    CandyWalletTab.VoiceCard -> "音色卡"
}

/**
 * Whole prices drop the decimals and others keep two: 6.0 gives "6", and 6.5 gives "6.50".
 */
private fun formatCandyPrice(price: Double): String =
    if (price % 1.0 == 0.0) price.toLong().toString() else String.format("%.2f", price)

/**
 * Hands the params to the SDK of the channel. Without an activity no SDK can be called, so the
 * order stays unpaid.
 */
private suspend fun launchCandyPayment(activity: Activity?, channel: CandyPayChannel, params: String): CandyPaymentResult {
    // A missing activity counts as a failure, not a cancel, so the caller tracks a pay failure and
    // shows this memo.
    if (activity == null) {
        return CandyPaymentResult(shouldConfirmOrder = false, isCancelled = false, memo = "无法调起支付")
    }
    // Both SDK results are copied into one local type, so the collectors need not know which SDK
    // ran.
    return when (channel) {
        CandyPayChannel.Alipay -> AlipayHelper.pay(activity, params).let {
            CandyPaymentResult(it.shouldConfirmOrder, it.isCancelled, it.memo)
        }
        CandyPayChannel.WeChat -> WeChatPayHelper.pay(activity, params).let {
            CandyPaymentResult(it.shouldConfirmOrder, it.isCancelled, it.memo)
        }
    }
}

/**
 * Unwraps ContextWrapper layers until an Activity turns up; a context that is neither gives null.
 */
private tailrec fun Context.findPaymentActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findPaymentActivity()
    else -> null
}

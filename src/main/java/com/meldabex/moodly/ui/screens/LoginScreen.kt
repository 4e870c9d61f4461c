/*
 * Runs phone sign-in in two stages chosen from uiState.isCodeSent, plus WeChat sign-in, both gated
 * on the agreement tick kept in AuthViewModel. One collector handles view model events and is
 * handed the dialog, submission and attempt state holders, so those flags can also change from
 * events. The agreement dialog's confirm button resumes WeChat sign-in when that asked for it, and
 * otherwise requests the code. The human-check dialog loads a URL carrying the attempt counter and
 * passes its token to sendCode(token), with isTurnstileSubmitting allowing one submission at a
 * time.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.meldabex.moodly.integration.wechat.WeChatAuthManager
import com.meldabex.moodly.ui.auth.AuthError
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.auth.LOGIN_CODE_LENGTH

/**
 * Sign-in: phone number, then the SMS code (LoginFlowStage follows uiState.isCodeSent), with the
 * agreement tick, and WeChat sign-in. Events from the view model are handled by
 * LoginScreenLoginScreenClosure1x1x1; when the server asks for the human check, its page opens in
 * TurnstileChallengeDialog and the code is requested again with the token.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToUserAgreement: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
    authViewModel: AuthViewModel,
) {
    // The State holder is kept beside the delegated value because the event collector is handed
    // the holder itself.
    val uiStateHolder = authViewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val context = LocalContext.current
    // rememberSaveable keeps the dialog flags and attempt count across configuration changes; the
    // WeChat pending flag below uses plain remember and is not kept.
    val showAgreementDialogState = rememberSaveable { mutableStateOf(false) }
    var showAgreementDialog by showAgreementDialogState
    val showTurnstileChallengeState = rememberSaveable { mutableStateOf(false) }
    var showTurnstileChallenge by showTurnstileChallengeState
    val isTurnstileSubmittingState = rememberSaveable { mutableStateOf(false) }
    var isTurnstileSubmitting by isTurnstileSubmittingState
    // Appended to the challenge URL, so a new value gives the dialog a new URL.
    val challengeAttemptState = rememberSaveable { mutableStateOf(0) }
    // Which action asked for the agreement, so agreeing in the dialog carries on with it.
    var pendingWechatAfterAgreement by remember { mutableStateOf(false) }
    // The stage is derived, never stored, so it follows the view model's isCodeSent on every
    // recomposition.
    val stage = if (uiState.isCodeSent) LoginFlowStage.CodeEntry else LoginFlowStage.PhoneEntry

    // Keyed on the flow, so collection starts once and stops when LoginScreen leaves composition.
    LaunchedEffect(authViewModel.events) {
        authViewModel.events.collect(
            LoginScreenLoginScreenClosure1x1x1(
                onLoginSuccess,
                authViewModel,
                context,
                showAgreementDialogState,
                isTurnstileSubmittingState,
                showTurnstileChallengeState,
                uiStateHolder,
                challengeAttemptState,
            )
        )
    }

    fun startWechatLogin() {
        // Read from the view model, not the composed state, so a tick made a moment ago counts.
        if (!authViewModel.uiState.value.hasAcceptedAgreement) {
            // Without the tick, the dialog opens and records that WeChat asked, so agreeing
            // resumes here.
            pendingWechatAfterAgreement = true
            showAgreementDialog = true
            return
        }
        // The WeChat launch needs an Activity, found by unwrapping the context. If none is found,
        // it is reported as a launch failure with the same fallback text.
        val activity = context.findLoginActivity()
        if (activity == null) {
            authViewModel.handleWechatLaunchFailure("微信授权拉起失败，请稍后重试")
            return
        }
        // prepareWechatLogin runs before startLogin; a failed Result hands its message, or the
        // fallback text, to handleWechatLaunchFailure.
        authViewModel.prepareWechatLogin()
        WeChatAuthManager.startLogin(activity).onFailure { error ->
            authViewModel.handleWechatLaunchFailure(error.message ?: "微信授权拉起失败，请稍后重试")
        }
    }

    // A server message overrides the local validation error; with neither, no message line is
    // shown.
    val message = uiState.serverMessage ?: when (uiState.error) {
        AuthError.InvalidPhone -> "请输入正确的手机号"
        AuthError.InvalidCode -> "请输入 $LOGIN_CODE_LENGTH 位验证码"
        AuthError.LoginFailed -> "登录失败，请稍后重试"
        null -> null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 28.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = "Moodly", style = MaterialTheme.typography.displaySmall)
        Text(text = "手机号登录", style = MaterialTheme.typography.titleMedium)

        when (stage) {
            LoginFlowStage.PhoneEntry -> {
                OutlinedTextField(
                    value = uiState.phone,
                    onValueChange = authViewModel::onPhoneChanged,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("手机号") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                // Disabled while loading and during the resend countdown, whose label shows the
                // seconds left, such as (42s) at 42.
                Button(
                    onClick = { authViewModel.sendCode() },
                    enabled = !uiState.isLoading && uiState.countdown == 0,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (uiState.countdown > 0) "重新发送 (${uiState.countdown}s)" else "获取验证码")
                }
            }

            LoginFlowStage.CodeEntry -> {
                Text(text = "验证码已发送至 ${uiState.phone}", style = MaterialTheme.typography.bodyMedium)
                // NumberPassword asks for a digit keypad; length is not checked here.
                OutlinedTextField(
                    value = uiState.code,
                    onValueChange = authViewModel::onCodeChanged,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("验证码") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                // Only loading disables login; the code is sent to login as typed.
                Button(
                    onClick = { authViewModel.login() },
                    enabled = !uiState.isLoading,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("登录")
                }
                Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                    // Switching back goes through the view model, since the stage follows
                    // isCodeSent.
                    TextButton(onClick = { authViewModel.backToPhoneEntry() }) { Text("更换手机号") }
                    // Same rules as the first send button: off while loading or counting down.
                    TextButton(
                        onClick = { authViewModel.sendCode() },
                        enabled = !uiState.isLoading && uiState.countdown == 0,
                    ) {
                        Text(if (uiState.countdown > 0) "重新发送 (${uiState.countdown}s)" else "重新发送验证码")
                    }
                }
            }
        }

        message?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }

        Spacer(modifier = Modifier.height(8.dp))
        // WeChat sign-in is offered in both stages and is disabled only while loading.
        OutlinedButton(
            onClick = { startWechatLogin() },
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("微信登录")
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The box shows view model state, and a tap only asks the view model to toggle it.
            Checkbox(
                checked = uiState.hasAcceptedAgreement,
                onCheckedChange = { authViewModel.toggleAgreementAccepted() },
            )
            Text(text = "我已阅读并同意", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            TextButton(onClick = onNavigateToUserAgreement) { Text("《用户协议》") }
            TextButton(onClick = onNavigateToPrivacy) { Text("《隐私协议》") }
        }
    }

    // Dismissing by tapping outside or by 不同意 clears both the dialog and the WeChat intent, so a
    // later confirmation does not start WeChat.
    if (showAgreementDialog) {
        AlertDialog(
            onDismissRequest = {
                showAgreementDialog = false
                pendingWechatAfterAgreement = false
            },
            title = { Text("用户协议与隐私保护") },
            text = { Text("请先阅读并同意《用户协议》和《隐私协议》后再登录。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showAgreementDialog = false
                        if (!authViewModel.uiState.value.hasAcceptedAgreement) authViewModel.toggleAgreementAccepted()
                        if (pendingWechatAfterAgreement) {
                            // The box has just been ticked only if it was still unticked, since a
                            // toggle would otherwise untick it. The flag is cleared before
                            // resuming, so the next dialog does not resume WeChat again.
                            pendingWechatAfterAgreement = false
                            startWechatLogin()
                        } else {
                            // Any dialog not opened for WeChat is treated as a code request.
                            authViewModel.sendCode()
                        }
                    },
                ) { Text("同意并继续") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showAgreementDialog = false
                        pendingWechatAfterAgreement = false
                    },
                ) { Text("不同意") }
            },
        )
    }

    // The attempt count ends up in the query, for example attempt 2 loads the URL with ?attempt=2.
    if (showTurnstileChallenge) {
        TurnstileChallengeDialog(
            "$TURNSTILE_CHALLENGE_URL?attempt=${challengeAttemptState.value}",
            isTurnstileSubmitting,
            { token: String ->
                if (!isTurnstileSubmitting) {
                    // A second token while one is in flight is ignored; here the flag is reset
                    // only by dismissal or an error.
                    isTurnstileSubmitting = true
                    authViewModel.sendCode(token)
                }
            },
            {
                // Dismissal clears the submitting flag too, so the next opening accepts a token.
                isTurnstileSubmitting = false
                showTurnstileChallenge = false
            },
            { error: String ->
                isTurnstileSubmitting = false
                // An error only clears the flag and shows a toast, leaving the dialog open for
                // another try.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            },
        )
    }
}

/**
 * Unwraps ContextWrapper layers down to the first Activity, as a loop thanks to tailrec; a context
 * that is neither kind ends with null.
 */
private tailrec fun Context.findLoginActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findLoginActivity()
    else -> null
}

/*
 * Shows the SMS code entry step of login, reading phone, code, countdown, loading and error from
 * AuthViewModel's uiState and sending each edit back through onCodeChanged. A hidden
 * BasicTextField takes the keyboard input while six cells drawn on top show the digits. Once six
 * digits are present and nothing is loading, the screen calls login after a short pause. One-time
 * view-model events go to a collector built with the same saveable state holders the screen reads,
 * and a Turnstile dialog, shown while showTurnstileChallenge is true, hands its token to sendCode.
 */
package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.R
import com.meldabex.moodly.ui.auth.AuthError
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.components.AppCenterTopBar
import com.meldabex.moodly.ui.components.noRippleClickable
import com.meldabex.moodly.ui.theme.AppTheme
import com.meldabex.moodly.ui.theme.AtmosphericSunsetBackground
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

@Composable
fun VerificationScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onCancel: () -> Unit = {},
    onLoginSuccess: () -> Unit,
    isPreview: Boolean = false,
    authViewModel: AuthViewModel
) {
    // The State holder is kept apart from the delegated uiState so that the event collector
    // receives the holder itself and can read later values, not a snapshot from this composition.
    val uiStateHolder = authViewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    val previewCodeLength = if (isPreview) uiState.code.length else 0
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    var isFocused by remember { mutableStateOf(false) }
    // rememberSaveable keeps dialog visibility, the submitting flag and the attempt count across
    // configuration changes, and the holders themselves, not their values, are passed to the event
    // collector.
    val showTurnstileChallengeState = rememberSaveable { mutableStateOf(false) }
    var showTurnstileChallenge by showTurnstileChallengeState
    val isTurnstileSubmittingState = rememberSaveable { mutableStateOf(false) }
    var isTurnstileSubmitting by isTurnstileSubmittingState
    // The attempt count is appended to the challenge URL, so each new value produces a different
    // URL for the dialog.
    val challengeAttemptState = rememberSaveable { mutableStateOf(0) }
    val challengeAttempt by challengeAttemptState

    fun requestSmsCode() {
        authViewModel.sendCode()
    }

    // 验证码输入满 6 位后自动登录
    LaunchedEffect(uiState.code.length) {
        if (uiState.code.length == 6 && !uiState.isLoading) {
            delay(300)
            authViewModel.login()
        }
    }

    // 监听 VM 一次性事件
    LaunchedEffect(authViewModel.events) {
        authViewModel.events.collectLatest(
            VerificationScreenVerificationScreenClosure3x1x1(
                onLoginSuccess,
                focusRequester,
                keyboardController,
                authViewModel,
                context,
                isTurnstileSubmittingState,
                showTurnstileChallengeState,
                uiStateHolder,
                challengeAttemptState,
            )
        )
    }

    // The subtitle embeds the masked phone; an 11-digit number such as 13812345678 becomes "138
    // **** 5678", and any other length is shown unchanged.
    val subtitle = stringResource(R.string.verification_subtitle, formatMaskedPhone(uiState.phone))
    // A server message always wins; otherwise only InvalidCode and LoginFailed map to text, and
    // any other error shows no message.
    val serverMessage = uiState.serverMessage
        ?: when (uiState.error) {
            AuthError.InvalidCode -> stringResource(R.string.code_invalid_error)
            AuthError.LoginFailed -> stringResource(R.string.login_failed_error)
            else -> null
        }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        AtmosphericSunsetBackground()

        VerificationTopBar(onBack = onBack, modifier = Modifier.align(Alignment.TopCenter))

        // activeIndex is the cell the next digit goes into, clamped to the last cell: an empty
        // code gives 0, "123" gives 3, and six or more digits give 5, so the last cell stays
        // highlighted when the code is full.
        val activeIndex = when {
            uiState.code.isEmpty() -> 0
            uiState.code.length >= 6 -> 5
            else -> uiState.code.length
        }

        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 48.dp)
                .fillMaxWidth()
                .padding(horizontal = 28.dp)
                .noRippleClickable {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(48.dp))

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = "VERIFICATION",
                    color = colors.textSecondary.copy(alpha = 0.80f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 3.sp,
                )
                Text(
                    text = "验证身份",
                    color = colors.textPrimary,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Light,
                )
                Text(
                    text = subtitle,
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                )
            }

            Spacer(modifier = Modifier.height(48.dp))

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The field sits under the cell row in the same Box, with a transparent cursor and
                // a decoration box that draws only the raw text. Every edit goes to onCodeChanged,
                // and the field and cells show whatever uiState.code becomes.
                BasicTextField(
                    value = uiState.code,
                    onValueChange = authViewModel::onCodeChanged,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .focusRequester(focusRequester)
                        .onFocusChanged { isFocused = it.isFocused },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    cursorBrush = SolidColor(Color.Transparent),
                    decorationBox = { innerTextField -> innerTextField() }
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each cell shows the character at its index or an empty string when the code
                    // is shorter; only the active cell is highlighted, and only while the hidden
                    // field has focus.
                    repeat(6) { index ->
                        val char = uiState.code.getOrNull(index)?.toString() ?: ""
                        VerificationCodeCell(
                            modifier = Modifier.weight(1f),
                            char = char,
                            isFocused = isFocused && activeIndex == index,
                            isFilled = char.isNotEmpty(),
                        )
                    }
                }
            }

            // Keyed on Unit, so it runs once when this enters composition, focusing the field and
            // opening the keyboard without a tap.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
                keyboardController?.show()
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Resend is clickable only when the countdown is 0 and no request is loading, and the
            // background is dimmer (0.2 versus 0.4 alpha) while counting down. After the request,
            // focus goes back to the code field.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(100.dp))
                    .background(Color.White.copy(alpha = if (uiState.countdown > 0) 0.2f else 0.4f))
                    .border(1.dp, Color.White.copy(alpha = 0.4f), RoundedCornerShape(100.dp))
                    .noRippleClickable(uiState.countdown == 0 && !uiState.isLoading) {
                        requestSmsCode()
                        focusRequester.requestFocus()
                        keyboardController?.show()
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // While counting down the label shows the seconds left, for example a countdown of
                // 42 gives "重新发送 (42s)".
                Text(
                    text = if (uiState.countdown > 0) "重新发送 (${uiState.countdown}s)" else "重新发送验证码",
                    color = if (uiState.countdown > 0) colors.textSecondary else colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            serverMessage?.let { message ->
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = message,
                    color = colors.error,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Light,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // The spinner is aligned to the bottom of the outer Box, apart from the content column,
        // and appears only while uiState.isLoading is true.
        if (uiState.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 84.dp)
                    .size(20.dp),
                color = colors.primary,
                strokeWidth = 2.dp,
            )
        }
    }

    // The dialog is drawn after the Box so it covers the whole screen. The token callback ignores
    // repeats while isTurnstileSubmitting is true, so one challenge sends at most one code request
    // until the flag is cleared by dismissal or by an error.
    if (showTurnstileChallenge) {
        TurnstileChallengeDialog(
            "$TURNSTILE_CHALLENGE_URL?attempt=$challengeAttempt",
            isTurnstileSubmitting,
            { token: String ->
                if (!isTurnstileSubmitting) {
                    isTurnstileSubmitting = true
                    authViewModel.sendCode(token)
                }
            },
            {
                // Closing resets the submitting flag as well, so the next challenge can submit
                // again, and focus returns to the code field.
                isTurnstileSubmitting = false
                showTurnstileChallenge = false
                focusRequester.requestFocus()
                keyboardController?.show()
            },
            { message: String ->
                isTurnstileSubmitting = false
                // An error clears the flag and shows a short toast, but leaves the dialog open so
                // the user can try again.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            },
        )
    }
}

@Composable
private fun VerificationTopBar(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The top bar has an empty title and only a back action.
    AppCenterTopBar("", onBack, modifier)
}

@Composable
private fun VerificationCodeCell(
    modifier: Modifier = Modifier,
    char: String,
    isFocused: Boolean,
    isFilled: Boolean,
) {
    // A focused cell uses a 0.6-alpha white fill and a faint textPrimary border; every other cell
    // uses a 0.45 fill and a half-white border. The digit colour is fixed near-black and does not
    // follow the theme.
    Surface(
        modifier = modifier.height(64.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color.White.copy(alpha = if (isFocused) 0.6f else 0.45f),
        border = BorderStroke(
            1.dp,
            if (isFocused) AppTheme.colors.textPrimary.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.5f),
        ),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = char,
                color = Color(0xE6000000),
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 32.sp,
            )
        }
    }
}

// 11 位手机号只显示前 3 位和后 4 位
private fun formatMaskedPhone(phone: String): String =
    if (phone.length == 11) phone.take(3) + " **** " + phone.takeLast(4) else phone

/*
 * Drives a youth mode flow through four-digit passcode steps, a guardian email form and a
 * management summary, all on one screen. The current step is stored as an enum name in saveable
 * state, together with the first passcode entry, the digits typed so far and the email draft. Set
 * and confirm steps advance locally. Exit and guardian-edit steps hand the typed digits to the
 * view model. The view model's uiState then steers the screen back through three LaunchedEffects
 * that react to enablement, guardian-edit authorization and toast messages. Every composable below
 * the screen is stateless and gets its values and callbacks from YouthModeScreen.
 */
package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.R
import com.meldabex.moodly.ui.components.AppBackButton
import com.meldabex.moodly.ui.theme.AppTheme
import com.meldabex.moodly.ui.youth.YouthModeViewModel

/**
 * Palette shared by every composable here; the translucent colors used in this file all reuse the
 * RGB of YouthModeText with a lower alpha.
 */
private val YouthModeText = Color(0xFF3C302C)
private val YouthModeMuted = Color(0x803C302C)
private val YouthModeBackground = Color.White
private val YouthModePanel = Color(0xFFF5F5F5)
private val YouthModeKeyBackground = Color(0xFFF7F5F4)
private val YouthModeAccent = Color(0xFFFF5354)
private val YouthModeIconBackground = Color(0xFFFFF1F2)

/**
 * Because LaunchedEffect also runs on first composition, onConfirmAndEnable fires whenever
 * uiState.enabled is true, including when the screen opens with the mode already on. viewModel
 * defaults to the Hilt-provided instance.
 */
@Composable
fun YouthModeScreen(
    onBack: () -> Unit,
    onConfirmAndEnable: () -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: YouthModeViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Starts at SetPasscode even when the mode is already enabled; the enablement effect below
    // moves it to Management once enabled is observed. It is parsed back into YouthModeFlow before
    // the layout.
    val flowName = rememberSaveable { mutableStateOf(YouthModeFlow.SetPasscode.name) }
    // Holds the four digits from SetPasscode until ConfirmPasscode compares them. An empty value
    // means no new passcode was set in this session, and the guardian form's submit uses that to
    // pick saveGuardian over enable.
    val firstPasscode = rememberSaveable { mutableStateOf("") }
    // Digits typed in the current keypad step, never longer than four; it is cleared on step
    // changes and on every toast.
    val passcode = rememberSaveable { mutableStateOf("") }
    // Email draft edited in GuardianContact; it is prefilled from the bound guardian only when an
    // edit is authorized.
    val guardianEmail = rememberSaveable { mutableStateOf("") }

    // Runs only when enabled is true. It jumps to Management and wipes both passcode buffers so a
    // later setup starts from empty dots, then notifies the caller.
    LaunchedEffect(uiState.enabled) {
        if (uiState.enabled) {
            flowName.value = YouthModeFlow.Management.name
            passcode.value = ""
            firstPasscode.value = ""
            onConfirmAndEnable()
        }
    }
    // Prefills the form with the bound email, or an empty string when none is bound, and opens
    // GuardianContact. Consuming the authorization resets the flag; a Boolean key that stayed true
    // would not restart this effect on a second authorization.
    LaunchedEffect(uiState.guardianEditAuthorized) {
        if (uiState.guardianEditAuthorized) {
            guardianEmail.value = uiState.guardianBinding?.email ?: ""
            passcode.value = ""
            flowName.value = YouthModeFlow.GuardianContact.name
            viewModel.consumeGuardianEditAuthorization()
        }
    }
    val toastMessage = uiState.toastMessage
    // Keyed on the message, so each new text runs once; clearing it afterwards lets an identical
    // message run the effect again. Clearing passcode here also empties the dots after a rejected
    // exit or verification attempt.
    LaunchedEffect(toastMessage) {
        val message = uiState.toastMessage
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            passcode.value = ""
            // A message containing this substring, meaning exit, closes the screen through onBack.
            if (message.contains("退出")) {
                onBack()
            }
            // Either of these confirmation texts returns the screen to Management. The substring
            // checks tie navigation to the exact wording the view model uses, so changing that
            // wording changes where the screen goes.
            if (message.contains("联系方式已保存") || message.contains("青少年模式已开启")) {
                flowName.value = YouthModeFlow.Management.name
            }
            // Must come last: clearing the toast changes the key, and the effect restarts with a
            // null message that does nothing.
            viewModel.clearToast()
        }
    }

    // valueOf throws on a name that is not a constant, and runCatching turns that into a fallback:
    // Management if enabled, otherwise SetPasscode.
    val flow = runCatching { YouthModeFlow.valueOf(flowName.value) }
        .getOrDefault(if (uiState.enabled) YouthModeFlow.Management else YouthModeFlow.SetPasscode)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(YouthModeBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only Management shows a title; the keypad and form steps show just the back button.
            YouthModeTopBar(
                onBack = onBack,
                title = if (flow == YouthModeFlow.Management) "青少年模式" else null,
            )
            when (flow) {
                // All four keypad steps share one composable. flow decides the texts there and the
                // action taken on the fourth digit here.
                YouthModeFlow.SetPasscode,
                YouthModeFlow.ConfirmPasscode,
                YouthModeFlow.ExitPasscode,
                    YouthModeFlow.VerifyGuardianPasscode,
                -> YouthModePasscodeContent(
                    flow = flow,
                    passcode = passcode.value,
                    isSaving = uiState.isSaving,
                    onDigit = { digit ->
                        if (!uiState.isSaving && passcode.value.length < 4) {
                            passcode.value = (passcode.value + digit).take(4)
                            // There is no submit key; the fourth digit triggers the step's action.
                            // For example, typing 1, 2, 3, 4 in SetPasscode stores "1234" as
                            // firstPasscode, empties the dots and moves to ConfirmPasscode.
                            if (passcode.value.length == 4) {
                                when (flow) {
                                    YouthModeFlow.SetPasscode -> {
                                        firstPasscode.value = passcode.value
                                        passcode.value = ""
                                        flowName.value = YouthModeFlow.ConfirmPasscode.name
                                    }
                                    YouthModeFlow.ConfirmPasscode -> {
                                        // A match keeps firstPasscode for enable and moves to
                                        // GuardianContact. A mismatch, such as "1234" then "1243",
                                        // shows a toast, clears both buffers and restarts at
                                        // SetPasscode.
                                        if (passcode.value == firstPasscode.value) {
                                            passcode.value = ""
                                            flowName.value = YouthModeFlow.GuardianContact.name
                                        } else {
                                            Toast.makeText(context, "两次输入的密码不一致，请重新设置。", Toast.LENGTH_SHORT).show()
                                            firstPasscode.value = ""
                                            passcode.value = ""
                                            flowName.value = YouthModeFlow.SetPasscode.name
                                        }
                                    }
                                    YouthModeFlow.ExitPasscode -> {
                                        // The four digits stay in the buffer, so further taps are
                                        // ignored until a toast clears it or the user deletes a
                                        // digit.
                                        viewModel.disable(passcode.value)
                                    }
                                    // On success the authorization effect above opens
                                    // GuardianContact; on failure a toast clears the digits.
                                    YouthModeFlow.VerifyGuardianPasscode -> viewModel.verifyGuardianEditPasscode(passcode.value)
                                    // These steps never reach the keypad; they are listed only
                                    // because when over the enum must be exhaustive.
                                    YouthModeFlow.GuardianContact,
                                    YouthModeFlow.Management,
                                    -> Unit
                                }
                            }
                        }
                    },
                    onDelete = {
                        if (!uiState.isSaving && passcode.value.isNotEmpty()) {
                            // Removes one digit; nothing happens when the buffer is empty or a
                            // request is saving.
                            passcode.value = passcode.value.dropLast(1)
                        }
                    },
                )
                // isEditing mirrors uiState.enabled and switches the form's title and button label
                // between first setup and editing.
                YouthModeFlow.GuardianContact -> GuardianContactContent(
                    email = guardianEmail.value,
                    isSaving = uiState.isSaving,
                    isEditing = uiState.enabled,
                    onEmailChange = { guardianEmail.value = it },
                    onSubmit = {
                        // 已开启且未重新设置密码时，仅保存监护人邮箱
                        if (firstPasscode.value.isEmpty() && uiState.enabled) {
                            viewModel.saveGuardian(guardianEmail.value)
                        } else {
                            // enable receives whatever firstPasscode holds, normally the four
                            // digits confirmed in ConfirmPasscode. This branch also runs when the
                            // mode is on but a new passcode was just set.
                            viewModel.enable(firstPasscode.value, guardianEmail.value)
                        }
                    },
                )
                // Only the guardian email comes from state here; the rule rows are fixed text.
                YouthModeFlow.Management -> YouthModeManagementContent(
                    guardianEmail = uiState.guardianBinding?.email,
                    onGuardianClick = {
                        passcode.value = ""
                        viewModel.beginGuardianEdit()
                        flowName.value = if (uiState.hasPasscode) {
                            // With a passcode, the user must verify it before editing. Without
                            // one, the user sets a new passcode, which then goes through confirm
                            // and the form, and the form submits via enable.
                            YouthModeFlow.VerifyGuardianPasscode.name
                        } else {
                            YouthModeFlow.SetPasscode.name
                        }
                    },
                    onCloseClick = {
                        passcode.value = ""
                        if (uiState.hasPasscode) {
                            // With a passcode the keypad asks for it; without one the mode is
                            // disabled right away with an empty code.
                            flowName.value = YouthModeFlow.ExitPasscode.name
                        } else {
                            viewModel.disable("")
                        }
                    },
                )
            }
        }
    }
}

/**
 * A fixed 48dp bar placed below the status bar, with the back button on the left and an optional
 * centered title.
 */
@Composable
private fun YouthModeTopBar(onBack: () -> Unit, title: String?) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(48.dp)
            .padding(horizontal = 16.dp),
    ) {
        AppBackButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
            tint = YouthModeText,
        )
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = YouthModeText,
                style = AppTheme.typography.body.copy(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp,
                ),
            )
        }
    }
}

/**
 * Static summary of the active mode. The close button sits at the bottom because the weighted
 * spacer fills the full-height column.
 */
@Composable
private fun YouthModeManagementContent(
    guardianEmail: String?,
    onGuardianClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(22.dp))
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(YouthModeIconBackground),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_youth_shield),
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                colorFilter = ColorFilter.tint(YouthModeAccent),
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = "青少年模式已开启",
            color = YouthModeText,
            style = AppTheme.typography.title.copy(
                fontSize = 19.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 23.sp,
            ),
        )
        Spacer(Modifier.height(9.dp))
        Text(
            text = "已为 TA 营造更安全的使用环境",
            color = YouthModeMuted,
            style = AppTheme.typography.body.copy(fontSize = 13.sp, lineHeight = 16.sp),
        )
        Spacer(Modifier.height(40.dp))
        // 232dp fits exactly four 58dp rows: three rule rows and the guardian row.
        YouthModeCard(height = 232.dp) {
            YouthModeRuleMetric("每日使用时长", "40 分钟")
            YouthModeRuleMetric("夜间休息时段", "22:00 - 06:00")
            YouthModeRuleMetric("可对话角色", "3 个学习老师")
            GuardianEmailMetric(guardianEmail = guardianEmail, onClick = onGuardianClick)
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = "以上防沉迷限制由监护人设置,孩子无法自行修改。",
            modifier = Modifier.fillMaxWidth(),
            color = Color(0x6B3C302C),
            style = AppTheme.typography.caption.copy(fontSize = 12.sp, lineHeight = 16.sp),
        )
        // Takes all leftover height and pushes the close button to the bottom edge. This works
        // only because the column fills the screen.
        Spacer(Modifier.weight(1f))
        // A 999dp corner radius is larger than half the 50dp height, so the shape is scaled down
        // to a full pill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .border(1.5.dp, Color(0x293C302C), RoundedCornerShape(999.dp))
                .clickable(onClick = onCloseClick),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "关闭青少年模式",
                color = Color(0xD93C302C),
                style = AppTheme.typography.bodyStrong.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp,
                ),
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}

@Composable
private fun GuardianContactContent(
    email: String,
    isSaving: Boolean,
    isEditing: Boolean,
    onEmailChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Stateless form; the caller owns email and decides what submit does. The column scrolls so
    // the field and button stay reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(42.dp))
        Text(
            text = if (isEditing) "修改监护人联系方式" else "填写监护人联系方式",
            color = YouthModeText,
            style = AppTheme.typography.title.copy(
                fontSize = 21.sp,
                fontWeight = FontWeight.Medium,
            ),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "用于必要的风险提醒。邮件通知不包含聊天原文。",
            color = YouthModeMuted,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body.copy(fontSize = 14.sp, lineHeight = 20.sp),
        )
        Spacer(Modifier.height(34.dp))
        // The field and the button are both disabled while saving, so the email cannot change
        // under an ongoing request.
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSaving,
            label = { Text("监护人邮箱") },
            singleLine = true,
            colors = guardianFieldColors(),
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "邮件仅告知风险类型、发生时间及建议处置方式。",
            modifier = Modifier.fillMaxWidth(),
            color = YouthModeMuted,
            style = AppTheme.typography.caption.copy(fontSize = 12.sp, lineHeight = 17.sp),
        )
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = !isSaving,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = YouthModeAccent,
                contentColor = Color.White,
            ),
        ) {
            // A spinner replaces the label while saving, and the disabled button blocks a second
            // submit.
            if (isSaving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = if (isEditing) "保存" else "完成并开启",
                    style = AppTheme.typography.bodyStrong.copy(
                        fontSize = 15.sp,
                    ),
                )
            }
        }
    }
}

/**
 * Focused states use the accent color; the unfocused border uses a faint tint of the text color.
 */
@Composable
private fun guardianFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    cursorColor = YouthModeAccent,
    focusedBorderColor = YouthModeAccent,
    unfocusedBorderColor = Color(0x243C302C),
    focusedLabelColor = YouthModeAccent,
)

@Composable
private fun YouthModePasscodeContent(
    flow: YouthModeFlow,
    passcode: String,
    isSaving: Boolean,
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // GuardianContact and Management map to empty strings only to keep these when expressions
    // exhaustive; the caller never passes them here.
    val title = when (flow) {
        YouthModeFlow.SetPasscode -> "设置青少年模式密码"
        YouthModeFlow.ConfirmPasscode -> "确认青少年模式密码"
        YouthModeFlow.ExitPasscode -> "输入青少年模式密码"
        YouthModeFlow.VerifyGuardianPasscode -> "验证青少年模式密码"
        YouthModeFlow.GuardianContact, YouthModeFlow.Management -> ""
    }
    val description = when (flow) {
        YouthModeFlow.SetPasscode -> "请设置 4 位数字密码,用于进入和退出青少年模式"
        YouthModeFlow.ConfirmPasscode -> "请再次输入 4 位数字密码"
        YouthModeFlow.ExitPasscode -> "输入 4 位密码以关闭青少年模式"
        YouthModeFlow.VerifyGuardianPasscode -> "验证后才可修改监护人通知邮箱"
        YouthModeFlow.GuardianContact, YouthModeFlow.Management -> ""
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(42.dp))
        Text(
            text = title,
            color = YouthModeText,
            style = AppTheme.typography.title.copy(
                fontSize = 21.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 25.sp,
            ),
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = description,
            modifier = Modifier.width(300.dp),
            color = YouthModeMuted,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body.copy(fontSize = 14.sp, lineHeight = 20.sp),
        )
        Spacer(Modifier.height(64.dp))
        // The number of filled dots equals the number of typed digits.
        PasscodeDots(length = passcode.length)
        Spacer(Modifier.height(108.dp))
        // While saving, the 22dp spinner and its 18dp spacer push the keypad 40dp lower.
        if (isSaving) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = YouthModeAccent,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.height(18.dp))
        }
        YouthModeKeypad(enabled = !isSaving, onDigit = onDigit, onDelete = onDelete)
        Spacer(Modifier.weight(1f))
    }
}

@Composable
private fun PasscodeDots(length: Int) {
    // Four 16dp dots spread across 130dp with SpaceBetween leave three gaps of (130 - 64) / 3 =
    // 22dp. A dot is filled when its index is below length, so 0 fills none and 4 or more fills
    // all.
    Row(
        modifier = Modifier.width(130.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        repeat(4) { index ->
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(if (index < length) YouthModeAccent else Color(0xFFE8E8E8)),
            )
        }
    }
}

@Composable
private fun YouthModeKeypad(enabled: Boolean, onDigit: (String) -> Unit, onDelete: () -> Unit) {
    // In this grid an empty string marks a blank cell and "delete" marks the delete key; every
    // other string is sent to onDigit as the digit.
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("", "0", "delete"),
    )
    // 248dp equals three 64dp keys plus two 28dp gaps, so each row fills the width exactly.
    Column(
        modifier = Modifier.width(248.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.width(248.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                row.forEach { digit ->
                    if (digit.isEmpty()) {
                        // The blank cell has the same 64dp size as a key, which keeps 0 in the
                        // middle column.
                        Spacer(Modifier.size(64.dp))
                    } else if (digit == "delete") {
                        // KeypadButton matches this same glyph to draw the icon and a transparent
                        // background, so the two literals must stay identical.
                        KeypadButton(label = "⌫", enabled = enabled, onClick = onDelete)
                    } else {
                        KeypadButton(label = digit, enabled = enabled, onClick = { onDigit(digit) })
                    }
                }
            }
        }
    }
}

@Composable
private fun KeypadButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    // The label doubles as a marker: the delete glyph gets a transparent circle and an icon, and
    // any other label gets a filled circle with text. When disabled, taps are ignored and the
    // content is muted.
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(
                if (label == "⌫") {
                    Color.Transparent
                } else {
                    YouthModeKeyBackground
                },
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (label == "⌫") {
            Image(
                painter = painterResource(id = R.drawable.ic_youth_keypad_delete),
                contentDescription = "删除",
                modifier = Modifier.size(28.dp),
                colorFilter = ColorFilter.tint(if (enabled) YouthModeText else YouthModeMuted),
            )
        } else {
            Text(
                text = label,
                color = if (enabled) YouthModeText else YouthModeMuted,
                style = AppTheme.typography.title.copy(
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 31.sp,
                ),
            )
        }
    }
}

@Composable
private fun YouthModeCard(
    modifier: Modifier = Modifier,
    height: Dp = 174.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fixed-height rounded panel. The default 174dp fits three 58dp rows; this file passes 232dp
    // for four. Content taller than the height does not scroll.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(height),
        shape = RoundedCornerShape(20.dp),
        color = YouthModePanel,
        shadowElevation = 0.dp,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            content()
        }
    }
}

/** 监护人邮箱条目：未填写显示「去填写」，已填写显示邮箱，点击进入修改。 */
@Composable
private fun GuardianEmailMetric(guardianEmail: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the whole 58dp row, padding included, responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = "监护人通知邮箱",
            color = YouthModeText,
            style = AppTheme.typography.body.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
            ),
        )
        // Pushes the value and the chevron to the right edge.
        Spacer(Modifier.weight(1f))
        // Only null shows the fill-in prompt; an empty string would show a blank value.
        Text(
            text = guardianEmail ?: "去填写",
            color = YouthModeMuted,
            style = AppTheme.typography.bodyStrong.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
            ),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "›",
            color = YouthModeMuted,
            style = AppTheme.typography.title.copy(fontSize = 24.sp, lineHeight = 24.sp),
        )
    }
}

@Composable
private fun YouthModeRuleMetric(label: String, value: String) {
    // Uses the same 58dp height and padding as the guardian row so all card rows line up, but it
    // is not clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = label,
            color = YouthModeText,
            style = AppTheme.typography.body.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp,
            ),
        )
        Spacer(Modifier.weight(1f))
        Text(
            text = value,
            color = YouthModeMuted,
            style = AppTheme.typography.bodyStrong.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 17.sp,
            ),
        )
    }
}

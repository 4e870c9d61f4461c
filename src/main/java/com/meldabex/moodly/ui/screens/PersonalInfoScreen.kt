/*
 * Shows and edits the signed-in user's profile. The user comes from ProfileViewModel, falling back
 * to AuthViewModel's current user until the profile has loaded. Each profile save, avatar upload
 * or phone bind passes the returned user to updateCurrentUser, so both view models agree. Field
 * edits go through one dialog chosen by PersonalInfoDialogType, while phone binding and account
 * deletion have their own. AuthViewModel's events are handled by one collector, and savedMessage
 * is shown once as a toast, then cleared.
 */
package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.RealNameAuthStatus
import com.meldabex.moodly.data.model.UpdateProfileRequest
import com.meldabex.moodly.data.model.User
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.profile.ProfileViewModel

/**
 * Pairs of stored value and display label, in the order the gender options are listed.
 */
private val PersonalInfoGenders = listOf("male" to "男", "female" to "女", "unknown" to "保密")

/**
 * Any value not in the list, an empty one included, shows as 保密, the same label as unknown.
 */
private fun genderLabel(gender: String): String =
    PersonalInfoGenders.firstOrNull { it.first == gender }?.second ?: "保密"

/**
 * Personal info: avatar, nickname, status text, gender, user id (copy), phone binding, real-name
 * entry, logout and account deletion.
 */
@Composable
fun PersonalInfoScreen(
    onBack: () -> Unit,
    onLoginAfterLogout: () -> Unit,
    onRealNameAuthForm: () -> Unit,
    onRealNameAuthStatus: () -> Unit,
    authViewModel: AuthViewModel,
    profileViewModel: ProfileViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by profileViewModel.uiState.collectAsState()
    val currentUser by authViewModel.currentUser.collectAsState()
    // The fetched profile wins; before it arrives, the auth user is shown.
    val user = uiState.user ?: currentUser
    // Set when deletion is confirmed. It disables the delete button and is also handed to the
    // event handler.
    val isDeletingAccount = remember { mutableStateOf(false) }
    // The open edit dialog's type, or null for none; onSaved resets it to null.
    val openDialog = remember { mutableStateOf<PersonalInfoDialogType?>(null) }
    val showPhoneBinding = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // On a successful profile save, the auth user is replaced by the returned user and the edit
    // dialog closes.
    val onSaved: (User) -> Unit = { saved ->
        authViewModel.updateCurrentUser(saved)
        openDialog.value = null
    }
    // A cancelled pick gives null and does nothing; an image readPickedImage cannot read shows a
    // toast instead.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val picked = readPickedImage(context, uri)
        if (picked == null) {
            Toast.makeText(context, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }
        // picked is a triple of bytes, MIME type and file name, in that order.
        val selection = ProfileImageSelection(bytes = picked.first, mimeType = picked.second, fileName = picked.third)
        // updateCurrentUser is the upload's callback, so the new avatar also reaches
        // AuthViewModel.
        profileViewModel.uploadAvatar(selection.fileName, selection.bytes, selection.mimeType, authViewModel::updateCurrentUser)
    }

    // Fetches once per view model instance.
    LaunchedEffect(profileViewModel) { profileViewModel.fetchProfile() }
    LaunchedEffect(authViewModel) {
        // The handler is built once for this collection, with onLoginAfterLogout, context and the
        // deleting flag.
        val handler = ProfileScreensPersonalInfoScreenClosure3x1x1(onLoginAfterLogout, context, isDeletingAccount)
        authViewModel.events.collect { event -> handler(event) }
    }
    // After clearToast sets savedMessage back to null, this effect restarts and stops at the null
    // check, so each message shows once.
    LaunchedEffect(uiState.savedMessage) {
        val message = uiState.savedMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        profileViewModel.clearToast()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(FigmaProfileBackground).verticalScroll(rememberScrollState()),
    ) {
        ProfileSubPageTopBar(title = "个人资料", onBack = onBack)
        // With no user, shows the loading text, else the error, else 未登录.
        if (user == null) {
            Text(
                if (uiState.isLoading) "加载中…" else uiState.error ?: "未登录",
                color = FigmaProfileTextSecondary,
                modifier = Modifier.padding(16.dp),
            )
        } else {
            ProfileCard {
                Column {
                    // The avatar row ignores taps while saving, so no upload starts during a save.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(enabled = !uiState.isSaving) { avatarPicker.launch("image/*") }
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("头像", color = FigmaProfileTextPrimary, fontSize = 15.sp)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            AsyncImage(
                                model = user.avatarUrl.ifBlank { null },
                                contentDescription = "头像",
                                placeholder = painterResource(R.drawable.def_avatar_img),
                                error = painterResource(R.drawable.def_avatar_img),
                                fallback = painterResource(R.drawable.def_avatar_img),
                                modifier = Modifier.size(44.dp).clip(CircleShape),
                            )
                            Text("更换头像", color = FigmaProfileBrandGreen, fontSize = 14.sp)
                        }
                    }
                    ProfileEntryRow("昵称", user.nickname.ifBlank { "未设置" }) { openDialog.value = PersonalInfoDialogType.Nickname }
                    // A null status and a blank one both show 未设置.
                    ProfileEntryRow("状态", user.statusText?.ifBlank { null } ?: "未设置") { openDialog.value = PersonalInfoDialogType.StatusText }
                    ProfileEntryRow("性别", genderLabel(user.gender)) { openDialog.value = PersonalInfoDialogType.Gender }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("用户 ID", color = FigmaProfileTextPrimary, fontSize = 15.sp)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(user.uid, color = FigmaProfileTextSecondary, fontSize = 14.sp)
                            // The copy button is remembered per context and uid and invoked in
                            // place.
                            remember(context, user.uid) { PersonalInfoCopyButton(context, user.uid) }()
                        }
                    }
                }
            }
            ProfileCard {
                Column {
                    // A tap opens binding only when no phone is bound; the row of a bound number
                    // does nothing.
                    ProfileEntryRow("手机号", user.phone.ifBlank { "去绑定" }) {
                        if (user.phone.isBlank()) showPhoneBinding.value = true
                    }
                    // The raw status is mapped once and drives both the row text and the tap: the
                    // form while it still needs submission, otherwise the status page.
                    val realNameStatus = RealNameAuthStatus.from(user.realNameAuthStatus)
                    ProfileEntryRow("实名认证", realNameStatus.profileEntryText) {
                        if (realNameStatus.needsSubmission) onRealNameAuthForm() else onRealNameAuthStatus()
                    }
                }
            }
            // Logout only calls the view model; nothing here navigates.
            TextButton(onClick = { authViewModel.logout() }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text("退出登录", color = FigmaProfileTextPrimary)
            }
            // Disabled from the moment deletion is confirmed.
            TextButton(
                onClick = { showDeleteConfirm.value = true },
                enabled = !isDeletingAccount.value,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            ) {
                Text(if (isDeletingAccount.value) "注销中…" else "注销账号", color = FigmaProfileTextSecondary)
            }
        }
    }

    // Read into a local once, so the null check below can smart-cast it.
    val dialogType = openDialog.value
    // The edit dialog needs a user, so with no user nothing shows even if a type is set.
    if (user != null && dialogType != null) {
        PersonalInfoEditDialog(
            type = dialogType,
            user = user,
            isSaving = uiState.isSaving,
            onDismiss = { openDialog.value = null },
            onSave = { request -> profileViewModel.updateProfile(request, onSaved) },
        )
    }
    // The profile's saving flag serves as the dialog's loading flag.
    if (showPhoneBinding.value) {
        PhoneBindingDialog(
            isLoading = uiState.isSaving,
            onSendCode = profileViewModel::sendPhoneBindingCode,
            onDismiss = { showPhoneBinding.value = false },
            onConfirm = { phone, code ->
                profileViewModel.bindPhone(phone, code) { bound ->
                    authViewModel.updateCurrentUser(bound)
                    // Closed only from the success callback, after the auth user has been updated.
                    showPhoneBinding.value = false
                }
            },
        )
    }
    // Confirming closes the dialog, marks deletion in progress and asks the view model to delete.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            title = { Text("注销账号") },
            text = { Text("注销后账号的资料和聊天记录将被删除且无法恢复，确定注销吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm.value = false
                    isDeletingAccount.value = true
                    authViewModel.deleteAccount()
                }) { Text("确认注销") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("取消") } },
        )
    }
}

@Composable
private fun PersonalInfoEditDialog(
    type: PersonalInfoDialogType,
    user: User,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onSave: (UpdateProfileRequest) -> Unit,
) {
    // The starting text comes from user and is keyed only on type, so an update to user while the
    // dialog is open does not reset what was typed.
    val text = remember(type) {
        mutableStateOf(
            when (type) {
                PersonalInfoDialogType.Nickname -> user.nickname
                PersonalInfoDialogType.StatusText -> user.statusText.orEmpty()
                PersonalInfoDialogType.Gender -> user.gender
            },
        )
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                when (type) {
                    PersonalInfoDialogType.Nickname -> "修改昵称"
                    PersonalInfoDialogType.StatusText -> "修改状态"
                    PersonalInfoDialogType.Gender -> "选择性别"
                },
            )
        },
        text = {
            if (type == PersonalInfoDialogType.Gender) {
                // Gender shares the same text state, holding the stored value such as "female"
                // rather than its label.
                GenderOptions(text)
            } else {
                // Input is cut, not rejected: a nickname to 20 characters, a status to 40, so
                // pasting 25 characters into the nickname keeps the first 20.
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it.take(if (type == PersonalInfoDialogType.Nickname) 20 else 40) },
                    singleLine = true,
                    label = { Text(if (type == PersonalInfoDialogType.Nickname) "昵称" else "状态") },
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isSaving && (type != PersonalInfoDialogType.Nickname || text.value.isNotBlank()),
                onClick = {
                    val value = text.value.trim()
                    onSave(
                        when (type) {
                            // The value is trimmed and only the edited field is set in the
                            // request. A nickname must be non-blank to enable saving, while a
                            // status may be saved empty.
                            PersonalInfoDialogType.Nickname -> UpdateProfileRequest(nickname = value)
                            PersonalInfoDialogType.StatusText -> UpdateProfileRequest(statusText = value)
                            PersonalInfoDialogType.Gender -> UpdateProfileRequest(gender = value)
                        },
                    )
                },
            ) { Text(if (isSaving) "保存中…" else "保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

@Composable
private fun GenderOptions(selected: MutableState<String>) {
    Column {
        // Both the row and its radio button write the stored value into the shared state.
        PersonalInfoGenders.forEach { (value, label) ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { selected.value = value },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = selected.value == value, onClick = { selected.value = value })
                Text(label, color = FigmaProfileTextPrimary)
            }
        }
    }
}

@Composable
private fun PhoneBindingDialog(
    isLoading: Boolean,
    onSendCode: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    // Both fields start empty each time the dialog opens, since it leaves composition when closed.
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.background(FigmaProfileCard, RoundedCornerShape(16.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("绑定手机号", color = FigmaProfileTextPrimary, fontSize = 17.sp)
            // Non-digits are dropped, then the rest is cut to 11, so a pasted number with dashes
            // keeps its first 11 digits.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it.filter(Char::isDigit).take(11) },
                singleLine = true,
                label = { Text("手机号") },
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The code keeps digits only, at most 6.
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it.filter(Char::isDigit).take(6) },
                    singleLine = true,
                    label = { Text("验证码") },
                    modifier = Modifier.weight(1f),
                )
                // Send is enabled only at exactly 11 digits; no other format check is made here.
                TextButton(
                    onClick = { onSendCode(phone.value) },
                    enabled = !isLoading && phone.value.length == 11,
                ) { Text("获取验证码") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The buttons get the current values, and confirm reads phone and code again at
                // tap time.
                val buttons = PhoneBindingButtons(
                    isLoading = isLoading,
                    onDismiss = onDismiss,
                    phone = phone.value,
                    code = code.value,
                    onConfirm = { onConfirm(phone.value, code.value) },
                )
                // Called with the enclosing RowScope.
                buttons(this)
            }
        }
    }
}

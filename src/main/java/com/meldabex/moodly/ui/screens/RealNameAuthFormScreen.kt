package com.meldabex.moodly.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.profile.ProfileViewModel

private val IdCardNumberPattern = Regex("^\\d{17}[\\dX]$")

/**
 * The real-name form: name and ID card number, submitted through [profileViewModel]; the user it
 * returns becomes the shared current user before [onSubmitted] opens the status page.
 * [forced] is the route's flag: when true the prompt that opened the form could not be closed, so
 * the form has no back control and the system back does not leave it.
 */
@Composable
fun RealNameAuthFormScreen(
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
    viewModel: AuthViewModel,
    forced: Boolean = false,
    profileViewModel: ProfileViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by profileViewModel.uiState.collectAsState()
    val realName = remember { mutableStateOf("") }
    val idCardNumber = remember { mutableStateOf("") }

    BackHandler(enabled = forced) {
        Toast.makeText(context, "请先完成实名认证", Toast.LENGTH_SHORT).show()
    }
    LaunchedEffect(uiState.savedMessage) {
        val message = uiState.savedMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        profileViewModel.clearToast()
    }

    Column(modifier = Modifier.fillMaxSize().background(FigmaProfileBackground)) {
        if (forced) {
            Text(
                "实名认证",
                color = FigmaProfileTextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(16.dp),
            )
        } else {
            ProfileSubPageTopBar(title = "实名认证", onBack = onBack)
        }
        ProfileCard {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("根据相关规定，使用本服务前需完成实名认证，信息仅用于身份核验。", color = FigmaProfileTextSecondary, fontSize = 13.sp)
                OutlinedTextField(
                    value = realName.value,
                    onValueChange = { realName.value = it.take(30) },
                    singleLine = true,
                    label = { Text("真实姓名") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = idCardNumber.value,
                    onValueChange = { idCardNumber.value = it.filter { c -> c.isLetterOrDigit() }.uppercase().take(18) },
                    singleLine = true,
                    label = { Text("身份证号") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        Button(
            onClick = {
                val name = realName.value.trim()
                val number = idCardNumber.value.trim()
                when {
                    name.isEmpty() -> Toast.makeText(context, "请输入真实姓名", Toast.LENGTH_SHORT).show()
                    !IdCardNumberPattern.matches(number) -> Toast.makeText(context, "请输入正确的身份证号", Toast.LENGTH_SHORT).show()
                    else -> profileViewModel.submitRealNameAuth(name, number) { user ->
                        viewModel.updateCurrentUser(user)
                        onSubmitted()
                    }
                }
            },
            enabled = !uiState.isSaving,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Text(if (uiState.isSaving) "提交中…" else "提交认证")
        }
    }
}

/*
 * Provides the shared look of the profile pages: colours, a top bar, a card container, entry rows
 * and a selectable chip, which ProfileScreen also composes from. readPickedImage turns a content
 * URI from the system picker into bytes, a MIME type and a file name for the feedback page. The
 * about page shows the icon, name, version and two legal links. The feedback page keeps type,
 * text, contact and screenshot in remembered state, validates the text, submits through
 * FeedbackViewModel, and reacts to its submitted and error flags with toasts and, on success,
 * navigation back.
 */
package com.meldabex.moodly.ui.screens

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.R
import com.meldabex.moodly.ui.profile.FeedbackViewModel

internal val FigmaProfileTextPrimary = Color(0xFF3C302C)
/**
 * This has the same RGB as the primary text colour with a lower alpha in the ARGB value, so it
 * reads as a faded primary.
 */
internal val FigmaProfileTextSecondary = Color(0x993C302C)
internal val FigmaProfileBrandGreen = Color(0xFF1FB87A)
internal val FigmaProfileBackground = Color(0xFFF7F5F4)
internal val FigmaProfileCard = Color.White

/** Back button and title shared by the profile sub-pages. */
@Composable
internal fun ProfileSubPageTopBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onBack) { Text("返回", color = FigmaProfileTextPrimary) }
        Text(
            title,
            color = FigmaProfileTextPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** A white rounded card holding one group of rows. */
@Composable
internal fun ProfileCard(content: @Composable () -> Unit) {
    // Padding comes before background, so the 16/6 dp outer margin stays transparent and only the
    // inset area is painted white with rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .background(FigmaProfileCard, RoundedCornerShape(14.dp)),
    ) { content() }
}

/** One tappable row: a label on the left, an optional value on the right. */
@Composable
internal fun ProfileEntryRow(label: String, value: String? = null, onClick: () -> Unit) {
    // Because clickable comes before padding, the whole row including its padding is the touch
    // target, and SpaceBetween pushes the value to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = FigmaProfileTextPrimary, fontSize = 15.sp)
        // A null value draws nothing, while an empty string still adds an empty Text.
        if (value != null) Text(value, color = FigmaProfileTextSecondary, fontSize = 14.sp)
    }
}

@Composable
internal fun FeedbackTypeChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When selected, the chip gets a light green tint and a green border. When not selected, it
    // takes the page background and a transparent 1 dp border.
    Box(
        modifier = modifier
            .height(38.dp)
            .background(if (selected) FigmaProfileBrandGreen.copy(alpha = 0.12f) else FigmaProfileBackground, RoundedCornerShape(10.dp))
            .border(1.dp, if (selected) FigmaProfileBrandGreen else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (selected) FigmaProfileBrandGreen else FigmaProfileTextPrimary, fontSize = 14.sp)
    }
}

/** Reads a picked image into memory with its type and display name; null when it cannot be read. */
internal fun readPickedImage(context: Context, uri: Uri): Triple<ByteArray, String, String>? {
    val resolver = context.contentResolver
    // An exception while opening or reading gives null, as does a null stream. An empty file is
    // also treated as unreadable.
    val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    if (bytes == null || bytes.isEmpty()) return null
    // An unknown type defaults to image/jpeg, so the generated extension is then jpg.
    val mimeType = resolver.getType(uri) ?: "image/jpeg"
    // A thrown query or an empty cursor gives null, and the file name is then generated.
    val displayName = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull()
    // Generated names use the current millis and the MIME subtype, so image/png gives
    // image_<millis>.png. A type without a slash falls back to the jpg extension.
    val fileName = displayName?.takeIf { it.isNotBlank() }
        ?: "image_${System.currentTimeMillis()}.${mimeType.substringAfter('/', "jpg")}"
    return Triple(bytes, mimeType, fileName)
}

@Composable
fun AboutUsScreen(
    onBack: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onUserAgreement: () -> Unit,
) {
    // This page is static, and only back and the two link rows produce actions.
    Column(modifier = Modifier.fillMaxSize().background(FigmaProfileBackground)) {
        ProfileSubPageTopBar(title = "关于我们", onBack = onBack)
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Image(
                painter = painterResource(R.drawable.about_us_icon),
                contentDescription = "Moodly",
                modifier = Modifier.size(72.dp),
            )
            Text("Moodly", color = FigmaProfileTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Text("版本 $ABOUT_US_APP_VERSION", color = FigmaProfileTextSecondary, fontSize = 14.sp)
        }
        ProfileCard {
            Column {
                ProfileEntryRow(label = "隐私政策", onClick = onPrivacyPolicy)
                ProfileEntryRow(label = "用户协议", onClick = onUserAgreement)
            }
        }
    }
}

/** The version the app reports to its server, as elsewhere in the app. */
private const val ABOUT_US_APP_VERSION = "1.2.5"

/**
 * The first label is the initial selection, so reordering this list changes the default feedback
 * type.
 */
private val ReportCenterFeedbackTypes = listOf("功能建议", "问题反馈", "内容举报", "账号问题", "其他")

@Composable
fun ReportCenterScreen(
    onBack: () -> Unit,
    viewModel: FeedbackViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The form fields use plain remember, so they survive recomposition but not leaving the page
    // or a configuration change.
    val selectedType = remember { mutableStateOf(ReportCenterFeedbackTypes.first()) }
    val content = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    val screenshot = remember { mutableStateOf<FeedbackImageSelection?>(null) }
    // The key is the state holder, not its value, so this is built once and the content reads the
    // current selection through the holder.
    val typeContent = remember(selectedType) { ReportCenterFeedbackContent(ReportCenterFeedbackTypes, selectedType) }
    // A cancelled pick delivers null and changes nothing. An unreadable image shows a toast and
    // keeps any previously chosen screenshot.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val picked = readPickedImage(context, uri)
            if (picked == null) {
                Toast.makeText(context, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show()
            } else {
                screenshot.value = FeedbackImageSelection(bytes = picked.first, mimeType = picked.second, fileName = picked.third)
            }
        }
    }

    // On a true flag, the thanks toast is shown and consumeSubmitted is called before onBack
    // leaves the page.
    LaunchedEffect(uiState.isSubmitted) {
        if (uiState.isSubmitted) {
            Toast.makeText(context, "感谢你的反馈", Toast.LENGTH_SHORT).show()
            viewModel.consumeSubmitted()
            onBack()
        }
    }
    // Each non-null error is shown once as a toast and then handed back through consumeError.
    LaunchedEffect(uiState.errorMessage) {
        val message = uiState.errorMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.consumeError()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(FigmaProfileBackground).verticalScroll(rememberScrollState()),
    ) {
        ProfileSubPageTopBar(title = "反馈与举报", onBack = onBack)
        ProfileCard { typeContent() }
        ProfileCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Input is cut to its first 500 characters on every change, so pasting 600
                // characters keeps the first 500.
                OutlinedTextField(
                    value = content.value,
                    onValueChange = { content.value = it.take(500) },
                    label = { Text("反馈内容") },
                    minLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Contact is kept exactly as typed, with no length cap or trimming, and is
                // submitted that way.
                OutlinedTextField(
                    value = contact.value,
                    onValueChange = { contact.value = it },
                    label = { Text("联系方式（选填）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        ProfileCard {
            // Picking and removing are both disabled while a submission is in flight.
            FeedbackScreenshotCard(
                screenshot = screenshot.value,
                isSubmitting = uiState.isSubmitting,
                onPick = { picker.launch("image/*") },
                onRemove = { screenshot.value = null },
            )
        }
        // The trimmed text must be non-empty, so input made only of whitespace just shows a toast.
        // The submission sends the trimmed text, the untrimmed contact and an attachment, which is
        // null when no screenshot was chosen.
        Button(
            onClick = {
                val text = content.value.trim()
                if (text.isEmpty()) {
                    Toast.makeText(context, "请填写反馈内容", Toast.LENGTH_SHORT).show()
                } else {
                    viewModel.submit(selectedType.value, text, contact.value, screenshot.value?.toAttachment())
                }
            },
            enabled = !uiState.isSubmitting,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Text(if (uiState.isSubmitting) "提交中…" else "提交反馈")
        }
    }
}

@Composable
private fun FeedbackScreenshotCard(
    screenshot: FeedbackImageSelection?,
    isSubmitting: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The chosen file's name replaces the placeholder label. An add button shows when nothing
        // is chosen, and a remove button otherwise.
        Text(
            screenshot?.fileName ?: "截图（选填）",
            color = FigmaProfileTextPrimary,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
        )
        if (screenshot == null) {
            TextButton(onClick = onPick, enabled = !isSubmitting) { Text("添加截图", color = FigmaProfileBrandGreen) }
        } else {
            // The remove label is remembered per submitting state and invoked with the button's
            // RowScope as its argument.
            val removeLabel = remember(isSubmitting) { ProfileScreensFeedbackScreenshotCardClosure1x1x2x3(isSubmitting) }
            TextButton(onClick = onRemove, enabled = !isSubmitting) { removeLabel(this) }
        }
    }
}

/*
 * Shows the share card for one role and lets the user copy its code or turn the card into an
 * image. CharacterShareViewModel loads the role and card for roleId. On each layout pass, the
 * card's window bounds are recorded in cardBounds. The share button reads those bounds to copy
 * that window area into a bitmap with PixelCopy, then writes it to MediaStore and opens a share
 * chooser. The copy and share buttons appear only once a card has loaded.
 */
package com.meldabex.moodly.ui.screens

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.Window
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The share card of a role: avatar, name, the QR code and the redemption code another user types
 * into the role list. The code can be copied and the card saved as an image and shared.
 */
@Composable
fun CharacterShareScreen(
    roleId: String,
    onBack: () -> Unit,
    viewModel: CharacterShareViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Window-space pixel rect of the white card, refreshed on every layout pass; it stays null
    // until the card has been laid out once, so sharing fails before then.
    var cardBounds by remember { mutableStateOf<Rect?>(null) }

    // Reloads whenever roleId changes; a recomposition with the same id does not reload.
    LaunchedEffect(roleId) { viewModel.load(roleId) }

    Column(Modifier.fillMaxSize().background(Color(0xFFF6F6F8)).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("返回", modifier = Modifier.clickable(onClick = onBack))
            Spacer(Modifier.weight(1f))
            Text("分享角色", fontSize = 17.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.weight(1f))
        }
        val role = state.role
        val card = state.shareCard
        // The spinner, the error and the card can all show at once, as each reads its own field.
        if (state.isLoading) {
            CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
        }
        state.errorMessage?.let { Text(it, modifier = Modifier.padding(16.dp), color = Color(0xFFE5484D)) }
        if (role != null) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates ->
                        val b = coordinates.boundsInWindow()
                        cardBounds = Rect(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt())
                    }
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AsyncImage(
                    model = role.avatarUrl.ifBlank { null },
                    contentDescription = role.name,
                    modifier = Modifier.size(72.dp).clip(CircleShape).background(role.avatarColor),
                    contentScale = ContentScale.Crop,
                )
                Text(role.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                if (role.cardDescription.isNotBlank()) Text(role.cardDescription, color = Color.Gray, fontSize = 13.sp)
                if (card != null) {
                    // The QR image is skipped when its URL is blank, but the code text is always
                    // shown with the card.
                    if (card.qrCodeUrl.isNotBlank()) {
                        AsyncImage(model = card.qrCodeUrl, contentDescription = "二维码", modifier = Modifier.size(160.dp))
                    }
                    Text("角色码：${card.redemptionCode}", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Text("在「角色」页输入角色码即可和 TA 聊天", color = Color.Gray, fontSize = 12.sp)
                }
            }
        }
        if (card != null) {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { copyRedemptionCode(context, card.redemptionCode) }, modifier = Modifier.fillMaxWidth()) { Text("复制角色码") }
                OutlinedButton(
                    onClick = {
                        val window = context.findActivity()?.window
                        val bounds = cardBounds
                        scope.launch {
                            // A zero-size rect is skipped because a bitmap cannot be created with
                            // zero width or height.
                            val bitmap = if (window != null && bounds != null && !bounds.isEmpty) captureShareCardBitmap(window, bounds) else null
                            if (bitmap == null) {
                                Toast.makeText(context, "分享卡片生成失败", Toast.LENGTH_SHORT).show()
                            } else {
                                // If no role was loaded, the share text is empty.
                                shareCardImage(context, bitmap, role?.name.orEmpty())
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("保存并分享卡片") }
            }
        }
    }
}

/** Copies the share card's window area into a bitmap; null when the copy fails. */
internal suspend fun captureShareCardBitmap(window: Window, bounds: Rect): Bitmap? =
    suspendCancellableCoroutine { continuation ->
        val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        runCatching {
            // The listener object passed here receives the copy result and the bitmap, on the main
            // looper's handler. If the request throws instead, the coroutine resumes with null,
            // and only while still active, so a cancelled capture is not resumed.
            PixelCopy.request(window, bounds, bitmap, RoleListScreenCaptureShareCardBitmapClosure2x1x1(continuation, bitmap), Handler(Looper.getMainLooper()))
        }.onFailure { if (continuation.isActive) continuation.resumeWith(Result.success(null)) }
    }

private fun copyRedemptionCode(context: Context, code: String) {
    // Without a clipboard service it returns quietly and shows no toast.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("角色码", code))
    Toast.makeText(context, "角色码已复制", Toast.LENGTH_SHORT).show()
}

/** Saves the card into the pictures collection and offers it to other apps. */
private fun shareCardImage(context: Context, bitmap: Bitmap, roleName: String) {
    val values = ContentValues().apply {
        // The millisecond timestamp keeps saved file names apart, as in moodly_share_<millis>.png.
        put(MediaStore.Images.Media.DISPLAY_NAME, "moodly_share_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    val resolver = context.contentResolver
    // A failed insert gives null, which counts as not written below.
    val uri = runCatching { resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }.getOrNull()
    val written = uri != null && runCatching {
        // True only if the stream opened and compress reported success; use closes the stream
        // either way, and a throw counts as false.
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
    }.getOrDefault(false)
    if (!written) {
        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
        return
    }
    Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
    // The same content URI is shared, with the role name as text; the read grant lets the
    // receiving app open it.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, roleName)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK lets a non-activity context start the chooser. A failure to start is swallowed
    // after the save toast has already shown.
    runCatching { context.startActivity(Intent.createChooser(send, "分享角色").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/**
 * Same unwrapping as in the wallet screen: the first Activity in the ContextWrapper chain, or
 * null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

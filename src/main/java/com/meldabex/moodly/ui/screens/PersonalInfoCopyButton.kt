/*
 * Renders a text button that copies the user ID to the system clipboard and then shows a short
 * confirmation toast. The class is itself a composable lambda, so an instance can fill any
 * `@Composable () -> Unit` slot.
 */
package com.meldabex.moodly.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class PersonalInfoCopyButton(
    private val context: Context,
    private val userId: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    // The click lambda is remembered per context and userId, so it keeps one instance until either
    // changes.
    TextButton(
        onClick = remember(context, userId) {
            {
                // If the service is not a ClipboardManager, the copy is skipped but the toast
                // still appears.
                val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                manager?.setPrimaryClip(ClipData.newPlainText("用户 ID", userId))
                Toast.makeText(context, "用户 ID 已复制", Toast.LENGTH_SHORT).show()
            }
        }
    ) { 
        Text(
            "复制",
            color = FigmaProfileBrandGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif,
            lineHeight = 19.sp
        ) 
    }
    }
}

/*
 * Renders the privacy-consent dialog body as composable content: a title, a paragraph whose two
 * bracketed link spans carry string annotations, and two full-width buttons. A tap on the
 * paragraph is traced back to a link by looking up annotations at the tapped character offset.
 * Each link or button calls one of the four callbacks from the caller, and the class keeps no
 * state of its own.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTheme

internal class SplashScreenPrivacyConsentDialogClosure2x1(
    private val onOpenUserAgreement: () -> Unit,
    private val onOpenPrivacyPolicy: () -> Unit,
    private val onAgree: () -> Unit,
    private val onDisagree: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Color(0xE6000000) is ARGB black with alpha 0xE6, about 90% opacity; the body text
            // below uses alpha 0x85, about 52%.
            Text(
                text = "隐私政策与用户协议",
                style = AppTheme.typography.title.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                color = Color(0xE6000000),
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Rebuilt on every recomposition; the click handler reads annotations from this same
            // instance, so the tags pushed here must match the tags queried there.
            val agreementText = buildAnnotatedString {
                withStyle(SpanStyle(color = Color(0x85000000), fontSize = 14.sp)) {
                    append("欢迎使用 Moodly！在您使用我们的服务前，请仔细阅读并了解")
                }
                // The annotation covers only the characters appended before the matching pop, so
                // the tap target is the bracketed link text and not the surrounding sentence.
                pushStringAnnotation("user_agreement", "user_agreement")
                withStyle(SpanStyle(color = AppTheme.colors.primary, fontSize = 14.sp)) {
                    append("《用户协议》")
                }
                pop()
                withStyle(SpanStyle(color = Color(0x85000000), fontSize = 14.sp)) {
                    append("和")
                }
                // Pushed only after the previous pop, so the two tagged ranges never overlap and a
                // tap inside one link matches only that link's tag.
                pushStringAnnotation("privacy_policy", "privacy_policy")
                withStyle(SpanStyle(color = AppTheme.colors.primary, fontSize = 14.sp)) {
                    append("《隐私协议》")
                }
                pop()
                withStyle(SpanStyle(color = Color(0x85000000), fontSize = 14.sp)) {
                    append("。我们将严格按照上述政策为您提供服务并保护您的个人信息。")
                }
            }
            // The two lookups run one after the other with no else; a tap on plain text matches
            // neither tag, firstOrNull returns null and no callback fires.
            ClickableText(
                text = agreementText,
                style = AppTheme.typography.body.copy(fontSize = 14.sp, lineHeight = 22.sp),
                // Opens whichever policy link carries an annotation at the tapped offset.
                onClick = { offset: Int ->
                    agreementText.getStringAnnotations(
                        tag = "user_agreement",
                        start = offset,
                        end = offset,
                    ).firstOrNull()?.let { _ ->
                        onOpenUserAgreement()
                    }
                    agreementText.getStringAnnotations(
                        tag = "privacy_policy",
                        start = offset,
                        end = offset,
                    ).firstOrNull()?.let { _ ->
                        onOpenPrivacyPolicy()
                    }
                },
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The background is applied after fillMaxWidth and height, so it paints the full
            // 44dp-tall row; a 22dp corner radius is half of 44dp, which gives fully rounded ends.
            TextButton(
                onClick = onAgree,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(
                        color = AppTheme.colors.primary,
                        shape = RoundedCornerShape(22.dp),
                    ),
            ) {
                Text(text = "同意", style = AppTheme.typography.body)
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Has no background, so the decline action shows as plain text beneath the filled
            // agree button.
            TextButton(
                onClick = onDisagree,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
            ) {
                Text(text = "不同意", style = AppTheme.typography.body)
            }
        }
    }
}

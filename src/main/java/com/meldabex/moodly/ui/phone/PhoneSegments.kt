/*
 * Turns a list of styled text segments into one annotated string and shows it in a Compose Text.
 * Each segment's style key picks a span style built from PhoneSegmentStyles, with the caller's
 * default color as fallback; PhoneSegmentsText builds the string and passes it to Text along with
 * its layout options.
 */
package com.meldabex.moodly.ui.phone

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import com.meldabex.moodly.data.model.PhoneSegment

/**
 * 把 PhoneSegment 列表渲染为 AnnotatedString。
 *
 * style 约定：null=defaultColor / accent=红 / hl=defaultColor 字色 + 淡粉背景 /
 * dim=灰；其它取 defaultColor
 */
fun List<PhoneSegment>.toAnnotatedString(defaultColor: Color): AnnotatedString =
    buildAnnotatedString {
        // Segments are joined in list order with no separators, and an empty list yields an empty
        // string. For example, "Hi " with no style followed by "you" with "hl" gives "Hi you",
        // where only the last three characters get the pink background.
        forEach { seg ->
            val style = when (seg.style) {
                "accent" -> SpanStyle(color = PhoneSegmentStyles.accent)
                "hl"    -> SpanStyle(color = defaultColor, background = PhoneSegmentStyles.hlBackground)
                "dim"   -> SpanStyle(color = PhoneSegmentStyles.dim)
                else    -> SpanStyle(color = defaultColor)
            }
            // withStyle applies the style only for this append, so it does not carry over to the
            // next segment.
            withStyle(style) { append(seg.text) }
        }
    }

/** 便捷组件：直接渲染带样式段的 Text。 */
@Composable
fun PhoneSegmentsText(
    segments: List<PhoneSegment>,
    defaultColor: Color,
    style: TextStyle,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    // Rebuilt on every recomposition, since the result is not remembered.
    val text = segments.toAnnotatedString(defaultColor)
    Text(
        text = text,
        style = style,
        modifier = modifier,
        maxLines = maxLines,
        overflow = overflow,
        inlineContent = inlineContent,
    )
}

/*
 * Shows a paywall screen that previews chat access with a role. A mock layout is designed at
 * 402x874 dp and scaled evenly to fit the screen. An unscaled back button is overlaid at the top,
 * and a subscription button is pinned to the bottom. The public composable resolves the role name
 * and starts paywall prefetching on its view model. It then passes the name and avatar URL through
 * the canvas into a list card and a chat card, both built from small private composables. System
 * back and the on-screen back button both call onBack; the bottom button calls onOpenSubscription.
 */
package com.meldabex.moodly.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.meldabex.moodly.ui.components.AppBackButton
import com.meldabex.moodly.ui.components.AppRoleAvatar
import com.meldabex.moodly.ui.components.figmaSoftShadow
import com.meldabex.moodly.ui.components.noRippleClickable
import com.meldabex.moodly.ui.membership.MembershipPreloadViewModel
import com.meldabex.moodly.ui.theme.AppTheme

/**
 * Palette shared across this screen. Background fills the outer box, the canvas and the bottom
 * button strip alike, so the strip blends into the canvas it covers. Accent colours both the
 * highlighted title words and every unread dot.
 */
private val WeChatAccessBackground = Color(0xFFF5F5F5)
private val WeChatAccessTitle = Color(0xFF342723)
private val WeChatAccessAccent = Color(0xFFFF4F58)
private val WeChatAccessMuted = Color(0xFF9A9693)
/**
 * Start and End are the two stops of the button's vertical gradient. End is also reused at 28%
 * alpha as the button's shadow colour.
 */
private val WeChatAccessPrimaryStart = Color(0xFFF39D9E)
private val WeChatAccessPrimaryEnd = Color(0xFFFF5354)

/**
 * Callers supply the role's name and avatar URL plus the two navigation callbacks. The view model
 * defaults to a Hilt-provided instance, so a caller can pass its own instead.
 */
@Composable
fun WeChatAccessMembershipScreen(
    roleName: String,
    roleAvatarUrl: String,
    onBack: () -> Unit,
    onOpenSubscription: () -> Unit,
    modifier: Modifier = Modifier,
    model: MembershipPreloadViewModel = hiltViewModel(),
) {
    // A blank or whitespace-only name falls back to a fixed literal. Because the remember is keyed
    // on roleName, the fallback is recomputed only when the argument changes.
    val resolvedRoleName = remember(roleName) { roleName.ifBlank { "哥哥" } }

    // While this screen is in composition, the system back gesture goes to the same callback as
    // the on-screen back button.
    BackHandler(onBack = onBack)
    // Runs once when the screen enters composition, and again only if a different model instance
    // is passed. Its coroutine is cancelled when the screen leaves.
    LaunchedEffect(model) {
        model.prefetchPaywall()
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(WeChatAccessBackground),
    ) {
        // Fit the fixed 402x874 design canvas into the available space.
        val scale = minOf(maxWidth / 402.dp, maxHeight / 874.dp)

        // Worked example: on a 360x800 dp area, 360/402 ≈ 0.896 and 800/874 ≈ 0.915, so scale is
        // 0.896. This box then reserves about 360x783 dp, and the background fills the bands above
        // and below. Taking the smaller ratio keeps the whole canvas visible in both directions.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .requiredSize(width = 402.dp * scale, height = 874.dp * scale),
            contentAlignment = Alignment.Center,
        ) {
            // The canvas is laid out at its full design size and only its drawing is scaled,
            // around its centre by default. requiredSize ignores the smaller parent constraints,
            // and the parent's centred alignment lines its centre up with the reserved box. The
            // scaled picture therefore lands inside that box, and all offsets below keep their
            // design dp values.
            WeChatAccessFigmaCanvas(
                roleName = resolvedRoleName,
                roleAvatarUrl = roleAvatarUrl,
                modifier = Modifier
                    .requiredSize(width = 402.dp, height = 874.dp)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                    },
            )
        }

        // Declared after the canvas, so it draws on top. It is not scaled, so the back button
        // keeps its normal size and sits below the status bar via statusBarsPadding.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .statusBarsPadding()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            AppBackButton(
                onClick = onBack,
                tint = WeChatAccessTitle,
            )
            // The weighted spacer takes the free width and pushes the fixed 44 dp spacer to the
            // far right. The back button is the only visible item in this row.
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(44.dp))
        }

        // Pinned to the bottom over the canvas and painted with the screen background, so the
        // canvas behind the button is covered rather than showing through. It sits outside the
        // scaling, so the button keeps its 64 dp height on every screen size.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(WeChatAccessBackground)
                .padding(horizontal = 26.dp)
                .padding(bottom = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            WeChatAccessPrimaryButton(
                onClick = onOpenSubscription,
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 350.dp)
                    .height(64.dp),
            )
        }
    }
}

/**
 * Every child is placed from the top-left by an explicit offset in canvas dp, and children draw in
 * declaration order. The two blurred glows therefore go first, and the title and cards paint over
 * them. To move an element, change its offset here; no parent spacing is involved.
 */
@Composable
private fun WeChatAccessFigmaCanvas(
    roleName: String,
    roleAvatarUrl: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.background(WeChatAccessBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shifted 40 dp left, this 480 dp glow spans -40 to 440 dp, wider than the 402 dp canvas
        // on both sides. Neither this Box nor the scaling layer clips it. Blur comes before the
        // background in the chain, so the gradient shape itself is softened. On Android versions
        // without render-effect support, the blur modifier has no effect.
        Box(
            modifier = Modifier
                .size(width = 480.dp, height = 360.dp)
                .offset(x = (-40).dp, y = 80.dp)
                .blur(34.dp)
                .background(
                    Brush.verticalGradient(listOf(Color(0xFFFFE7DA).copy(alpha = 0.86f), Color.Transparent)),
                    RoundedCornerShape(180.dp),
                ),
        )
        Box(
            modifier = Modifier
                .size(width = 320.dp, height = 280.dp)
                .offset(x = 40.dp, y = 320.dp)
                .blur(46.dp)
                .background(Color(0xFFFFD8DC).copy(alpha = 0.50f), RoundedCornerShape(160.dp)),
        )

        // Spans the full canvas width, so the centred column centres the text on the 402 dp
        // canvas.
        WeChatAccessTitleBlock(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = 140.dp),
        )

        // At x=47 with width 308, the card ends at 355, leaving the same 47 dp margin on the
        // right. It ends at y=423, 26 dp above the chat card at y=449. That card's 275 dp height
        // ends it at 724.
        WeChatAccessListCard(
            roleName = roleName,
            roleAvatarUrl = roleAvatarUrl,
            modifier = Modifier
                .size(width = 308.dp, height = 167.dp)
                .offset(x = 47.dp, y = 256.dp),
        )

        WeChatAccessChatCard(
            roleName = roleName,
            roleAvatarUrl = roleAvatarUrl,
            modifier = Modifier
                .size(width = 308.dp, height = 275.dp)
                .offset(x = 47.dp, y = 449.dp),
        )
    }
}

/**
 * Two centred lines: a headline built from two differently coloured spans, and a muted subtitle 10
 * dp below. Both copy theme styles and override only size, weight, spacing and line height.
 */
@Composable
private fun WeChatAccessTitleBlock(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // buildAnnotatedString lets one Text carry both colours. The second span is the
        // accent-coloured part.
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = WeChatAccessTitle)) {
                    append("接入微信,")
                }
                withStyle(SpanStyle(color = WeChatAccessAccent)) {
                    append("无限畅聊")
                }
            },
            textAlign = TextAlign.Center,
            style = AppTheme.typography.display.copy(
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.sp,
                lineHeight = 46.sp,
            ),
        )
        Text(
            text = "开通后即可在微信里直接和他聊天",
            modifier = Modifier.padding(top = 10.dp),
            color = WeChatAccessMuted,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.sp,
                lineHeight = 24.sp,
            ),
        )
    }
}

/**
 * Pill-shaped gradient button with a single line of label text. The whole pill is the tap target.
 */
@Composable
private fun WeChatAccessPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The shadow precedes clip, so the clip does not cut it off. Clip
    // precedes background, so the gradient takes the rounded shape. The click handler comes last,
    // so it covers the full pill. A 999 dp radius is clamped to half the height, which gives fully
    // round ends at 64 dp.
    Row(
        modifier = modifier
            .figmaSoftShadow(
                cornerRadius = 999.dp,
                offsetY = 18.dp,
                shadowRadius = 18.dp,
                shadowColor = WeChatAccessPrimaryEnd.copy(alpha = 0.28f),
            )
            .clip(RoundedCornerShape(999.dp))
            .background(
                Brush.verticalGradient(
                    listOf(WeChatAccessPrimaryStart, WeChatAccessPrimaryEnd),
                ),
            )
            .noRippleClickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The middle number uses a larger, semibold span, and the text around it uses the 14 sp
        // body style.
        Text(
            text = buildAnnotatedString {
                append("每天")
                withStyle(SpanStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold)) {
                    append("0.5")
                }
                append("元,无限畅聊")
            },
            color = Color.White,
            style = AppTheme.typography.body.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.sp,
                lineHeight = 22.sp,
            ),
        )
    }
}

/**
 * A 36 dp header, a divider, then two rows that share the remaining height equally through
 * weight(1f). With the 167 dp height passed in, each row gets (167 − 36 − 1 − 1) / 2 = 64.5 dp.
 * Changing the header or divider heights resizes the rows, not the card.
 */
@Composable
private fun WeChatAccessListCard(
    roleName: String,
    roleAvatarUrl: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .figmaSoftShadow(
                cornerRadius = 20.dp,
                offsetY = 14.dp,
                shadowRadius = 13.dp,
                shadowColor = Color(0x1A3C1E1E),
            )
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .border(1.dp, Color.White.copy(alpha = 0.95f), RoundedCornerShape(20.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "微信 (2)",
                color = Color(0xFF1A1A1A),
                style = AppTheme.typography.body.copy(
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 18.sp,
                ),
            )
        }
        // Full-width divider under the header; the one between rows is inset instead.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFE6E6E6)))

        // The name and avatar come from the same arguments as the chat card. The preview and time
        // are literals that repeat the last chat bubble and the chat card's timestamp, so editing
        // one does not update the other.
        WeChatAccessListRow(
            name = roleName,
            preview = "下次见面带给你",
            time = "13:21",
            avatarUrl = roleAvatarUrl,
            showAiTag = true,
            isOfficialAccount = false,
            modifier = Modifier.weight(1f),
        )
        // The 62 dp spacer is wider than a row's 12 dp padding plus its 42 dp avatar, so the line
        // starts to the right of the avatar column.
        Row(verticalAlignment = Alignment.Top) {
            Spacer(modifier = Modifier.width(62.dp))
            Box(modifier = Modifier.weight(1f).height(1.dp).background(Color(0xFFE6E6E6)))
        }
        // The empty avatar URL goes unused, because isOfficialAccount selects the drawn avatar
        // instead.
        WeChatAccessListRow(
            name = "公众号",
            preview = "快讯: 国行Switch今天22:00正式...",
            time = "13:20",
            avatarUrl = "",
            showAiTag = false,
            isOfficialAccount = true,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * A 42 dp avatar slot, a weighted text column and a fixed 38 dp time column. With the 308 dp card,
 * the text column gets 308 − 24 − 42 − 38 = 204 dp, which is 195 dp after its 9 dp start padding.
 */
@Composable
private fun WeChatAccessListRow(
    name: String,
    preview: String,
    time: String,
    avatarUrl: String,
    showAiTag: Boolean,
    isOfficialAccount: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier.size(42.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // isOfficialAccount selects the drawn avatar. Otherwise, a blank URL is turned into
            // null before it reaches AppRoleAvatar.
            if (isOfficialAccount) {
                OfficialAccountAvatar(
                    modifier = Modifier.matchParentSize(),
                )
            } else {
                AppRoleAvatar(
                    imageUrl = avatarUrl.takeIf { it.isNotBlank() },
                    size = 42.dp,
                    shape = RoundedCornerShape(5.dp),
                )
            }
            // Declared after the avatar so it draws on top, and offset 2 dp past the top-right
            // corner. Every row shows it, whatever the flags.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 2.dp, y = (-2).dp)
                    .size(7.dp)
                    .background(WeChatAccessAccent, CircleShape),
            )
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 9.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The name and the preview are each limited to one line with an ellipsis, so long
                // text does not make the row taller.
                Text(
                    text = name,
                    color = Color(0xFF1A1A1A),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.body.copy(
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                    ),
                )
                if (showAiTag) {
                    Text(
                        text = "AI",
                        modifier = Modifier
                            .width(20.dp)
                            .height(13.dp)
                            .background(Color(0xFFECECEC), RoundedCornerShape(3.dp)),
                        color = Color(0xFF888888),
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.caption.copy(
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 12.sp,
                        ),
                    )
                }
            }
            Text(
                text = preview,
                color = Color(0xFF8A8A8A),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.caption.copy(
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                ),
            )
        }

        Text(
            text = time,
            modifier = Modifier.width(38.dp),
            color = Color(0xFFA8A8A8),
            textAlign = TextAlign.End,
            style = AppTheme.typography.caption.copy(
                fontSize = 10.sp,
                lineHeight = 14.sp,
            ),
        )
    }
}

/**
 * A 41 dp header holds a left group (back glyph and badge) and a centred name with AI tag. Below
 * come a divider, a timestamp, one right-aligned outgoing bubble, and the role's avatar beside
 * four incoming bubbles. The card's height is fixed at 275 dp and it is clipped to its rounded
 * shape. Content that grows past that height, such as bubbles enlarged by a high font scale, is
 * cut off at the bottom.
 */
@Composable
private fun WeChatAccessChatCard(
    roleName: String,
    roleAvatarUrl: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .figmaSoftShadow(
                cornerRadius = 20.dp,
                offsetY = 14.dp,
                shadowRadius = 13.dp,
                shadowColor = Color(0x1A3C1E1E),
            )
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xFFEDEDED))
            .border(1.dp, Color.White.copy(alpha = 0.95f), RoundedCornerShape(20.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(41.dp)
                .background(Color(0xFFF4F4F4)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The two header rows are aligned separately within the same Box, so the name stays
            // centred on the card whatever the left group's width.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Text(
                    text = "‹",
                    color = Color(0xFF1A1A1A),
                    fontSize = 28.sp,
                    lineHeight = 28.sp,
                )
                // A fixed 16 dp circle whose 16 sp line height fills it, keeping the single digit
                // roughly centred vertically.
                Text(
                    text = "2",
                    modifier = Modifier
                        .size(16.dp)
                        .background(Color(0xFFD8D8D8), CircleShape),
                    color = Color(0xFF1A1A1A),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption.copy(
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 16.sp,
                    ),
                )
            }
            Row(
                modifier = Modifier.align(Alignment.Center),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = roleName,
                    color = Color(0xFF1A1A1A),
                    style = AppTheme.typography.body.copy(
                        fontSize = 14.4.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 20.sp,
                    ),
                )
                Text(
                    text = "AI",
                    modifier = Modifier
                        .width(20.dp)
                        .height(13.dp)
                        .background(Color(0xFFECECEC), RoundedCornerShape(3.dp)),
                    color = Color(0xFF888888),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.caption.copy(
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 12.sp,
                    ),
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFE2E2E2)))

        Text(
            text = "13:21",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            color = Color(0xFFA8A8A8),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.caption.copy(
                fontSize = 10.sp,
                lineHeight = 14.sp,
            ),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Arrangement.End pushes the bubble to the right. Its text includes the role name, so
            // a long name is ellipsised by the bubble's one-line limit.
            ChatPreviewBubble(
                text = "${roleName}在干嘛",
                bubbleColor = Color(0xFF95EC69),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The 4 dp top padding starts the small avatar slightly lower than the bubble column
            // beside it.
            AppRoleAvatar(
                imageUrl = roleAvatarUrl.takeIf { it.isNotBlank() },
                size = 27.dp,
                shape = RoundedCornerShape(4.5.dp),
                modifier = Modifier.padding(top = 4.dp),
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Four fixed incoming messages, spaced 6 dp apart. Each bubble is at least 31 dp
                // tall, so together they take at least 4 × 31 + 3 × 6 = 142 dp.
                listOf(
                    "刚和法务部通完电话",
                    "你上次放在我车上的口红找到了",
                    "在副驾驶座位底下",
                    "下次见面带给你",
                ).forEach { text ->
                    ChatPreviewBubble(text = text, bubbleColor = Color.White)
                }
            }
        }
    }
}

/**
 * Single-line message bubble that sizes to its text. The padding comes after the background, so it
 * falls inside the coloured area. At default font scale, 12 dp of vertical padding plus the 18 sp
 * line height gives 30 dp, so the 31 dp minimum sets the height.
 */
@Composable
private fun ChatPreviewBubble(
    text: String,
    bubbleColor: Color,
) {
    Text(
        text = text,
        modifier = Modifier
            .heightIn(min = 31.dp)
            .clip(RoundedCornerShape(4.5.dp))
            .background(bubbleColor)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color(0xFF1A1A1A),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = AppTheme.typography.body.copy(
            fontSize = 12.6.sp,
            lineHeight = 18.sp,
        ),
    )
}

/**
 * Drawn avatar that fills its parent: two white tiles, each 10x14 dp with two 1 dp lines, centred
 * on a coloured rounded square. The two tiles and the 3 dp gap take up 23 dp of width in the
 * middle of the 42 dp slot.
 */
@Composable
private fun OfficialAccountAvatar(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(Color(0xFF1AA3FF)),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(2) {
                Column(
                    modifier = Modifier
                        .size(width = 10.dp, height = 14.dp)
                        .background(Color.White.copy(alpha = 0.95f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With 2 dp padding on each side, each line is 6 dp wide. The 2 dp spacer
                    // keeps the pair apart, and the column centres them vertically in the tile.
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0x731AA3FF)))
                    Spacer(modifier = Modifier.height(2.dp))
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0x731AA3FF)))
                }
            }
        }
    }
}

/*
 * Builds the moment composer as one screen that swaps among four pages kept in a saved page value:
 * the editor, a mention picker, a visibility chooser and a companion picker for visibility. Text,
 * images, mentions and publishing go straight to the view model. The visibility choice is held in
 * local draft state and is only passed to the view model through setVisibility when the chooser is
 * confirmed. The system back button steps back one page at a time and leaves the screen only from
 * the editor. Toast messages and publish completion arrive as view-model event flows, collected
 * for as long as the screen is composed.
 */
package com.meldabex.moodly.ui.moments

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import coil.compose.AsyncImage
import com.meldabex.moodly.R
import com.meldabex.moodly.data.model.MomentCompanion
import com.meldabex.moodly.ui.moments.components.MomentsGradientButton
import com.meldabex.moodly.ui.moments.components.MomentsPageTopBar
import com.meldabex.moodly.ui.moments.components.momentSoftFill
import com.meldabex.moodly.ui.moments.components.momentTextPrimary

/**
 * Hosts the composer's page flow. It calls onNavigateBack when the user leaves from the editor and
 * onPublished each time the view model emits a published event.
 */
@Composable
fun MomentComposeScreen(
    onNavigateBack: () -> Unit,
    onPublished: () -> Unit,
    viewModel: MomentComposeViewModel = hiltViewModel(),
) {
    // Every new uiState emission recomposes the current page. Summaries, companion lists and the
    // publish button all read from this one snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The current page is kept with rememberSaveable, so the user stays on the same sub-page after
    // the activity is recreated.
    var page by rememberSaveable { mutableStateOf(ComposePage.Editor) }
    // Both drafts are only starting values here. The editor's visibility row reseeds them from
    // state on each tap, so edits abandoned with back never reach the view model.
    var draftVisibility by rememberSaveable { mutableStateOf(state.visibilityType) }
    var draftIds by remember { mutableStateOf(state.visibilityCharacterIds) }

    // Keyed on Unit, so this collector starts once when the screen enters composition and runs
    // until it leaves. Each emitted message becomes a short toast using the captured context.
    LaunchedEffect(Unit) {
        viewModel.toastEvents.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // The emitted value is ignored. Each emission only triggers the caller's navigation away from
    // the composer.
    LaunchedEffect(Unit) {
        viewModel.publishedEvents.collect { onPublished() }
    }

    // This handler is always enabled, so it replaces the default back action on every page.
    // Example: on the visibility companion picker, back returns to the visibility chooser, not the
    // editor.
    BackHandler {
        when (page) {
            ComposePage.MentionPicker, ComposePage.Visibility -> page = ComposePage.Editor
            ComposePage.VisibilityPicker -> page = ComposePage.Visibility
            ComposePage.Editor -> onNavigateBack()
        }
    }

    // Only the page selected by page is composed. Switching pages drops the previous page's
    // composition, including any scroll position in it.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        when (page) {
            // Editor callbacks forward to the view model. Mention and visibility taps only change
            // pages. Visibility first copies the committed values into the drafts, so the chooser
            // opens on what is currently set.
            ComposePage.Editor -> ComposeEditorPage(
                state = state,
                onBack = onNavigateBack,
                onContentChange = viewModel::updateContent,
                onAddImages = viewModel::addImages,
                onRemoveImage = viewModel::removeImage,
                onMentionClick = { page = ComposePage.MentionPicker },
                onVisibilityClick = {
                    draftVisibility = state.visibilityType
                    draftIds = state.visibilityCharacterIds
                    page = ComposePage.Visibility
                },
                onPublish = { viewModel.publish(context) },
            )

            // Mention toggles call the view model directly, so each tap takes effect at once. This
            // is why confirm is always enabled, and why back and confirm both just return to the
            // editor.
            ComposePage.MentionPicker -> CompanionPickerPage(
                title = "提醒谁看",
                companions = state.companions,
                companionsLoaded = state.companionsLoaded,
                selectedIds = state.mentionIds,
                onToggle = viewModel::toggleMention,
                confirmEnabled = true,
                onBack = { page = ComposePage.Editor },
                onConfirm = { page = ComposePage.Editor },
            )

            // The chooser edits only draftVisibility and draftIds. Example: pick "exclude", select
            // two companions, return, then confirm; setVisibility receives "exclude" and those two
            // ids. The ids are not cleared when switching to "public" or "private", so they are
            // passed along as they stand.
            ComposePage.Visibility -> VisibilityPage(
                type = draftVisibility,
                onTypeChange = { next ->
                    draftVisibility = next
                    if (next == "partial" || next == "exclude") {
                        // Picking a type that needs targets opens the companion picker at once,
                        // without waiting for confirm.
                        page = ComposePage.VisibilityPicker
                    }
                },
                onBack = { page = ComposePage.Editor },
                onConfirm = {
                    val needsTarget = draftVisibility == "partial" || draftVisibility == "exclude"
                    if (needsTarget && draftIds.isEmpty()) {
                        // Confirm is refused for "partial" or "exclude" with no companions chosen.
                        // The user is sent back to the picker instead of committing an empty
                        // target list.
                        page = ComposePage.VisibilityPicker
                    } else {
                        // This is the only place the visibility drafts reach the view model. It
                        // happens before returning to the editor, so the editor's summary reflects
                        // the new choice.
                        viewModel.setVisibility(draftVisibility, draftIds)
                        page = ComposePage.Editor
                    }
                },
            )

            // This picker works on draftIds, not view-model state. A toggle adds the id if absent
            // and removes it if present. Confirm stays disabled while nothing is selected, and
            // both exits return to the chooser without committing.
            ComposePage.VisibilityPicker -> CompanionPickerPage(
                title = if (draftVisibility == "exclude") "不给谁看" else "部分可见",
                companions = state.companions,
                companionsLoaded = state.companionsLoaded,
                selectedIds = draftIds,
                onToggle = { id -> draftIds = if (draftIds.contains(id)) draftIds - id else draftIds + id },
                confirmEnabled = draftIds.isNotEmpty(),
                onBack = { page = ComposePage.Visibility },
                onConfirm = { page = ComposePage.Visibility },
            )
        }
    }
}

/**
 * Lays out the composer body: a fixed-height text area, the image grid and the mention and
 * visibility rows. All of these scroll above a publish button pinned to the bottom.
 */
@Composable
private fun ComposeEditorPage(
    state: MomentComposeUiState,
    onBack: () -> Unit,
    onContentChange: (String) -> Unit,
    onAddImages: (List<android.net.Uri>) -> Unit,
    onRemoveImage: (android.net.Uri) -> Unit,
    onMentionClick: () -> Unit,
    onVisibilityClick: () -> Unit,
    onPublish: () -> Unit,
) {
    // GetMultipleContents returns the list of picked content URIs. A cancelled picker yields an
    // empty list, which is still passed to onAddImages.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
    ) { uris -> onAddImages(uris) }

    // imePadding shrinks the column while the keyboard is open, so the pinned publish button rises
    // above it.
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().imePadding()) {
        MomentsPageTopBar(title = "发布朋友圈", onBack = onBack)
        // weight(1f) gives the scrolling section all height left after the top bar and button.
        // Without it the button could be pushed off screen by long content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp),
        ) {
            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(20.dp))
                    .padding(16.dp),
            ) {
                // The field is fixed at 96dp tall. Longer text scrolls inside the field rather
                // than growing the card.
                BasicTextField(
                    value = state.content,
                    onValueChange = onContentChange,
                    modifier = Modifier.fillMaxWidth().height(96.dp),
                    textStyle = TextStyle(
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        color = momentTextPrimary,
                    ),
                )
                // BasicTextField draws no placeholder. This hint is stacked in the same Box after
                // the field and shown only while content is empty.
                if (state.content.isEmpty()) {
                    Text(
                        text = "分享这一刻的心情…",
                        fontSize = 15.sp,
                        lineHeight = 18.sp,
                        color = momentTextPrimary.copy(alpha = 0.35f),
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            ComposeImageGrid(
                images = state.images,
                onAddClick = { picker.launch("image/*") },
                onRemoveImage = onRemoveImage,
            )
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(momentSoftFill, RoundedCornerShape(20.dp))
                    .border(1.dp, Color.White, RoundedCornerShape(20.dp)),
            ) {
                // The right-hand summary text comes ready-made from state. This row only displays
                // it and reports taps.
                ComposeSettingRow("提醒谁看", state.mentionSummary, onMentionClick)
                // Hairline divider inset 16dp on both sides, separating the two setting rows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .height(0.5.dp)
                        .background(Color.Black.copy(alpha = 0.08f)),
                )
                ComposeSettingRow("谁可以看", state.visibilitySummary, onVisibilityClick)
            }
            Spacer(Modifier.height(24.dp))
        }
        // The label switches while isPublishing is true. Whether tapping is allowed comes entirely
        // from the state's canPublish flag.
        MomentsGradientButton(
            text = if (state.isPublishing) "发布中…" else "发布",
            enabled = state.canPublish,
            onClick = onPublish,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
                .padding(bottom = 12.dp),
        )
    }
}

/**
 * Draws picked images as a three-column grid of square cells, each with a remove badge. An add
 * cell follows the images while fewer than nine are picked.
 */
@Composable
private fun ComposeImageGrid(
    images: List<android.net.Uri>,
    onAddClick: () -> Unit,
    onRemoveImage: (android.net.Uri) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val gap = 7.dp
        // Three cells and two gaps fill the width. Example: maxWidth 343dp gives (343 − 14) / 3 ≈
        // 109.7dp per square cell.
        val cell: Dp = (maxWidth - gap * 2) / 3
        // A trailing null stands for the add-photo cell while fewer than 9 images are picked
        val cells = if (images.size < 9) images + null else images
        // chunked(3) splits the cells into rows of three, and the last row may be shorter.
        // Example: 4 images plus the add cell gives rows of 3 and 2; 9 images give three full rows
        // with no add cell.
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            cells.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    row.forEach { uri ->
                        if (uri == null) {
                            // Add cell. The clickable uses indication = null, so tapping shows no
                            // ripple.
                            Box(
                                modifier = Modifier
                                    .size(cell)
                                    .background(momentSoftFill, RoundedCornerShape(12.dp))
                                    .border(1.dp, Color.White, RoundedCornerShape(12.dp))
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = onAddClick,
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_moment_add_photo),
                                    contentDescription = "添加图片",
                                    modifier = Modifier.size(28.dp),
                                    tint = Color.Unspecified,
                                )
                            }
                        } else {
                            // The image fills its cell, cropped to the square and clipped to
                            // rounded corners. The soft fill shows through while it loads.
                            Box(modifier = Modifier.size(cell)) {
                                AsyncImage(
                                    model = uri,
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(momentSoftFill, RoundedCornerShape(12.dp)),
                                )
                                // The remove badge is pulled 6dp in from the top-end corner so it
                                // sits inside the cell. A tap passes this cell's URI to
                                // onRemoveImage.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .offset(x = (-6).dp, y = 6.dp)
                                        .size(18.dp)
                                        .background(Color.Black.copy(alpha = 0.4f), CircleShape)
                                        .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null,
                                        ) { onRemoveImage(uri) },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(text = "✕", fontSize = 10.sp, lineHeight = 12.sp, color = Color.White)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A tappable settings row showing a title on the left and a muted value with a chevron on the
 * right. The whole row width is the touch target.
 */
@Composable
private fun ComposeSettingRow(title: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, fontSize = 15.sp, lineHeight = 18.sp, color = momentTextPrimary)
        // The weighted spacer takes all free width, pushing the value and chevron to the trailing
        // edge.
        Spacer(Modifier.weight(1f))
        Text(
            text = value,
            fontSize = 13.sp,
            lineHeight = 16.sp,
            color = momentTextPrimary.copy(alpha = 0.5f),
        )
        Spacer(Modifier.size(6.dp))
        Icon(
            painter = painterResource(R.drawable.ic_moment_chevron),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Unspecified,
        )
    }
}

/**
 * A companion picker shared by the mention flow and the visibility flow. It shows a spinner until
 * companions load, a message if there are none, or a list grouped under initial headers. Selection
 * state and confirm rules come from the caller.
 */
@Composable
fun CompanionPickerPage(
    title: String,
    companions: List<MomentCompanion>,
    companionsLoaded: Boolean,
    selectedIds: List<String>,
    onToggle: (String) -> Unit,
    confirmEnabled: Boolean,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        MomentsPageTopBar(title = title, onBack = onBack)
        Box(modifier = Modifier.weight(1f)) {
            // The load check comes first, so an empty list before loading shows the spinner
            // instead of the "no companions" message.
            when {
                !companionsLoaded -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                        color = momentTextPrimary.copy(alpha = 0.3f),
                    )
                }
                companions.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "还没有可选择的伙伴",
                        fontSize = 14.sp,
                        lineHeight = 17.sp,
                        color = momentTextPrimary.copy(alpha = 0.4f),
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                ) {
                    // A header is emitted only when the initial changes from the previous
                    // companion. Companions must therefore arrive grouped by initial; otherwise a
                    // letter's header key would be emitted twice, and LazyColumn rejects duplicate
                    // keys.
                    var lastKey: String? = null
                    // Each initial is uppercased, and blank initials fall under "#". Example: "a",
                    // "A", "b" produce headers A and B, with the first two companions under A.
                    companions.forEach { companion ->
                        val key = companion.initial.uppercase().ifBlank { "#" }
                        if (key != lastKey) {
                            // The "initial_" prefix keeps header keys apart from companion keys,
                            // which are plain characterIds.
                            item(key = "initial_$key") {
                                Text(
                                    text = key,
                                    fontSize = 11.sp,
                                    lineHeight = 13.sp,
                                    color = momentTextPrimary.copy(alpha = 0.4f),
                                )
                            }
                            lastKey = key
                        }
                        // Keying rows by characterId keeps each row's state attached to its
                        // companion when the list changes. It also needs characterIds to be
                        // unique.
                        item(key = companion.characterId) {
                            CompanionPickerRow(
                                companion = companion,
                                isSelected = selectedIds.contains(companion.characterId),
                                onClick = { onToggle(companion.characterId) },
                            )
                        }
                    }
                }
            }
        }
        // The label adds the selection count when anything is picked. Example: two selected ids
        // give "确定 (2)". Enablement is left to the caller.
        MomentsGradientButton(
            text = if (selectedIds.isEmpty()) "确定" else "确定 (${selectedIds.size})",
            enabled = confirmEnabled,
            onClick = onConfirm,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
                .padding(bottom = 12.dp),
        )
    }
}

/**
 * One picker entry: avatar, name and a selection mark. The whole row toggles the companion through
 * onClick.
 */
@Composable
internal fun CompanionPickerRow(
    companion: MomentCompanion,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The avatar is cropped to a 40dp rounded square. The soft fill shows behind it while
        // loading or if no image arrives.
        AsyncImage(
            model = companion.avatarUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(momentSoftFill, RoundedCornerShape(12.dp)),
        )
        Text(
            text = companion.name,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp,
            color = momentTextPrimary,
            modifier = Modifier.weight(1f),
        )
        // Shows the check icon when selected and the empty circle otherwise. tint =
        // Color.Unspecified keeps the drawable's own colours.
        Icon(
            painter = painterResource(
                if (isSelected) R.drawable.ic_moment_check_on else R.drawable.ic_moment_circle_off,
            ),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.Unspecified,
        )
    }
}

/**
 * Single-choice list of the four visibility types. It keeps no state of its own: the marked option
 * comes from type, and taps are reported through onTypeChange.
 */
@Composable
private fun VisibilityPage(
    type: String,
    onTypeChange: (String) -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Each option is key, title, subtitle. The keys are the strings the screen compares against,
    // so "partial" and "exclude" must match the checks that open the companion picker.
    val options = listOf(
        Triple("public", "公开", "所有 AI 伙伴可见"),
        Triple("private", "私密", "仅自己可见"),
        Triple("partial", "部分可见", "选中的伙伴可见"),
        Triple("exclude", "不给谁看", "选中的伙伴不可见"),
    )
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        MomentsPageTopBar(title = "谁可以看", onBack = onBack)
        Column(modifier = Modifier.weight(1f).padding(start = 16.dp, end = 16.dp)) {
            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(momentSoftFill, RoundedCornerShape(20.dp))
                    .border(1.dp, Color.White, RoundedCornerShape(20.dp)),
            ) {
                // Destructures each Triple. A divider is drawn before every option except the
                // first.
                options.forEachIndexed { index, (key, title, subtitle) ->
                    if (index > 0) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .height(0.5.dp)
                                .background(Color.Black.copy(alpha = 0.08f)),
                        )
                    }
                    // Tapping reports the option's key even if it is already selected. This lets
                    // re-tapping "partial" or "exclude" reopen the picker.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { onTypeChange(key) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text(title, fontSize = 15.sp, lineHeight = 18.sp, color = momentTextPrimary)
                            Text(
                                subtitle,
                                fontSize = 12.sp,
                                lineHeight = 14.sp,
                                color = momentTextPrimary.copy(alpha = 0.5f),
                            )
                        }
                        // The radio mark is on only for the option whose key equals type.
                        Icon(
                            painter = painterResource(
                                if (type == key) R.drawable.ic_moment_radio_on else R.drawable.ic_moment_circle_off,
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = Color.Unspecified,
                        )
                    }
                }
            }
        }
        // Always enabled. The check that "partial" and "exclude" have at least one companion
        // happens in the caller's onConfirm.
        MomentsGradientButton(
            text = "确定",
            enabled = true,
            onClick = onConfirm,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
                .padding(bottom = 12.dp),
        )
    }
}

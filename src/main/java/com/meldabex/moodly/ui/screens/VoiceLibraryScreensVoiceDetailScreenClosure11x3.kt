/*
 * Draws the confirm button of the rename dialog, and canSave and hasMembership choose both its
 * label and its action. Every branch first closes the dialog. Only when saving is allowed is the
 * draft name passed to renameVoice. Otherwise, the tap opens either a voice card purchase or a
 * subscription page.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel

internal class VoiceLibraryScreensVoiceDetailScreenClosure11x3(
    private val canSave: Boolean,
    private val hasMembership: Boolean,
    private val reopenRenameAfterVoiceCardPurchase: MutableState<Boolean>,
    private val onOpenVoiceCardPurchase: () -> Unit,
    private val onOpenSubscription: () -> Unit,
    private val viewModel: VoiceLibraryViewModel,
    private val voiceId: String,
    private val showRenameDialog: MutableState<Boolean>,
    private val renameDraft: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = {
            if (!canSave) {
                showRenameDialog.value = false
                if (hasMembership) {
                    // Only the membership path sets this flag before it opens the voice card
                    // purchase; the subscription path leaves the flag unchanged.
                    reopenRenameAfterVoiceCardPurchase.value = true
                    onOpenVoiceCardPurchase()
                } else {
                    onOpenSubscription()
                }
            } else {
                showRenameDialog.value = false
                // The current draft is read when the button is tapped, not when it is drawn.
                viewModel.renameVoice(voiceId, renameDraft.value)
            }
        }) {
            // The label follows the same three cases in the same order as the click handler, so
            // the text always matches the action.
            Text(if (canSave) {
                "保存"
            } else if (hasMembership) {
                "去获取"
            } else {
                "开通 VIP"
            })
        }
    }
}

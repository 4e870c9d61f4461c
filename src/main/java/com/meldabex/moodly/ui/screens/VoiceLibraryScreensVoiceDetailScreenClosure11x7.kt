/*
 * Draws the confirm button of the delete dialog. A tap hides the dialog and then asks the view
 * model to delete the voice with this id.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.meldabex.moodly.ui.voice.VoiceLibraryViewModel

internal class VoiceLibraryScreensVoiceDetailScreenClosure11x7(
    private val viewModel: VoiceLibraryViewModel,
    private val voiceId: String,
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = {
            showDeleteConfirm.value = false
            viewModel.deleteVoice(voiceId)
        }, content = { Text("删除") })
    }
}

/*
 * Draws the small delete icon for a voice detail view and turns a tap on it into one of two UI
 * states: a blocked sheet that lists the characters still using the voice, or a delete
 * confirmation. It writes only the passed-in MutableState values and deletes nothing itself.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.data.model.MyVoiceDetailResponse
import com.meldabex.moodly.data.model.MyVoiceInUseCharacter
import com.meldabex.moodly.ui.components.noRippleClickable

internal class VoiceLibraryScreensVoiceDetailScreenClosure11x1x1(
    private val detail: MyVoiceDetailResponse?,
    private val deleteBlockedRoles: MutableState<List<MyVoiceInUseCharacter>>,
    private val showDeleteBlockedSheet: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon uses the primary text color at 42% opacity, and the click modifier it uses has
        // no ripple.
        Icon(imageVector = Icons.Filled.Delete, contentDescription = "删除音色", tint = VoiceTextPrimary.copy(alpha = 0.42f), modifier = Modifier
            .size(20.dp)
            .noRippleClickable {
                // A voice still used by characters shows those characters instead of the delete confirmation.
                val blocked = detail?.inUseCharacters.orEmpty()
                if (blocked.isNotEmpty()) {
                    // The blocking characters are stored here so the sheet can list them.
                    deleteBlockedRoles.value = blocked
                    showDeleteBlockedSheet.value = true
                } else {
                    showDeleteConfirm.value = true
                }
            })
    }
}

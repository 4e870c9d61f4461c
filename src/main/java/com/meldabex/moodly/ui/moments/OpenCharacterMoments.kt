/*
 * Forwards a tapped actor's character id to the callback and does nothing when that id is null.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.MomentActor

internal class OpenCharacterMoments(
    private val onOpenCharacterMoments: (String) -> Unit,
) : (MomentActor) -> Unit {
    override fun invoke(actor: MomentActor) {
        actor.characterId?.let(onOpenCharacterMoments)
    }
}

/*
 * Wraps the repository's fetchCharacters call as a suspend function of CoroutineScope, the shape
 * of a coroutine builder block.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterItem
import kotlinx.coroutines.CoroutineScope

internal class RoleListViewModelRequestRefreshHotDeferredClosure1x1(
    private val viewModel: RoleListViewModel,
) : suspend (CoroutineScope) -> Resource<List<CharacterItem>> {
    /**
     * Nothing is caught here, so any failure comes back as the repository returns or throws it.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<List<CharacterItem>> =
        viewModel.characterRepository.fetchCharacters()
}

/*
 * Wraps the repository's fetchCachedChattedCharacters call as a suspend function of
 * CoroutineScope, the shape of a coroutine builder block.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterItem
import kotlinx.coroutines.CoroutineScope

internal class RoleListViewModelRestoreCachedRolesIfNeededFriendsDeferredClosure1x1(
    private val viewModel: RoleListViewModel,
) : suspend (CoroutineScope) -> Resource<List<CharacterItem>> {
    /**
     * The view model is used only for its characterRepository, and the scope goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<List<CharacterItem>> =
        viewModel.characterRepository.fetchCachedChattedCharacters()
}

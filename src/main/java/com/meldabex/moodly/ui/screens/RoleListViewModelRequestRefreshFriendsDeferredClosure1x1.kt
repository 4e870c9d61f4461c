/*
 * Wraps the repository's fetchChattedCharacters call as a suspend function of CoroutineScope, the
 * shape of a coroutine builder block.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterItem
import kotlinx.coroutines.CoroutineScope

internal class RoleListViewModelRequestRefreshFriendsDeferredClosure1x1(
    private val viewModel: RoleListViewModel,
) : suspend (CoroutineScope) -> Resource<List<CharacterItem>> {
    /**
     * The scope goes unused, and the repository's Resource is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<List<CharacterItem>> =
        viewModel.characterRepository.fetchChattedCharacters()
}

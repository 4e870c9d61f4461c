/*
 * Wraps the repository's fetchCachedCharacters call as a suspend function of CoroutineScope, the
 * shape of a coroutine builder block.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CharacterItem
import kotlinx.coroutines.CoroutineScope

internal class RoleListViewModelRestoreCachedRolesIfNeededHotDeferredClosure1x1(
    private val viewModel: RoleListViewModel,
) : suspend (CoroutineScope) -> Resource<List<CharacterItem>> {
    /**
     * The Resource comes back unchanged, with no mapping or error handling here.
     */
    override suspend fun invoke(scope: CoroutineScope): Resource<List<CharacterItem>> =
        viewModel.characterRepository.fetchCachedCharacters()
}

package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.ChatItem
import kotlinx.coroutines.CoroutineScope

/**
 * Looks up the existing chat with the given role; yields null unless the lookup succeeds.
 */
internal class RoleDetailViewModelLoadRoleRelationshipChatDeferredClosure1x1(
    private val model: RoleDetailViewModel,
    private val roleId: String
) : suspend (CoroutineScope) -> ChatItem? {
    override suspend fun invoke(scope: CoroutineScope): ChatItem? {
        // Any non-success result, whether an error or loading state, yields null, so callers
        // cannot tell a failed lookup from a missing chat.
        val result = model.chatRepository.findChatByCharacterUid(roleId)
        return (result as? Resource.Success<*>)?.data as ChatItem?
    }
}

package com.meldabex.moodly.ui.screens

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the current user id for the role detail screen, run as an `async` block.
 */
internal class RoleDetailViewModelLoadRoleCurrentUserIdDeferredClosure1x1(
    private val model: RoleDetailViewModel
) : suspend (CoroutineScope) -> String? {
    /**
     * The scope parameter goes unused; the closure only forwards to the model, so its result
     * matches whatever currentUserId returns.
     */
    override suspend fun invoke(scope: CoroutineScope): String? {
        return model.currentUserId()
    }
}

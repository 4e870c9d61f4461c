/*
 * Suspending callable whose only step is calling the view model's loadStickerLibrary with true.
 */
package com.meldabex.moodly.ui.chat

import kotlinx.coroutines.CoroutineScope

internal class ChatDetailViewModelStickerNetworkCallbackOnAvailableClosure1x1(
    private val viewModel: ChatDetailViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadStickerLibrary(true)
    }
}

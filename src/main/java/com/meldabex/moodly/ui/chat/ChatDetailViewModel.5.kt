package com.meldabex.moodly.ui.chat

import android.content.Context
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.request.ImageRequest
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.core.UiState
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.data.local.StickerLibraryCacheStore
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.StickerLibraryResponse
import com.meldabex.moodly.data.model.normalizedForChatUi
import com.meldabex.moodly.data.model.stickerImageCacheKey
import com.meldabex.moodly.data.repository.MessageRepository
import com.meldabex.moodly.data.repository.StickerRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {
    private lateinit var messageRepository: MessageRepository
    private lateinit var stickerRepository: StickerRepository
    private lateinit var stickerLibraryCacheStore: StickerLibraryCacheStore
    private lateinit var exhaustedHistoryCursors: MutableSet<String>
    private lateinit var _uiState: MutableStateFlow<UiState<List<Message>>>
    private lateinit var _hasMore: MutableStateFlow<Boolean>
    private lateinit var _isLoadingMore: MutableStateFlow<Boolean>
    private lateinit var _stickerLibrary: MutableStateFlow<StickerLibraryResponse?>
    private lateinit var _isStickerLibraryLoading: MutableStateFlow<Boolean>
    private lateinit var _stickerLibraryError: MutableStateFlow<String?>
    private lateinit var appContext: Context
    private var currentChatId: String? = null
    private var beforeMessageId: String? = null
    private var stickerLibraryUserId: String? = null

    fun loadMoreMessages() {
        val chatId = currentChatId ?: return
        // Only one history scan runs at a time.
        if (_isLoadingMore.value) return
        if (beforeMessageId.isNullOrBlank()) return
        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                var scanCursor = beforeMessageId ?: return@launch
                var visitedCursors = mutableSetOf<String>()
                // Keep paging back until a page adds visible messages or the history runs out.
                while (true) {
                    // A cursor seen twice in one scan means the pages loop back on themselves, so
                    // history is treated as ended rather than paging forever.
                    if (!visitedCursors.add(scanCursor)) {
                        exhaustedHistoryCursors.add(scanCursor)
                        _hasMore.value = false
                        break
                    }
                    if (scanCursor in exhaustedHistoryCursors) {
                        _hasMore.value = false
                        break
                    }

                    when (
                        val response = messageRepository.fetchCachedMessages(
                            chatId = chatId,
                            beforeMessageId = scanCursor,
                            limit = 20,
                        )
                    ) {
                        is Resource.Success -> {
                            val nextCursor = response.data.oldestFetchedMessageId
                            // A null, blank or unchanged oldest id means there is no older page.
                            // The cursor is recorded so later calls stop at the check above
                            // without refetching.
                            if (nextCursor.isNullOrBlank() || nextCursor == scanCursor) {
                                exhaustedHistoryCursors.add(scanCursor)
                                _hasMore.value = false
                                break
                            }
                            // The cursor advances even when this page adds nothing visible, so the
                            // next call resumes past pages already scanned.
                            beforeMessageId = nextCursor
                            _hasMore.value = true

                            val olderRenderableMessages = response.data.items
                                .map { message ->
                                    SensitiveContentFilter.filteredOutputMessage(
                                        context = appContext,
                                        message = message.normalizedForChatUi(),
                                    )
                                }
                                .filter { shouldRender(it) }
                                .filterNot { isLocallyDeletedMessage(it.id) }

                            val currentMessages = _uiState.value
                            if (currentMessages is UiState.Success && olderRenderableMessages.isNotEmpty()) {
                                val merged = sortedDistinctTimeline(olderRenderableMessages + currentMessages.data)
                                val insertedIds = merged.firstOrNull()?.id
                                val currentFirstId = currentMessages.data.firstOrNull()?.id
                                // Stop only when the merge changed the timeline. A page made up
                                // entirely of duplicates, filtered or locally deleted messages
                                // falls through and scans the next cursor.
                                if (insertedIds != currentFirstId || merged.size > currentMessages.data.size) {
                                    _uiState.update { UiState.Success(merged) }
                                    break
                                }
                            }

                            scanCursor = nextCursor
                            continue
                        }

                        is Resource.Error, is Resource.Loading -> {
                            // A failed or still-loading fetch ends paging. The cursor stays marked
                            // as exhausted for the life of this view model.
                            exhaustedHistoryCursors.add(scanCursor)
                            _hasMore.value = false
                            break
                        }
                    }
                }
            } finally {
                // Cleared here so that early returns, exceptions and cancellation all release the
                // guard above.
                _isLoadingMore.value = false
            }
        }
    }

    fun loadStickerLibrary(force: Boolean = false) {
        val userId = stickerCacheUserId()
        // After a user switch, the previous user's library and error are dropped before this
        // user's cache is read.
        if (stickerLibraryUserId != null && stickerLibraryUserId != userId) {
            _stickerLibrary.value = null
            _stickerLibraryError.value = null
            stickerLibraryUserId = null
        }
        // The cached library is shown at once, before any network refresh.
        if (_stickerLibrary.value == null && userId.isNotBlank()) {
            stickerLibraryCacheStore.load(userId)?.library?.let { cachedLibrary ->
                _stickerLibrary.value = cachedLibrary
                stickerLibraryUserId = userId
            }
        }
        if (_isStickerLibraryLoading.value) return
        // A blank user id skips the cache refresh check, so it always fetches.
        if (userId.isNotBlank() && !stickerLibraryCacheStore.shouldRefresh(userId, force = force)) return
        viewModelScope.launch {
            _isStickerLibraryLoading.value = true
            _stickerLibraryError.value = null
            if (userId.isNotBlank()) {
                // The attempt is recorded before the request starts.
                stickerLibraryCacheStore.markAttempt(userId)
            }
            when (val response = stickerRepository.fetchLibrary()) {
                is Resource.Success -> {
                    // If the user changed while the request was in flight, the result is
                    // discarded. This keeps it from being shown or cached under the wrong user.
                    if (userId != stickerCacheUserId()) {
                        _isStickerLibraryLoading.value = false
                        return@launch
                    }
                    _stickerLibrary.value = response.data
                    // A blank id is stored as null so that the switch check above does not treat
                    // the next real id as a different user.
                    stickerLibraryUserId = userId.ifBlank { null }
                    if (userId.isNotBlank()) {
                        stickerLibraryCacheStore.recordSuccess(userId, response.data)
                    }
                    // Sticker images are prefetched with the same memory and disk keys used for
                    // display. Blank URLs are skipped and duplicate URLs are fetched once.
                    response.data.defaultPacks
                        .flatMap { pack -> pack.stickers }
                        .mapNotNull { definition -> definition.imageUrl?.trim()?.takeIf(String::isNotBlank) }
                        .distinct()
                        .forEach { imageUrl ->
                            Coil.imageLoader(appContext).enqueue(
                                ImageRequest.Builder(appContext)
                                    .data(imageUrl)
                                    .memoryCacheKey(stickerImageCacheKey(imageUrl))
                                    .diskCacheKey(stickerImageCacheKey(imageUrl))
                                    .build()
                            )
                        }
                }
                is Resource.Error -> {
                    if (userId != stickerCacheUserId()) {
                        _isStickerLibraryLoading.value = false
                        return@launch
                    }
                    if (userId.isNotBlank()) {
                        stickerLibraryCacheStore.recordFailure(userId)
                    }
                    // The fixed text is used when the error carries no message.
                    _stickerLibraryError.value = response.message ?: "表情包加载失败，请稍后重试"
                }
                is Resource.Loading -> Unit
            }
            // A Loading result also reaches this line, so the flag is always cleared.
            _isStickerLibraryLoading.value = false
        }
    }

}

package com.meldabex.moodly.ui.chat

import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.local.StickerLibraryCacheStore
import com.meldabex.moodly.data.model.StickerLibraryResponse
import com.meldabex.moodly.data.repository.StickerRepository
import com.meldabex.moodly.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the sticker library state for a chat screen and keeps the per-user sticker cache in step
 * with local edits.
 */
class ChatDetailViewModel(
    private val stickerRepository: StickerRepository,
    private val stickerLibraryCacheStore: StickerLibraryCacheStore,
) : BaseViewModel() {

    private val _stickerLibrary = MutableStateFlow<StickerLibraryResponse?>(null)
    private val _stickerLibraryError = MutableStateFlow<String?>(null)
    private val _isSavingSticker = MutableStateFlow(false)

    /** Upload a custom sticker, then add it to the library and quota locally. */
    fun saveCustomSticker(
        name: String,
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
        onSaved: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val trimmed = name.trim()
        // A blank name, or a save already in flight, drops the call without invoking either
        // callback.
        if (trimmed.isBlank() || _isSavingSticker.value) return
        viewModelScope.launch {
            _isSavingSticker.value = true
            _stickerLibraryError.value = null
            when (val res = stickerRepository.createCustomSticker(trimmed, fileName, bytes, mimeType)) {
                is Resource.Success -> {
                    val current = _stickerLibrary.value
                    if (current != null) {
                        // The new sticker goes first, and the limits come from the server's reply
                        // rather than being counted locally.
                        val nextLibrary = current.copy(
                            limits = res.data.limits,
                            customStickers = listOf(res.data.sticker) + current.customStickers,
                        )
                        _stickerLibrary.value = nextLibrary
                        val userId = stickerCacheUserId()
                        // The cache is only written when a user id is known.
                        if (userId.isNotBlank()) {
                            stickerLibraryCacheStore.saveLocalMutation(userId, nextLibrary)
                        }
                    } else {
                        // With no library loaded yet, there is nothing to patch, so the full
                        // library is fetched again.
                        loadStickerLibrary(force = true)
                    }
                    onSaved()
                }
                is Resource.Error -> {
                    // Fallback text for an error that carries no message.
                    val msg = res.message ?: "\u8868\u60c5\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                    _stickerLibraryError.value = msg
                    onError(msg)
                }
                is Resource.Loading -> Unit
            }
            _isSavingSticker.value = false
        }
    }

    /** Delete a custom sticker and update quota plus library locally. */
    fun deleteCustomSticker(
        stickerId: String,
        onDeleted: () -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        // The return inside ifBlank exits the whole function, so a blank id calls neither
        // callback.
        val trimmed = stickerId.trim().ifBlank { return }
        viewModelScope.launch {
            when (val res = stickerRepository.deleteCustomSticker(trimmed)) {
                is Resource.Success -> {
                    _stickerLibrary.update { current ->
                        current?.let {
                            // A sticker is removed if either its id or its key matches.
                            val remaining = it.customStickers.filter { sticker ->
                                sticker.stickerId != trimmed && sticker.key != trimmed
                            }
                            // The count is taken from the remaining list, so it always matches the
                            // stickers kept.
                            it.copy(
                                limits = it.limits.copy(customStickerCount = remaining.size),
                                customStickers = remaining,
                            ).also { nextLibrary ->
                                val userId = stickerCacheUserId()
                                if (userId.isNotBlank()) {
                                    stickerLibraryCacheStore.saveLocalMutation(userId, nextLibrary)
                                }
                            }
                        }
                    }
                    onDeleted()
                }
                is Resource.Error -> {
                    val msg = res.message ?: "\u8868\u60c5\u5220\u9664\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                    _stickerLibraryError.value = msg
                    onError(msg)
                }
                is Resource.Loading -> Unit
            }
        }
    }

}

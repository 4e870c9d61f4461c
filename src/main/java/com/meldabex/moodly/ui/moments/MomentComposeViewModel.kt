/*
 * Backs the screen for composing a moment: it holds the draft (text, up to nine images, mentions,
 * visibility) in one state flow and reports to the UI through toast and published events. The
 * screen edits the draft through the update methods. publish then re-encodes each picked image as
 * JPEG off the main thread, uploads the images one at a time, maps the draft's visibility, and
 * creates the moment. Any read or upload failure stops the whole publish and clears isPublishing
 * so the user can retry.
 */
package com.meldabex.moodly.ui.moments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.MomentVisibility
import com.meldabex.moodly.data.repository.MomentsRepository
import com.meldabex.moodly.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class MomentComposeViewModel @Inject constructor(
    private val momentsRepository: MomentsRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MomentComposeUiState())
    val uiState: StateFlow<MomentComposeUiState> = _uiState.asStateFlow()

    // Toast messages for the UI
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    // One-shot event emitted after a successful publish
    private val _publishedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val publishedEvents: SharedFlow<Unit> = _publishedEvents.asSharedFlow()

    init {
        loadCompanions()
    }

    fun updateContent(value: String) {
        // Text longer than 2000 characters is cut, not rejected.
        _uiState.update { it.copy(content = value.take(2000)) }
    }

    fun addImages(uris: List<Uri>) {
        if (uris.isEmpty()) return
        _uiState.update { state ->
            // Deduplicate so the same image isn't added twice
            val merged = (state.images + uris).distinct()
            if (merged.size > 9) {
                _toastEvents.tryEmit("最多添加 9 张图片")
            }
            state.copy(images = merged.take(9))
        }
    }

    fun removeImage(uri: Uri) {
        _uiState.update { state ->
            state.copy(images = state.images - uri)
        }
    }

    fun toggleMention(characterId: String) {
        _uiState.update { state ->
            val newIds = if (characterId in state.mentionIds) {
                // A second tap on the same id removes it again.
                state.mentionIds - characterId
            } else {
                if (state.mentionIds.size >= 20) {
                    _toastEvents.tryEmit("最多提醒 20 位伙伴")
                    // At the 20-id limit a new id is refused and the state is returned unchanged.
                    return@update state
                }
                state.mentionIds + characterId
            }
            state.copy(mentionIds = newIds)
        }
    }

    fun setVisibility(type: String, characterIds: List<String>) {
        _uiState.update { state ->
            state.copy(
                visibilityType = type,
                visibilityCharacterIds = if (type == "partial" || type == "exclude") characterIds else emptyList(),
            )
        }
    }

    fun publish(context: Context) {
        // The draft is read once here, so edits made while the upload runs do not reach this
        // publish.
        val state = _uiState.value
        if (!state.canPublish) return
        _uiState.update { it.copy(isPublishing = true) }

        viewModelScope.launch {
            val imageUrls = mutableListOf<String>()
            for (uri in state.images) {
                // Decoding and compression run on the IO dispatcher, keeping large bitmaps off the
                // main thread.
                val jpegBytes = withContext(Dispatchers.IO) {
                    toMomentJpegBytes(uri, context)
                }
                if (jpegBytes == null) {
                    _toastEvents.tryEmit("图片读取失败，请重试")
                    _uiState.update { it.copy(isPublishing = false) }
                    return@launch
                }
                // Each upload gets a timestamped name; images are uploaded in order, so imageUrls
                // keeps the picked order.
                val fileName = "moment_${System.currentTimeMillis()}.jpg"
                when (val res = userRepository.uploadImage(fileName, jpegBytes, "image/jpeg")) {
                    is Resource.Success -> imageUrls += res.data
                    is Resource.Error -> {
                        _toastEvents.tryEmit(res.message ?: "图片上传失败，请重试")
                        _uiState.update { it.copy(isPublishing = false) }
                        return@launch
                    }
                    is Resource.Loading -> Unit
                }
            }

            // A partial or exclude choice with no ids falls through to public, as does any unknown
            // type.
            val visibility = when {
                state.visibilityType in listOf("partial", "exclude") &&
                    state.visibilityCharacterIds.isNotEmpty() ->
                    MomentVisibility(state.visibilityType, state.visibilityCharacterIds)
                state.visibilityType == "private" -> MomentVisibility("private")
                else -> MomentVisibility("public")
            }

            when (val result = momentsRepository.createMoment(
                content = state.content.trim(),
                images = imageUrls,
                visibility = visibility,
                mentionCharacterIds = state.mentionIds,
            )) {
                is Resource.Success -> {
                    _toastEvents.tryEmit("发布成功")
                    // On success isPublishing stays true, which leaves the publish action disabled
                    // while the screen handles the published event.
                    _publishedEvents.tryEmit(Unit)
                }
                is Resource.Error -> {
                    _toastEvents.tryEmit(result.message ?: "发布失败，请稍后重试")
                    _uiState.update { it.copy(isPublishing = false) }
                }
                is Resource.Loading -> Unit
            }
        }
    }

    /**
     * Runs once from init. An error still sets companionsLoaded, so the UI can stop waiting and
     * show an empty list.
     */
    private fun loadCompanions() {
        viewModelScope.launch {
            when (val result = momentsRepository.fetchCompanions()) {
                is Resource.Success -> _uiState.update {
                    it.copy(companions = result.data, companionsLoaded = true)
                }
                is Resource.Error -> _uiState.update {
                    it.copy(companionsLoaded = true)
                }
                is Resource.Loading -> Unit
            }
        }
    }
}

/**
 * Reads the picked image and re-encodes it as JPEG, scaled down so its longer side is at most
 * 2048 px; null when the image can't be read or decoded.
 */
internal fun toMomentJpegBytes(uri: Uri, context: Context): ByteArray? = runCatching {
    val resolver = context.contentResolver
    // The first pass reads only the width and height, without allocating pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    // Zero or negative bounds mean the stream was missing or could not be decoded.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sampleSize = 1
    // Doubles the sample size until the longer side fits: 5000×3000 gives 5000, then 2500, then
    // 1250, so sampleSize ends at 4.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 2048) sampleSize *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
    // The first stream was used up by the bounds pass, so the image is opened again for the real
    // decode.
    val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: return null
    ByteArrayOutputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        // The bitmap is recycled once its pixels are compressed, and only the JPEG bytes leave
        // this function.
        bitmap.recycle()
        out.toByteArray()
    }
}.getOrNull()

/*
 * Wraps each sticker API call in a Resource. Any thrown error becomes an error Resource instead of
 * reaching the caller. An upload is sent as a multipart request with two parts: the raw file bytes
 * and a plain-text name.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CreateCustomStickerResponse
import com.meldabex.moodly.data.model.StickerLibraryResponse
import com.meldabex.moodly.data.network.StickerApiService
import com.meldabex.moodly.data.network.toUserFacingMessage
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class StickerRepositoryImpl @Inject constructor(
    private val stickerApiService: StickerApiService,
) : StickerRepository {
    override suspend fun fetchLibrary(): Resource<StickerLibraryResponse> {
        return try {
            Resource.success(stickerApiService.fetchLibrary())
        } catch (throwable: Throwable) {
            // Any Throwable becomes an error Resource that holds both the cause and a message
            // prepared for display.
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun createCustomSticker(
        name: String,
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
    ): Resource<CreateCustomStickerResponse> {
        return try {
            // The form field is named "file" and keeps the caller's file name. toMediaType throws
            // on a malformed MIME type, and the catch below handles that throw.
            val filePart = MultipartBody.Part.createFormData(
                name = "file",
                filename = fileName,
                body = bytes.toRequestBody(mimeType.toMediaType()),
            )
            // The sticker name is sent as its own text/plain part, not as a form field on the file
            // part.
            val namePart = name.toRequestBody("text/plain".toMediaType())
            Resource.success(stickerApiService.createCustomSticker(filePart, namePart))
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }

    override suspend fun deleteCustomSticker(stickerId: String): Resource<Unit> {
        return try {
            // The response is ignored, so success means only that the call returned without
            // throwing.
            stickerApiService.deleteCustomSticker(stickerId)
            Resource.success(Unit)
        } catch (throwable: Throwable) {
            Resource.error(throwable, throwable.toUserFacingMessage())
        }
    }
}

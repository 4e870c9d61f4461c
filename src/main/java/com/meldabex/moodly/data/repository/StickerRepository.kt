/*
 * Declares sticker library operations. It fetches the library, uploads a custom sticker as raw
 * bytes with its name, file name and MIME type, and deletes a custom sticker by id.
 */
package com.meldabex.moodly.data.repository

import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.model.CreateCustomStickerResponse
import com.meldabex.moodly.data.model.StickerLibraryResponse

interface StickerRepository {
    suspend fun fetchLibrary(): Resource<StickerLibraryResponse>

    suspend fun createCustomSticker(
        name: String,
        fileName: String,
        bytes: ByteArray,
        mimeType: String,
    ): Resource<CreateCustomStickerResponse>

    /**
     * The result carries Unit, so a success holds no payload.
     */
    suspend fun deleteCustomSticker(stickerId: String): Resource<Unit>
}

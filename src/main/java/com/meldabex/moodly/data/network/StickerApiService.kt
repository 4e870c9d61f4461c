/*
 * Retrofit endpoints for the chat sticker library: fetch it, upload a custom sticker as multipart,
 * or delete one by id.
 */
package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.CreateCustomStickerResponse
import com.meldabex.moodly.data.model.StickerLibraryResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface StickerApiService {
    @GET("chat/v1/stickers/library")
    suspend fun fetchLibrary(): StickerLibraryResponse

    @Multipart
    @POST("chat/v1/stickers/custom")
    suspend fun createCustomSticker(
        @Part file: MultipartBody.Part,
        @Part("name") name: RequestBody
    ): CreateCustomStickerResponse

    @DELETE("chat/v1/stickers/custom/{stickerId}")
    suspend fun deleteCustomSticker(@Path("stickerId") stickerId: String)
}

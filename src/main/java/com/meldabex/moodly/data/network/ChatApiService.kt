/*
 * Declares the Retrofit endpoints for chats: listing and unread checks, opening a chat, marking
 * messages read, voice options, per-chat settings, blocking and deletion. Each method is a suspend
 * call whose response body is converted into the declared model type.
 */
package com.meldabex.moodly.data.network

import com.google.gson.JsonObject
import com.meldabex.moodly.data.model.ChatBlockResponse
import com.meldabex.moodly.data.model.ChatListResponse
import com.meldabex.moodly.data.model.ChatSettingsResponse
import com.meldabex.moodly.data.model.CreateChatRequest
import com.meldabex.moodly.data.model.CreateChatResponse
import com.meldabex.moodly.data.model.MarkReadRequest
import com.meldabex.moodly.data.model.MyVoicesResponse
import com.meldabex.moodly.data.model.OfficialAccountStatus
import com.meldabex.moodly.data.model.SuccessResponse
import com.meldabex.moodly.data.model.UnreadExistsResponse
import com.meldabex.moodly.data.model.UpdateChatSettingsRequest
import com.meldabex.moodly.data.model.VoiceOption
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChatApiService {
    /**
     * Retrofit leaves out a null query value, so calling without youthMode sends no youth_mode
     * parameter.
     */
    @GET("chat/v1/chats")
    suspend fun fetchChats(
        @Query("youth_mode") youthMode: Boolean? = null
    ): ChatListResponse

    @GET("chat/v1/chats/unread/exists")
    suspend fun fetchUnreadExists(): UnreadExistsResponse

    @GET("chat/v1/official-account/status")
    suspend fun fetchOfficialAccountStatus(): OfficialAccountStatus

    @POST("chat/v1/chat/open")
    suspend fun openChat(@Body request: CreateChatRequest): CreateChatResponse

    /**
     * chatId is substituted into the path and the MarkReadRequest is serialized as the request
     * body.
     */
    @PUT("chat/v1/chats/{chatId}/messages/read")
    suspend fun markRead(
        @Path("chatId") chatId: String,
        @Body request: MarkReadRequest
    ): SuccessResponse

    @GET("chat/v1/voices")
    suspend fun fetchVoiceOptions(): List<VoiceOption>

    @GET("chat/v1/voices/my")
    suspend fun fetchChatMyVoices(): MyVoicesResponse

    @GET("chat/v1/chats/{chatId}/settings")
    suspend fun fetchSettings(
        @Path("chatId") chatId: String
    ): ChatSettingsResponse

    @PUT("chat/v1/chats/{chatId}/settings")
    suspend fun updateSettings(
        @Path("chatId") chatId: String,
        @Body request: UpdateChatSettingsRequest
    ): ChatSettingsResponse

    /**
     * Same endpoint as updateSettings, but takes a raw JsonObject so the caller decides exactly
     * which keys are sent, for example just one setting.
     */
    @PUT("chat/v1/chats/{chatId}/settings")
    suspend fun updateSettingsJson(
        @Path("chatId") chatId: String,
        @Body request: com.google.gson.JsonObject
    ): ChatSettingsResponse

    /**
     * Sends no request body; only the path identifies the chat.
     */
    @PUT("chat/v1/chats/{chatId}/block")
    suspend fun toggleChatBlock(
        @Path("chatId") chatId: String
    ): ChatBlockResponse

    /**
     * Removes the chat's messages through the messages sub-path, whereas deleteChat below targets
     * the chat resource itself.
     */
    @DELETE("chat/v1/chats/{chatId}/messages")
    suspend fun deleteMessages(
        @Path("chatId") chatId: String
    ): SuccessResponse

    @DELETE("chat/v1/chats/{chatId}")
    suspend fun deleteChat(
        @Path("chatId") chatId: String
    ): SuccessResponse
}

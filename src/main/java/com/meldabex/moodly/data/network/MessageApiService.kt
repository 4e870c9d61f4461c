package com.meldabex.moodly.data.network

import com.meldabex.moodly.data.model.ApiResponse
import com.meldabex.moodly.data.model.ImageAccessRequest
import com.meldabex.moodly.data.model.ImageAccessResponse
import com.meldabex.moodly.data.model.InnerOSGenerateRequest
import com.meldabex.moodly.data.model.InnerOSGenerateResponse
import com.meldabex.moodly.data.model.InnerOSUnlockRequest
import com.meldabex.moodly.data.model.InnerOSUnlockResponse
import com.meldabex.moodly.data.model.MessageConfirmation
import com.meldabex.moodly.data.model.MessageListResponse
import com.meldabex.moodly.data.model.RegenerateMessageResponse
import com.meldabex.moodly.data.model.ReplyOutputGateControlResponse
import com.meldabex.moodly.data.model.SendMessageRequest
import com.meldabex.moodly.data.model.SendMessageResponse
import com.meldabex.moodly.data.model.TransferActionResponse
import com.meldabex.moodly.data.model.UploadAudioResponse
import com.meldabex.moodly.data.model.UploadChatPhotoResponse
import com.meldabex.moodly.data.model.VoiceCallBargeInVoiceprintVerifyRequest
import com.meldabex.moodly.data.model.VoiceCallBargeInVoiceprintVerifyResponse
import com.meldabex.moodly.data.model.VoiceCallEndRequest
import com.meldabex.moodly.data.model.VoiceCallEndResponse
import com.meldabex.moodly.data.model.VoiceCallIdleTurnRequest
import com.meldabex.moodly.data.model.VoiceCallMockSessionRequest
import com.meldabex.moodly.data.model.VoiceCallMockSessionResponse
import com.meldabex.moodly.data.model.VoiceCallTurnRequest
import com.meldabex.moodly.data.model.VoiceCallTurnResponse
import com.meldabex.moodly.data.model.VoicePlaybackChargeResponse
import com.meldabex.moodly.data.model.VoicePlaybackRefundRequest
import com.meldabex.moodly.data.model.VoicePlaybackRefundResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/** 消息相关 API（聊天历史、转账、重生成、语音消息等） */
interface MessageApiService {

    /** 获取消息列表（分页，cursor 分页） */
    @GET("chat/v1/chats/{chatId}/messages")
    suspend fun fetchMessages(
        @Path("chatId") chatId: String,
        @Query("before_id") beforeId: String? = null,
        @Query("page_size") pageSize: Int = 20
    ): MessageListResponse

    /** 获取最新消息（携带已知消息 ID） */
    @GET("chat/v1/chats/{chatId}/messages")
    suspend fun fetchRecentMessages(
        @Path("chatId") chatId: String,
        @Query("known_ids") knownIds: String,
        @Query("page_size") pageSize: Int = 20
    ): MessageListResponse

    /** 发送消息 */
    @POST("chat/v1/chats/{chatId}/messages")
    suspend fun sendMessage(
        @Path("chatId") chatId: String,
        @Body request: SendMessageRequest
    ): SendMessageResponse

    /** 查询单条消息处理状态（按 clientId 确认） */
    @GET("chat/v1/chats/{chatId}/messages/by-client/{clientId}")
    suspend fun confirmMessage(
        @Path("chatId") chatId: String,
        @Path("clientId") clientId: String
    ): MessageConfirmation

    /** 重新生成 AI 消息 */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/regenerate")
    suspend fun regenerateMessage(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: Map<String, String> = emptyMap()
    ): RegenerateMessageResponse

    /** 提交回复输出门。 */
    @POST("chat/v1/chats/{chatId}/reply-output-gates/{gateId}/commit")
    suspend fun commitReplyOutputGate(
        @Path("chatId") chatId: String,
        @Path("gateId") gateId: String,
        @Body request: Map<String, String> = emptyMap()
    ): ReplyOutputGateControlResponse

    /** 丢弃回复输出门。 */
    @POST("chat/v1/chats/{chatId}/reply-output-gates/{gateId}/discard")
    suspend fun discardReplyOutputGate(
        @Path("chatId") chatId: String,
        @Path("gateId") gateId: String,
        @Body request: Map<String, String> = emptyMap()
    ): ReplyOutputGateControlResponse

    /** 上传图片到聊天（multipart/form-data） */
    @Multipart
    @POST("chat/v1/upload/chat-image")
    suspend fun uploadChatPhoto(
        @Part file: MultipartBody.Part
    ): UploadChatPhotoResponse

    /** 上传语音到聊天 */
    @Multipart
    @POST("chat/v1/upload/audio")
    suspend fun uploadAudio(
        @Part file: MultipartBody.Part
    ): UploadAudioResponse

    /** 请求图片访问 */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/image-access")
    suspend fun accessImage(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: ImageAccessRequest = ImageAccessRequest()
    ): ImageAccessResponse

    /** 解锁查看内心OS */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/inner-monologue/unlock")
    suspend fun unlockInnerOS(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: InnerOSUnlockRequest = InnerOSUnlockRequest()
    ): InnerOSUnlockResponse

    /** 生成单条消息的内心OS */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/inner-os/generate")
    suspend fun generateInnerOS(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: InnerOSGenerateRequest = InnerOSGenerateRequest()
    ): ApiResponse<InnerOSGenerateResponse>

    /** 扣费获取语音播放授权。 */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/voice-playback/charge")
    suspend fun chargeVoicePlayback(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: Map<String, String> = emptyMap()
    ): VoicePlaybackChargeResponse

    /** 语音播放退款。 */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/voice-playback/refund")
    suspend fun refundVoicePlayback(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: VoicePlaybackRefundRequest
    ): VoicePlaybackRefundResponse

    /** 创建语音通话会话。 */
    @POST("chat/v1/chats/{chatId}/voice-call/sessions")
    suspend fun createVoiceCallMockSession(
        @Path("chatId") chatId: String,
        @Body request: VoiceCallMockSessionRequest = VoiceCallMockSessionRequest()
    ): VoiceCallMockSessionResponse

    /** 结束语音通话会话。 */
    @POST("chat/v1/voice-call/sessions/{sessionId}/end")
    suspend fun endVoiceCallSession(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallEndRequest = VoiceCallEndRequest()
    ): VoiceCallEndResponse

    /** 创建语音通话回应轮次。 */
    @POST("chat/v1/voice-call/sessions/{sessionId}/turns")
    suspend fun createVoiceCallTurn(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallTurnRequest
    ): VoiceCallTurnResponse

    /**
     * 静默时让 AI 主动发起新一轮回复。
     */
    @POST("chat/v1/voice-call/sessions/{sessionId}/idle-turn")
    suspend fun createVoiceCallIdleTurn(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallIdleTurnRequest
    ): VoiceCallTurnResponse

    /**
     * 创建流式音频轮次，音频从 HTTP body 增量读取。
     */
    @Streaming
    @POST("chat/v1/voice-call/sessions/{sessionId}/turns/audio-stream")
    suspend fun streamVoiceCallTurnAudio(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallTurnRequest
    ): Response<ResponseBody>

    /**
     * 静默主动轮次流式音频接口。
     */
    @Streaming
    @POST("chat/v1/voice-call/sessions/{sessionId}/idle-turn/audio-stream")
    suspend fun streamVoiceCallIdleTurnAudio(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallIdleTurnRequest
    ): Response<ResponseBody>

    /** 打断通话时校验声纹。 */
    @POST("chat/v1/voice-call/sessions/{sessionId}/voiceprint/verify")
    suspend fun verifyVoiceCallBargeInVoiceprint(
        @Path("sessionId") sessionId: String,
        @Body request: VoiceCallBargeInVoiceprintVerifyRequest
    ): VoiceCallBargeInVoiceprintVerifyResponse

    /** 领取转账（POST claim） */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/transfer/claim")
    suspend fun claimTransfer(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: Map<String, String> = emptyMap()
    ): TransferActionResponse

    /** 退还转账（POST refund） */
    @POST("chat/v1/chats/{chatId}/messages/{messageId}/transfer/refund")
    suspend fun refundTransfer(
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body request: Map<String, String> = emptyMap()
    ): TransferActionResponse
}

package com.meldabex.moodly.ui.chat

import android.util.Log
import androidx.lifecycle.ViewModel
import com.meldabex.moodly.core.Resource
import com.meldabex.moodly.data.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class VoiceCallMockViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    private var shouldHangupAfterIdleGoodbye = false

    private suspend fun requestLegacyVoiceCallIdleTurn(sessionId: String, stage: VoiceCallIdleTurnStage): Boolean {
        Log.d("VoiceCallLoop", "idle turn legacy fallback start stage=${stage.apiValue} session=$sessionId")
        when (val result = messageRepository.createVoiceCallIdleTurn(sessionId, stage.apiValue)) {
            is Resource.Success -> {
                // The request suspends, so the call may have become active meanwhile. Returning
                // true here reports the turn as handled, so no further fallback is tried and
                // nothing is played.
                if (shouldAbortIdleTurnPlayback(sessionId)) {
                    Log.d("VoiceCallLoop", "idle legacy fallback ignored because call became active stage=${stage.apiValue} session=$sessionId")
                    return true
                }
                val audioUrl = result.data.tts.mediaUrl.resolveMoodlyMediaUrl().orEmpty()
                val assistantText = result.data.tts.text.trim()
                Log.d("VoiceCallLoop", "idle legacy fallback success stage=${stage.apiValue} ttsStatus=${result.data.tts.status} media=${audioUrl.isNotBlank()} textChars=${assistantText.length}")
                // Without audio, false is returned before any state changes, so the caller sees
                // that nothing was played.
                if (audioUrl.isBlank()) {
                    Log.w("VoiceCallLoop", "idle legacy fallback has no role audio stage=${stage.apiValue} textChars=${assistantText.length} session=$sessionId")
                    return false
                }
                // A new playback generation is started before this playback is recorded and the UI
                // state is updated.
                beginAssistantPlaybackGeneration()
                rememberAssistantPlayback(
                    assistantMessageId = result.data.assistantMessageId,
                    assistantText = assistantText,
                    source = VoiceCallAssistantPlaybackSource.IdleFollowup,
                    idleStage = stage,
                )
                // This is reassigned on every successful idle turn, so only the Goodbye60s stage
                // leaves it true. Any other stage clears it.
                shouldHangupAfterIdleGoodbye = stage == VoiceCallIdleTurnStage.Goodbye60s
                _uiState.update {
                    it.copy(
                        assistantText = assistantText,
                        assistantAudioUrl = audioUrl,
                        assistantPlaybackNonce = it.assistantPlaybackNonce + 1,
                        assistantSpeaking = true,
                        isThinking = false,
                        isListening = false,
                        userSpeaking = false,
                        thinkingText = "",
                    )
                }
                return true
            }
            is Resource.Error -> Log.w("VoiceCallLoop", "idle legacy fallback failed stage=${stage.apiValue} message=${result.message}", result.throwable)
            // Loading, like Error, falls through to return false.
            Resource.Loading -> Unit
        }
        return false
    }

    /** 请求一句打断确认（“等下”）并直接播放；流式不可用或无声时回退到旧接口。 */
    private suspend fun requestAndPlayInterruptAckTurn(sessionId: String): Boolean {
        // The id is based on milliseconds. The legacy request appends "-legacy" so its id never
        // equals the stream attempt's.
        val ackClientMessageId = "android_voice_call_interrupt_ack_${System.currentTimeMillis()}"
        Log.d("VoiceCallLoop", "interrupt ack turn request start session=$sessionId")
        val streamPlayed = if (canUseDirectAudioStream(sessionId)) {
            requestAndPlayVoiceCallTurnStream(
                sessionId = sessionId,
                userText = "\u7b49\u4e0b",
                clientMessageId = ackClientMessageId,
                fromInterruptAcknowledgement = true,
            )
        } else false
        // If the stream played, or the result should be ignored, the legacy request is skipped. In
        // the ignored case the stream's false is passed on.
        if (streamPlayed || shouldIgnoreTurnResult(sessionId)) return streamPlayed
        Log.w("VoiceCallLoop", "interrupt ack stream unavailable or inaudible; requesting legacy fallback clientMessageId=$ackClientMessageId")
        return requestLegacyVoiceCallTurn(
            sessionId = sessionId,
            userText = "\u7b49\u4e0b",
            clientMessageId = "$ackClientMessageId-legacy",
        )
    }

}

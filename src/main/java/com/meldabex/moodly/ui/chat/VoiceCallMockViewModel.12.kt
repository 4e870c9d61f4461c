package com.meldabex.moodly.ui.chat

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

class VoiceCallMockViewModel(
    private val appContext: Context,
    private val okHttpClient: OkHttpClient,
) : ViewModel() {

    private val _uiState = MutableStateFlow(VoiceCallMockUiState())

    fun dismissCandyPaymentDialog() {
        trackVoiceCall(
            "voice_call_balance_popup_click",
            mapOf("popup_type" to "candy_payment", "button_name" to "close")
        )
        _uiState.update { state ->
            state.copy(
                showRechargePopup = state.hasStartedCall && !state.endRequested && !state.isCandyPaymentActive,
                showCandyPaymentDialog = false
            )
        }
    }

    fun confirmCandyPayment() {
        // The session id is read before the update so the launched opening turn uses it. It
        // becomes empty when no session is set.
        val sessionId = _uiState.value.session?.sessionId?.trim() ?: ""
        // These are assigned inside the update lambda and read after it for tracking. The lambda
        // may rerun, so each branch sets every value it reports.
        var failReason: String? = null
        var result = "success"
        var shouldSendOpeningTurn = false
        _uiState.update { state ->
            val session = state.session
            // A session without ready TTS fails the payment before the balance is checked. No
            // candies are spent and the recharge popup is not shown.
            if (session != null && !isVoiceCallSessionTtsReady(session)) {
                failReason = "tts_unavailable"
                result = "fail"
                state.copy(
                    errorMessage = voiceCallSessionTtsUnavailableMessage(session),
                    showRechargePopup = false,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false
                )
            } else if (state.candyBalance >= 100) {
                // 100 candies buy 60 seconds; an ongoing call extends its budget instead of restarting it.
                shouldSendOpeningTurn = !state.hasStartedCall && sessionId.isNotBlank()
                state.copy(
                    durationBudgetSeconds = if (state.hasStartedCall) {
                        // A mid-call top-up adds 60 to whichever is larger, the budget or the
                        // elapsed time, so an overrun is not paid back. Budget 60 with 75 elapsed
                        // gives 135, not 120.
                        max(state.durationBudgetSeconds, state.elapsedSeconds) + 60
                    } else {
                        60
                    },
                    candyBalance = state.candyBalance - 100,
                    hasStartedCall = true,
                    showRechargePopup = false,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = true
                )
            } else {
                failReason = "insufficient_candy"
                result = "fail"
                state.copy(
                    showRechargePopup = true,
                    showCandyPaymentDialog = false,
                    isCandyPaymentActive = false
                )
            }
        }
        trackVoiceCall(
            "voice_call_candy_pay_result",
            mapOf(
                "result" to result,
                "fail_reason" to failReason,
                "payment_source" to "candy_fallback",
                "candy_cost" to 100,
                "added_seconds" to if (result == "success") 60 else 0
            )
        )
        if (shouldSendOpeningTurn) {
            _uiState.value.session?.let { session ->
                trackVoiceCallStart(session, _uiState.value.durationBudgetSeconds)
            }
            viewModelScope.launch {
                sendOpeningTurn(sessionId)
            }
        }
    }

    fun selectDurationPackage(minutes: Int) {
        _uiState.update { it.copy(selectedDurationMinutes = minutes) }
    }

    override fun onCleared() {
        // Timers and generations are invalidated before playback stops, so late callbacks see
        // stale generations and do nothing.
        cancelIdleTurnTimer(true)
        cancelSlowTurnOpenMic()
        invalidateUserTurnGeneration()
        invalidateAssistantPlaybackGeneration()
        stopActiveStreamPlayback()
        super.onCleared()
    }

    fun consumeIdleGoodbyeHangupEvent() {
        _uiState.update { it.copy(idleGoodbyeHangupEvent = "") }
    }

    /** Downloads the media into the playback cache; returns null when the URL is blank or the download fails. */
    suspend fun cacheMediaForPlayback(mediaUrl: String): File? {
        val normalizedUrl = mediaUrl.trim()
        if (normalizedUrl.isBlank()) return null
        return withContext(Dispatchers.IO) {
            // Any failure, whether HTTP status, empty body or IO, is logged and turned into null.
            runCatching {
                val cacheDir = File(appContext.cacheDir, "voice-call-playback")
                cacheDir.mkdirs()
                // Pruning runs before each download so the cache directory does not grow without
                // limit.
                prunePlaybackCache(cacheDir)
                val request = Request.Builder().url(normalizedUrl).get().build()
                okHttpClient.newCall(request).execute().use { response ->
                    check(response.isSuccessful) { "media download failed code=${response.code}" }
                    val body = checkNotNull(response.body) { "media download empty body" }
                    val file = File.createTempFile("voice-call-tts-", ".wav", cacheDir)
                    FileOutputStream(file).use { output ->
                        body.byteStream().use { input -> input.copyTo(output) }
                    }
                    // A zero-length file is deleted and raised as an error, so the caller gets
                    // null rather than an empty WAV.
                    if (file.length() <= 0L) {
                        runCatching { file.delete() }
                        error("media download empty file")
                    }
                    // The header sizes are rewritten from the actual file length after the
                    // download.
                    normalizeWavHeaderSizes(file)
                    Log.d("VoiceCallPlayback", "cached bytes=${file.length()} ${describeWavHeader(file)}")
                    file
                }
            }.onFailure {
                Log.w("VoiceCallPlayback", "cache failed", it)
            }.getOrNull()
        }
    }
}

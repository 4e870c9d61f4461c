package com.meldabex.moodly.ui.chat

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.meldabex.moodly.core.ChatLatencyTrace
import com.meldabex.moodly.core.content.SensitiveContentFilter
import com.meldabex.moodly.core.content.SensitiveContentScope
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.isCharacterMessage
import com.meldabex.moodly.data.model.transferStatus
import com.meldabex.moodly.ui.base.BaseViewModel
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ChatDetailViewModel : BaseViewModel() {
    private val suppressedReplyGateIds = mutableSetOf<String>()
    private val readyReplyGateIds = mutableSetOf<String>()
    /**
     * Insertion order is kept so a flush enqueues replies in arrival order, and a repeated id
     * replaces its earlier entry.
     */
    private val deferredPresentationMessages = linkedMapOf<String, Message>()

    internal val _events = MutableSharedFlow<ChatDetailEvent>()

    private var activeReplyGate: ReplyOutputGateContext? = null
    private var replyGateWaitJob: Job? = null

    internal val transferActionInFlightIds: MutableSet<String> = mutableSetOf()

    fun updateTransferStatus(
        chatId: String,
        message: Message,
        action: String,
        onUpdated: (Message) -> Unit
    ) {
        if (!message.isCharacterMessage) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("只能处理对方发来的转账"))
            }
            return
        }
        // Trimmed and lower-cased, so " Accept " becomes "accept".
        val normalizedAction = action.trim().lowercase()
        // Checked before the in-flight set, so a transfer that is no longer pending never takes a
        // slot there.
        if (message.transferStatus() != "pending") {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("当前转账已处理"))
            }
            return
        }
        // add() returns false when this message already has an action in flight, so a repeated tap
        // gets a toast instead of a second request.
        if (!transferActionInFlightIds.add(message.id)) {
            viewModelScope.launch {
                _events.emit(ChatDetailEvent.ShowToast("转账处理中，请稍候"))
            }
            return
        }
        viewModelScope.launch {
            applyTransferStatus(normalizedAction, chatId, message, onUpdated)
        }
    }

    private fun appendLocalInputModerationFallback() {
        val now = OffsetDateTime.now()
        val message = Message(
            id = "local_moderation_${UUID.randomUUID()}",
            senderType = "character",
            content = SensitiveContentFilter.notice(SensitiveContentScope.OUTPUT),
            createdAt = now.plusNanos(1_000_000).toString(),
            messageType = "text",
            extra = mapOf(
                "local_moderation" to true,
                "moderation_scope" to "input"
            ),
            isLocal = true
        )
        recordLocalInputModerationMessage(message)
        appendMessage(message, false)
    }

    private fun prepareReplyOutputGateForSend(
        localMessageId: String,
        baselineLastCharacterMessageId: String?,
        contentSnapshot: String
    ): ReplyOutputGateContext {
        var interruptCount = 0
        // A previous gate that already reached READY_TO_SHOW is recorded as ready rather than
        // suppressed, and the interrupt count restarts at zero.
        activeReplyGate?.let { previous ->
            if (previous.phase == ReplyOutputGatePhase.READY_TO_SHOW) {
                readyReplyGateIds += previous.gateId
                activeReplyGate = null
                return@let
            }
            suppressReplyGate(previous)
            // Each interruption adds one to the previous gate's count, capped at 5 so the limit
            // check below stays reachable.
            interruptCount = (previous.interruptCount + 1).coerceAtMost(5)
        }
        activeReplyGate = null
        cancelReplyGateTimers()
        // After five interruptions in a row, replies are shown directly instead of being held.
        if (interruptCount >= 5) {
            // A DIRECT gate holds nothing, so anything still deferred is released now.
            flushDeferredPresentationMessages()
            return ReplyOutputGateContext(
                UUID.randomUUID().toString(),
                ReplyOutputGateMode.DIRECT,
                interruptCount,
                localMessageId,
                baselineLastCharacterMessageId,
                contentSnapshot,
                ReplyOutputGatePhase.READY_TO_SHOW
            )
        }
        val gate = ReplyOutputGateContext(
            UUID.randomUUID().toString(),
            ReplyOutputGateMode.HOLD,
            interruptCount,
            localMessageId,
            baselineLastCharacterMessageId,
            contentSnapshot,
            ReplyOutputGatePhase.DETECTING
        )
        activeReplyGate = gate
        ChatLatencyTrace.mark(gate.gateId, "send_started")
        startReplyGateDetectTimer(gate.gateId)
        return gate
    }

    private fun markReplyGateInputActivity() {
        val gate = activeReplyGate ?: return
        if (gate.phase == ReplyOutputGatePhase.READY_TO_SHOW) return
        val now = SystemClock.elapsedRealtime()
        activeReplyGate = gate.copy(
            phase = ReplyOutputGatePhase.WAITING,
            inputDetected = true,
            lastInputAtMs = now
        )
        ChatLatencyTrace.mark(gate.gateId, "input_detected_wait_1500ms")
        startReplyGateWaitTimer(gate.gateId)
    }

    private fun startReplyGateDetectTimer(gateId: String) {
        // Shares the wait job, so starting either timer cancels the other.
        startReplyGateWaitTimer(gateId)
    }

    private fun startReplyGateWaitTimer(gateId: String) {
        replyGateWaitJob?.cancel()
        replyGateWaitJob = viewModelScope.launch {
            val gate = activeReplyGate ?: return@launch
            if (gate.gateId != gateId) return@launch
            val deadline = ReplyPresentationWindow.deadline(gate.startedAtMs, gate.lastInputAtMs)
            // A deadline already passed gives a zero delay instead of a negative one.
            kotlinx.coroutines.delay((deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
            // The gate is read again after the delay because it may have been replaced, suppressed
            // or made ready in the meantime.
            val latest = activeReplyGate ?: return@launch
            if (latest.gateId != gateId || latest.phase == ReplyOutputGatePhase.READY_TO_SHOW) return@launch
            ChatLatencyTrace.mark(
                gateId,
                if (latest.inputDetected) "ready_after_input_wait" else "ready_without_input"
            )
            activeReplyGate = latest.copy(
                phase = ReplyOutputGatePhase.READY_TO_SHOW
            )
            deliverReplyGateIfReady(gateId)
            flushDeferredPresentationMessages()
        }
    }

    private fun shouldDeferPresentation(message: Message): Boolean {
        val gate = activeReplyGate ?: return false
        if (gate.phase == ReplyOutputGatePhase.READY_TO_SHOW) return false
        if (!message.isCharacterMessage) return false
        // A message already on the timeline is never held back a second time.
        if (currentTimelineMessages().any { it.id == message.id }) return false
        deferredPresentationMessages[message.id] = message
        ChatLatencyTrace.mark(message.id, "presentation_deferred")
        return true
    }

    private fun flushDeferredPresentationMessages() {
        // The map is copied and cleared before enqueueing, so each deferred message is released at
        // most once.
        val pending = deferredPresentationMessages.values.toList()
        deferredPresentationMessages.clear()
        enqueueCharacterMessages(pending)
    }

    private fun deliverReplyGateIfReady(gateId: String) {
        val gate = activeReplyGate ?: return
        // With no result yet, nothing is delivered here.
        val result = gate.result ?: return
        if (gate.gateId != gateId || gate.phase != ReplyOutputGatePhase.READY_TO_SHOW) return
        finishReplyGate(
            gateId = gateId,
            result = result,
            gate = gate,
            commit = gate.mode == ReplyOutputGateMode.HOLD
        )
    }

    private fun suppressReplyGate(gate: ReplyOutputGateContext) {
        val suppressedMessageIds = gate.result?.assistantMessages.orEmpty()
            .map { it.id }
            .toSet()
        // Drops deferred messages that belong to this gate, matched either by assistant message id
        // or by the gate id stored in their extra map.
        deferredPresentationMessages.entries.removeAll { (id, message) ->
            id in suppressedMessageIds ||
                (message.extra["reply_output_gate"] as? Map<*, *>)?.get("gate_id") == gate.gateId
        }
        suppressedReplyGateIds += gate.gateId
        if (gate.mode == ReplyOutputGateMode.HOLD) {
            discardReplyGate(gate.gateId)
        }
        // The active gate is cleared only if it is still this gate.
        if (activeReplyGate?.gateId == gate.gateId) {
            activeReplyGate = null
        }
        cancelReplyGateTimers()
    }

}

package com.meldabex.moodly.data.stream

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldabex.moodly.config.AppEnvironment
import com.meldabex.moodly.data.auth.AuthTokenStore
import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.UsageTimeReminderConfig
import com.meldabex.moodly.data.model.YouthModeReminderConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The app's one realtime socket, opened at `AppEnvironment.webSocketBaseUrl + "/v1/ws"` with the
 * session's `Authorization: Bearer <token>` header, through the main OkHttpClient.
 *
 * Wire format: every frame is a JSON text `{"type": "<type>", "data": {…}}`.
 * Server to app (keys of `data`; `message` is a chat Message as the REST API sends it, `config` has the
 * fields of the named config class):
 * - `character_message` {chat_id, message}; `proactive_message` {chat_id, message}
 * - `user_message_ack` {chat_id, client_message_id, message}
 * - `new_moment` {character_uid, preview}
 * - `typing` {chat_id, state: true|false}
 * - `character_status` {character_uid, availability}
 * - `usage_time_reminder` {trigger_id, config: UsageTimeReminderConfig}
 * - `youth_mode_reminder` {trigger_id, config: YouthModeReminderConfig}
 * - `real_name_auth_prompt` {trigger_id, config: ForceRealNameAuthConfig}
 * - `crisis_support_alert` {chat_id, trigger_id, config: CrisisSupportAlertConfig}
 * - `ping` {} (the app answers `pong`)
 * App to server: `typing` {chat_id}; `pong` {}.
 * Unknown types are ignored.
 */
@Singleton
class GlobalWebSocketManager @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val authTokenStore: AuthTokenStore,
    private val persistenceCoordinator: RealtimeMessagePersistenceCoordinator,
    private val reliableMessageDelivery: ReliableMessageDelivery,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    private val lock = Any()
    private var socket: WebSocket? = null
    private var wanted = false
    private var foreground = true
    private var attempts = 0
    private var reconnectJob: Job? = null

    /** Frames are handled one at a time, in the order they arrived. */
    private val incoming = Channel<String>(Channel.UNLIMITED)

    // The last event with a trigger id is replayed to a new collector; collectors skip trigger ids they have seen.
    private val _events = MutableSharedFlow<AppRealtimeEvent>(replay = 1, extraBufferCapacity = 64)
    val events: Flow<AppRealtimeEvent> = _events.asSharedFlow()

    init {
        scope.launch { for (text in incoming) runCatching { handle(text) }.onFailure { Log.w(TAG, "realtime frame dropped", it) } }
    }

    /** Opens the socket unless it is open or opening, or there is no signed-in session. */
    fun connectIfNeeded() {
        synchronized(lock) { wanted = true }
        scope.launch { open() }
    }

    fun disconnect() {
        synchronized(lock) {
            wanted = false
            reconnectJob?.cancel()
            socket?.close(1000, "logout")
            socket = null
        }
    }

    fun sendTyping(chatId: String) {
        send("typing", mapOf("chat_id" to chatId))
    }

    /** Recovery follows the app's visibility; coming back to the foreground reconnects a dropped socket. */
    fun setAppInForeground(inForeground: Boolean) {
        synchronized(lock) { foreground = inForeground }
        reliableMessageDelivery.foreground(inForeground)
        if (inForeground && synchronized(lock) { wanted }) connectIfNeeded()
    }

    private fun open() {
        val token = authTokenStore.getCurrentToken()
        synchronized(lock) {
            if (!wanted || socket != null || token.isNullOrBlank() || authTokenStore.currentIsGuest) return
            val request = Request.Builder()
                .url("${AppEnvironment.webSocketBaseUrl}/v1/ws")
                .header("Authorization", "Bearer $token")
                .build()
            socket = okHttpClient.newWebSocket(request, Listener())
        }
    }

    private fun send(type: String, data: Map<String, Any?>) {
        synchronized(lock) { socket }?.send(gson.toJson(mapOf("type" to type, "data" to data)))
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(lock) { attempts = 0 }
            // Anything sent while the socket was down is fetched by recovery.
            reliableMessageDelivery.requestRecovery()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            incoming.trySend(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w(TAG, "realtime socket failed: ${response?.code ?: t.message}")
            dropped(webSocket)
        }
    }

    /** Reconnects after 1, 2, 4 … up to 30 seconds while the session wants a socket and the app is in the foreground. */
    private fun dropped(webSocket: WebSocket) {
        synchronized(lock) {
            if (socket !== webSocket) return
            socket = null
            if (!wanted || !foreground) return
            val wait = 1000L shl attempts.coerceAtMost(5)
            attempts++
            reconnectJob?.cancel()
            reconnectJob = scope.launch {
                delay(wait.coerceAtMost(30_000L))
                open()
            }
        }
    }

    private suspend fun handle(text: String) {
        val frame = JsonParser.parseString(text).asJsonObject
        val data = frame.getAsJsonObject("data") ?: JsonObject()
        fun str(key: String) = data.get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        fun message() = gson.fromJson(data.get("message"), Message::class.java)
        val event = when (frame.get("type")?.asString) {
            "character_message" -> AppRealtimeEvent.CharacterMessage(str("chat_id"), message().also { persist(str("chat_id"), it) })
            "proactive_message" -> AppRealtimeEvent.ProactiveMessage(str("chat_id"), message().also { persist(str("chat_id"), it) })
            "user_message_ack" -> {
                val message = message()
                val account = reliableMessageDelivery.accountId()
                if (account != null) reliableMessageDelivery.acknowledge(account, str("chat_id"), message, str("client_message_id"))
                else persist(str("chat_id"), message)
                AppRealtimeEvent.UserMessageAck(str("chat_id"), str("client_message_id"), message)
            }
            "new_moment" -> AppRealtimeEvent.NewMoment(str("character_uid"), str("preview"))
            "typing" -> AppRealtimeEvent.Typing(str("chat_id"), data.get("state")?.asBoolean ?: false)
            "character_status" -> AppRealtimeEvent.CharacterStatusUpdate(str("character_uid"), str("availability"))
            "usage_time_reminder" -> AppRealtimeEvent.UsageTimeReminder(str("trigger_id"), config(data, UsageTimeReminderConfig::class.java))
            "youth_mode_reminder" -> AppRealtimeEvent.YouthModeReminder(str("trigger_id"), config(data, YouthModeReminderConfig::class.java))
            "real_name_auth_prompt" -> AppRealtimeEvent.RealNameAuthPrompt(str("trigger_id"), config(data, ForceRealNameAuthConfig::class.java))
            "crisis_support_alert" -> AppRealtimeEvent.CrisisSupportAlert(str("chat_id"), str("trigger_id"), config(data, CrisisSupportAlertConfig::class.java))
            "ping" -> { send("pong", emptyMap()); null }
            else -> null
        }
        if (event != null) {
            _events.emit(event)
            if (str("trigger_id").isEmpty()) _events.resetReplayCache()
        }
    }

    private fun <T> config(data: JsonObject, type: Class<T>): T = gson.fromJson(data.get("config") ?: JsonObject(), type)

    /** A failed write is logged; the event still reaches the screens, and recovery fetches the message again. */
    private suspend fun persist(chatId: String, message: Message) {
        runCatching { persistenceCoordinator.persist(chatId, message) }.onFailure { Log.w(TAG, "realtime message not stored", it) }
    }

    private companion object {
        const val TAG = "GlobalWebSocket"
    }
}

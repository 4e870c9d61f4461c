// Stand-in for the Moodly backend: the REST API the app reaches at AppEnvironment.apiBaseUrl and the
// realtime socket GlobalWebSocketManager opens at AppEnvironment.webSocketBaseUrl + "/v1/ws".
// In-memory, started in-process on a free loopback port by tests and the start command:
//     val server = MoodlyStubServer().start()   // also sets the system property moodly.apiBaseUrl
// It does the backend's work plainly: accounts by phone and SMS code (the code is printed to the log and
// read by tests with smsCode(phone); the human check is never required), tokens with refresh, chats that
// persist, character replies computed from the message and the character, balances and orders (an order
// stays unpaid until a test calls markOrderPaid), speech (a tone WAV as long as the text) and speech
// recognition (text made from the audio's length). Routes are in the *Routes.kt files beside this one.
package com.meldabex.moodly.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.net.InetAddress
import java.time.Instant
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Headers
import okhttp3.WebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

typealias Obj = MutableMap<String, Any?>

fun obj(vararg pairs: Pair<String, Any?>): Obj = linkedMapOf(*pairs)

/** A failure the client sees: an HTTP error with `{"error":{code,message}}`, or, on enveloped paths, `{code,msg}`. */
class ApiError(val status: Int, val code: String, message: String) : RuntimeException(message)

/** A reply given as-is (raw bytes and headers) instead of JSON. */
class RawReply(val status: Int, val bytes: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())

class MoodlyStubServer : Closeable {
    internal val gson = GsonBuilder().create()
    private val web = MockWebServer()
    private val ids = AtomicLong(1000)
    internal val routes = mutableListOf<Route>()
    private val logLines = mutableListOf<String>()
    /** What the server has logged so far: a copy, taken under the lock its threads append under. */
    val log: List<String> get() = synchronized(this) { logLines.toList() }

    // state: all of it is read and written under `this` lock (see dispatch)
    internal val accounts = linkedMapOf<String, Account>()          // uid -> account
    internal val smsCodes = mutableMapOf<String, String>()          // phone -> last code sent
    internal val accessTokens = mutableMapOf<String, String>()      // token -> uid
    internal val refreshTokens = mutableMapOf<String, String>()     // refresh token -> uid
    internal val files = mutableMapOf<String, Pair<String, ByteArray>>() // name -> (mime, bytes)
    internal val orders = linkedMapOf<String, Order>()
    internal val sockets = mutableMapOf<String, MutableList<WebSocket>>() // uid -> open sockets
    internal val chats = linkedMapOf<String, Chat>()
    internal val characters = linkedMapOf<String, Obj>()
    internal val wechatQrCodes = linkedMapOf<String, Obj>()       // activation id -> {uid, bind_character_id, scanned}
    /** `GET v1/app/startup-strategy` data; its `ext.android_feature_flags` map is what [setFeatureFlag] sets. */
    val startupStrategy: Obj = obj(
        "enabled" to false, "type" to "close",
        "ext" to obj("android_feature_flags" to obj("phone_login_entry_enabled" to true)),
    )
    /** `GET v1/app/activity-configs/active` items (AppActivityConfig shape); empty unless a test adds some. */
    val activityConfigs = mutableListOf<Obj>()

    lateinit var baseUrl: String
        private set

    init {
        authRoutes(); chatRoutes(); characterRoutes(); momentRoutes(); walletRoutes(); miscRoutes()
    }

    fun start(): MoodlyStubServer {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = this@MoodlyStubServer.dispatch(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${web.port}"
        System.setProperty("moodly.apiBaseUrl", baseUrl)
        return this
    }

    override fun close() {
        synchronized(this) { sockets.values.flatten().forEach { it.close(1001, "server stopping") } }
        web.shutdown()
    }

    // ---- the API tests use ------------------------------------------------------------------------

    /** The last SMS code sent to [phone] (login or phone binding), or null. */
    @Synchronized fun smsCode(phone: String): String? = smsCodes[phone]

    /** The account registered with [phone]. */
    @Synchronized fun account(phone: String): Account? = accounts.values.firstOrNull { it.phone == phone && !it.deleted }

    /** Signs [phone] in without the SMS step (registering it if new); returns (token, refresh token). */
    @Synchronized fun signIn(phone: String): Pair<String, String> =
        issueTokens((account(phone) ?: Account(nextId("u"), phone).also { accounts[it.uid] = it }).uid)

    /** Makes every access token of [phone]'s account invalid (the next call gets 401, refresh still works). */
    @Synchronized fun expireAccessTokens(phone: String) {
        val uid = account(phone)?.uid ?: return
        accessTokens.values.removeAll { it == uid }
    }

    /** Makes every token of [phone]'s account invalid, refresh tokens too (the session is over). */
    @Synchronized fun revokeSession(phone: String) {
        val uid = account(phone)?.uid ?: return
        accessTokens.values.removeAll { it == uid }; refreshTokens.values.removeAll { it == uid }
    }

    /** Marks an order paid, crediting what it bought. Only tests call this: no payment ever completes by itself. */
    @Synchronized fun markOrderPaid(orderId: String) = orders.getValue(orderId).pay(this)

    /**
     * Plays the user scanning [phone]'s latest official-account QR code in WeChat: the account follows the
     * official account, bound to that code's character, and the code's status reads connected.
     */
    @Synchronized fun scanWeChatQr(phone: String) {
        val uid = account(phone)!!.uid
        val (id, qr) = wechatQrCodes.entries.last { it.value["uid"] == uid }
        val c = characters[qr["bind_character_id"]]
        qr["scanned"] = true
        accounts.getValue(uid).wechatMp = obj("open_id" to "o_$uid", "subscribed_at" to now(), "bind_character_id" to c?.get("character_uid"),
            "character" to c?.let { obj("character_id" to it["character_uid"], "name" to it["name"], "avatar_url" to it["avatar_url"]) }, "updated_at" to now())
        log("wechat-mp qr $id scanned")
    }

    /** Sets a flag in the startup strategy's `ext.android_feature_flags` (e.g. phone_inspect_enabled). */
    @Suppress("UNCHECKED_CAST")
    @Synchronized fun setFeatureFlag(name: String, value: Any?) {
        ((startupStrategy["ext"] as Obj)["android_feature_flags"] as Obj)[name] = value
    }

    /** Pushes one realtime event `{"type":type,"data":data}` to every open socket of [phone]'s account. */
    @Synchronized fun pushEvent(phone: String, type: String, data: Map<String, Any?>): Int {
        val uid = account(phone)?.uid ?: return 0
        return push(uid, type, data)
    }

    /** Adds a character message to [chatId] (proactive or not; of [type] with [extra], e.g. a transfer) and pushes it on the socket; returns it. */
    @Synchronized fun pushCharacterMessage(chatId: String, content: String, proactive: Boolean = false, type: String = "text", extra: Obj = obj()): Obj {
        val chat = chats.getValue(chatId)
        val message = chat.add(this, "character", content, type, extra = extra, proactive = proactive)
        push(chat.uid, if (proactive) "proactive_message" else "character_message", obj("chat_id" to chatId, "message" to message))
        return message
    }

    /** Closes the sockets of [phone]'s account from the server side, as a network drop would. */
    @Synchronized fun dropSockets(phone: String) {
        account(phone)?.let { sockets.remove(it.uid) }?.forEach { it.close(1001, "going away") }
    }

    /** Number of sockets [phone]'s account has open. */
    @Synchronized fun openSockets(phone: String): Int = account(phone)?.let { sockets[it.uid]?.size } ?: 0

    // ---- shared helpers ---------------------------------------------------------------------------

    internal fun nextId(prefix: String) = "${prefix}_${ids.incrementAndGet()}"
    internal fun now(): String = Instant.now().toString()
    @Synchronized internal fun log(line: String) { println("[moodly-stub] $line"); logLines += line }

    internal fun push(uid: String, type: String, data: Map<String, Any?>): Int {
        val text = gson.toJson(obj("type" to type, "data" to data))
        return sockets[uid].orEmpty().count { it.send(text) }
    }

    /** Stores bytes and returns the URL this server serves them at. */
    internal fun store(bytes: ByteArray, mime: String, ext: String): String {
        val name = "${nextId("f")}.$ext"
        files[name] = mime to bytes
        return "$baseUrl/files/$name"
    }

    internal fun issueTokens(uid: String): Pair<String, String> {
        // Shaped like a JWT (header.payload.signature): the app reads the uid from the payload.
        val b64 = java.util.Base64.getUrlEncoder().withoutPadding()
        val payload = gson.toJson(obj("uid" to uid, "jti" to nextId("at")))
        val token = "e30." + b64.encodeToString(payload.toByteArray()) + "." + java.util.UUID.randomUUID()
        val refresh = nextId("rt") + "_" + java.util.UUID.randomUUID()
        accessTokens[token] = uid; refreshTokens[refresh] = uid
        return token to refresh
    }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.trim('/')
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        if (path == "v1/ws") return synchronized(this) { realtimeUpgrade(accessTokens[bearer]?.let { accounts[it] }) }
        val method = request.method!!
        // A literal segment beats a {placeholder}: "moments/notifications" is not moment "notifications".
        val (route, params) = routes.mapNotNull { r -> r.match(method, path)?.let { r to it } }.minByOrNull { it.second.size }
            ?: return json(404, obj("error" to obj("code" to "NOT_FOUND", "message" to "no route $method /$path")))
        return synchronized(this) {
            val user = accessTokens[bearer]?.let { accounts[it] }?.takeUnless { it.deleted }
            if (!route.public && user == null) {
                return@synchronized json(401, obj("error" to obj("code" to "UNAUTHORIZED", "message" to "登录状态已过期")))
            }
            try {
                when (val out = route.handle(Call(this, request, params, user))) {
                    is RawReply -> MockResponse().setResponseCode(out.status).setHeader("Content-Type", out.type)
                        .apply { out.headers.forEach { (k, v) -> setHeader(k, v) } }.setBody(Buffer().write(out.bytes))
                    else -> json(200, if (route.enveloped) obj("code" to 0, "msg" to "ok", "data" to out) else out)
                }
            } catch (e: ApiError) {
                if (route.enveloped) json(200, obj("code" to e.status, "msg" to e.message, "data" to null))
                else json(e.status, obj("error" to obj("code" to e.code, "message" to e.message)))
            }
        }
    }

    private fun json(status: Int, body: Any?) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    // ---- the route table --------------------------------------------------------------------------

    class Route(val method: String, pattern: String, val enveloped: Boolean, val public: Boolean, val handle: Call.() -> Any?) {
        private val parts = pattern.split('/')
        fun match(method: String, path: String): Map<String, String>? {
            if (method != this.method) return null
            val segs = path.split('/')
            if (segs.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for ((p, s) in parts.zip(segs)) {
                if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
            }
            return params
        }
    }

    /** A route answering bare JSON. */
    internal fun bare(method: String, pattern: String, public: Boolean = false, handle: Call.() -> Any?) {
        routes += Route(method, pattern, enveloped = false, public = public, handle = handle)
    }

    /** A route answering `{"code":0,"msg":"ok","data":…}`. */
    internal fun env(method: String, pattern: String, public: Boolean = false, handle: Call.() -> Any?) {
        routes += Route(method, pattern, enveloped = true, public = public, handle = handle)
    }
}

/** One request as a route sees it. */
class Call(val server: MoodlyStubServer, val request: RecordedRequest, val params: Map<String, String>, val user: Account?) {
    val me: Account get() = user ?: throw ApiError(401, "UNAUTHORIZED", "请先登录")
    fun path(name: String) = params.getValue(name)
    fun query(name: String): String? = request.requestUrl!!.queryParameter(name)
    private val raw: ByteArray by lazy { request.body.clone().readByteArray() }
    val body: JsonObject by lazy {
        val text = raw.decodeToString()
        if (request.getHeader("Content-Type")?.contains("multipart") == true || text.isBlank()) JsonObject()
        else runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() }
    }
    fun str(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.asString
    fun int(key: String): Int? = body.get(key)?.takeUnless { it.isJsonNull }?.asDouble?.toInt()
    fun bool(key: String): Boolean? = body.get(key)?.takeUnless { it.isJsonNull }?.asBoolean
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "INVALID_PARAM", "缺少参数 $key")

    /** Multipart parts by name: (headers, bytes). */
    val parts: Map<String, Pair<Headers, ByteArray>> by lazy {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        if (boundary.isEmpty()) return@lazy emptyMap()
        val text = String(raw, Charsets.ISO_8859_1)
        text.split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "").trim()
            if (head.isEmpty()) return@mapNotNull null
            val headers = Headers.headersOf(*head.lines().flatMap { listOf(it.substringBefore(':').trim(), it.substringAfter(':').trim()) }.toTypedArray())
            val name = Regex("name=\"([^\"]*)\"").find(headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: return@mapNotNull null
            name to (headers to chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
    fun partText(name: String): String? = parts[name]?.second?.decodeToString()

    /** Stores the multipart part [name] (default "file") and returns (url, mime, bytes). */
    fun upload(name: String = "file"): Triple<String, String, ByteArray> {
        val (headers, bytes) = parts[name] ?: throw ApiError(400, "FILE_REQUIRED", "缺少文件")
        val mime = headers["Content-Type"] ?: "application/octet-stream"
        val ext = Regex("filename=\"[^\"]*\\.([A-Za-z0-9]+)\"").find(headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
            ?: mime.substringAfter('/').substringBefore(';')
        return Triple(server.store(bytes, mime, ext), mime, bytes)
    }
}

/** JSON element to plain Kotlin values (whole numbers as Int/Long), for merging request bodies into state. */
fun JsonElement.plain(): Any? = when {
    isJsonNull -> null
    isJsonObject -> asJsonObject.entrySet().associateTo(linkedMapOf()) { (k, v) -> k to v.plain() }
    isJsonArray -> asJsonArray.map { it.plain() }
    asJsonPrimitive.isBoolean -> asBoolean
    asJsonPrimitive.isNumber -> asDouble.let { d -> if (d % 1.0 == 0.0) (if (d in Int.MIN_VALUE.toDouble()..Int.MAX_VALUE.toDouble()) d.toInt() else d.toLong()) else d }
    else -> asString
}

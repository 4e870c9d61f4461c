// Backend stand-in (see MoodlyStubServer.kt): sign-in, tokens, the user's profile, and the realtime socket.
package com.meldabex.moodly.stubserver

import com.google.gson.JsonParser
import java.time.LocalDate
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

internal fun MoodlyStubServer.authRoutes() {
    fun sendCode(phone: String): Obj {
        if (!phone.matches(Regex("1\\d{10}"))) throw ApiError(400, "INVALID_PHONE", "请输入正确的手机号")
        // Nothing is sent to the phone: the code is only logged and kept in smsCodes, although the
        // reply says it was sent.
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        smsCodes[phone] = code
        log("SMS code for $phone: $code")
        return obj("success" to true, "message" to "验证码已发送")
    }

    fun checkCode(phone: String, code: String) {
        if (smsCodes[phone] != code) throw ApiError(400, "INVALID_CODE", "验证码错误")
        smsCodes.remove(phone)
    }

    fun session(a: Account): Obj {
        val (token, refresh) = issueTokens(a.uid)
        return obj("token" to token, "refresh_token" to refresh, "user" to a.json())
    }

    fun accountFor(phone: String) = account(phone)
        ?: Account(nextId("u"), phone).also { accounts[it.uid] = it; log("new account ${it.uid} for $phone") }

    bare("POST", "v1/auth/send-code", public = true) { sendCode(need("phone")) }
    bare("GET", "v1/auth/slide-captcha/page", public = true) {
        // The page runs no challenge; its script hands the token 'stub' to MoodlyTurnstile as soon
        // as it loads, if that object exists.
        RawReply(200, "<html><body>no check needed<script>window.MoodlyTurnstile&&MoodlyTurnstile.token('stub')</script></body></html>".toByteArray(), "text/html")
    }
    bare("POST", "v1/auth/login", public = true) {
        val phone = need("phone")
        checkCode(phone, need("code"))
        session(accountFor(phone))
    }
    bare("POST", "v1/auth/wechat-signin", public = true) {
        val code = need("code")
        val key = "wx:" + code.hashCode()
        val a = accounts[key] ?: Account(key, "").also { accounts[key] = it }
        session(a)
    }
    bare("POST", "v1/auth/refresh", public = true) {
        val uid = refreshTokens.remove(need("refresh_token"))?.takeIf { accounts[it]?.deleted == false }
            ?: throw ApiError(401, "INVALID_REFRESH_TOKEN", "登录状态已过期，请重新登录")
        val (token, refresh) = issueTokens(uid)
        obj("token" to token, "refresh_token" to refresh)
    }
    bare("POST", "v1/auth/bind/phone/send-code") { sendCode(need("phone")) }
    bare("POST", "v1/auth/bind/phone") {
        val phone = need("phone")
        checkCode(phone, need("code"))
        if (account(phone)?.let { it !== me } == true) throw ApiError(409, "PHONE_TAKEN", "该手机号已绑定其他账号")
        me.phone = phone
        obj("success" to true)
    }

    bare("GET", "v1/user/profile") { me.json() }
    bare("PUT", "v1/user/profile") {
        str("nickname")?.let { me.nickname = it }; str("avatar_url")?.let { me.avatarUrl = it }
        str("status_text")?.let { me.statusText = it }; str("gender")?.let { me.gender = it }
        obj("success" to true, "user" to me.json())
    }
    bare("POST", "v1/user/real-name-auth/submit") {
        val name = need("real_name"); val id = need("id_card_number")
        if (id.matches(Regex("\\d{17}[\\dXx]"))) {
            me.realNameStatus = "verified"
            me.realNameInfo = obj("masked_name" to name.take(1) + "*".repeat(name.length - 1), "masked_id_card" to id.take(3) + "*".repeat(11) + id.takeLast(4))
            me.isMinor = LocalDate.now().year - id.substring(6, 10).toInt() < 18
        } else {
            me.realNameStatus = "rejected"
            me.realNameInfo = obj("reject_reason" to "身份证号格式不正确")
        }
        obj("success" to (me.realNameStatus == "verified"), "user" to me.json())
    }
    env("POST", "v1/user/real-name-auth/monthly-reminder/shown") { obj("success" to true, "recorded" to true) }
    bare("GET", "v1/user/guardian") { obj("success" to true, "guardian" to me.guardian) }
    bare("PUT", "v1/user/guardian") {
        val phone = str("phone"); val email = str("email")
        me.guardian = obj(
            "masked_phone" to phone?.let { it.take(3) + "****" + it.takeLast(4) },
            "masked_email" to email?.let { it.take(1) + "***@" + it.substringAfter('@') }, "email" to email,
        )
        obj("success" to true, "guardian" to me.guardian)
    }
    bare("PUT", "v1/user/minor-mode") { me.isMinor = bool("is_minor"); obj("success" to true) }
    bare("DELETE", "v1/user/account") {
        me.deleted = true
        accessTokens.values.removeAll { it == me.uid }; refreshTokens.values.removeAll { it == me.uid }
        obj("success" to true, "deleted_at" to now())
    }
    bare("POST", "v1/upload/image") { obj("url" to upload().first) }
    env("GET", "v1/invite-code/link") { obj("link" to "$baseUrl/invite/${me.inviteCode}") }
    env("POST", "v1/invite-code/redeem") {
        val owner = accounts.values.firstOrNull { it.inviteCode.equals(need("code"), true) && !it.deleted }
            ?: throw ApiError(404, "INVITE_CODE_NOT_FOUND", "邀请码不存在")
        if (owner === me) throw ApiError(400, "INVITE_CODE_SELF", "不能使用自己的邀请码")
        if (me.invitedBy != null) throw ApiError(409, "INVITE_CODE_USED", "你已经使用过邀请码")
        me.invitedBy = owner.uid
        me.credit(this@authRoutes, 100, "使用邀请码奖励"); owner.credit(this@authRoutes, 50, "邀请好友奖励")
        obj("success" to true, "redeemer_reward_candy" to 100, "owner_reward_candy" to 50)
    }
}

/**
 * The realtime socket at /v1/ws, speaking GlobalWebSocketManager's wire format: text frames
 * `{"type":…,"data":{…}}`. The server answers a client "ping" with "pong" and takes "typing" without reply.
 */
internal fun MoodlyStubServer.realtimeUpgrade(user: Account?): MockResponse {
    if (user == null || user.deleted) {
        return MockResponse().setResponseCode(401).setBody("""{"error":{"code":"UNAUTHORIZED","message":"登录状态已过期"}}""")
    }
    val server = this
    return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(server) { sockets.getOrPut(user.uid) { mutableListOf() } += webSocket }
            log("socket open for ${user.uid}")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val type = runCatching { JsonParser.parseString(text).asJsonObject.get("type").asString }.getOrNull()
            if (type == "ping") webSocket.send("""{"type":"pong","data":{}}""")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
        private fun gone(webSocket: WebSocket) = synchronized(server) { sockets[user.uid]?.remove(webSocket); Unit }
    })
}

// Backend stand-in (see MoodlyStubServer.kt): chats, messages, the character's replies, stickers and voice calls.
package com.meldabex.moodly.stubserver

import java.time.Duration
import java.time.Instant

internal fun MoodlyStubServer.chatRoutes() {
    fun Call.chat(): Chat = chats[path("chatId")]?.takeIf { it.uid == me.uid } ?: throw ApiError(404, "CHAT_NOT_FOUND", "会话不存在")
    fun Call.message(chat: Chat): Obj = chat.messages.firstOrNull { it["message_id"] == path("messageId") }
        ?: throw ApiError(404, "MESSAGE_NOT_FOUND", "消息不存在")
    fun character(chat: Chat): Obj = characters[chat.characterUid] ?: obj("name" to "TA")
    fun chatItem(c: Chat): Obj {
        val ch = character(c)
        val last = c.messages.lastOrNull()
        return obj(
            "chat_id" to c.id, "character_uid" to c.characterUid, "character_name" to ch["name"], "character_avatar" to ch["avatar_url"],
            "last_message" to last, "last_message_time" to (last?.get("created_at") ?: c.createdAt), "unread_count" to c.unread(),
            "is_pinned" to c.pinned, "is_blocked" to c.blocked, "is_online" to true, "availability" to "online", "created_at" to c.createdAt,
        )
    }

    /** What the character answers to [userTexts]; a voice note is answered from its recognized text. */
    fun replies(chat: Chat, userTexts: List<String>, variant: Int = 0): List<Obj> {
        if (chat.blocked || userTexts.isEmpty()) return emptyList()
        val ch = character(chat)
        val text = characterReply(ch, userTexts.joinToString(" "), variant)
        val reply = chat.add(this, "character", text, store = false, more = obj("interaction_id" to nextId("turn")))
        val voiceFrequency = chat.settings["voice_frequency"]
        if (voiceFrequency == "always" || (voiceFrequency == "sometimes" && text.length % 3 == 0)) {
            val wav = speak(text)
            reply += obj("content_type" to "voice", "media_url" to store(wav, "audio/wav", "wav"), "mime_type" to "audio/wav", "duration" to audioSeconds(wav))
        }
        return listOf(reply)
    }

    bare("GET", "chat/v1/chats") {
        val youth = query("youth_mode") == "true"
        chats.values.filter { it.uid == me.uid && (!youth || characters[it.characterUid]?.get("is_system") == 1) }
            .sortedByDescending { (it.messages.lastOrNull()?.get("created_at") as? String) ?: it.createdAt }
            .let { list -> obj("items" to list.map(::chatItem)) }
    }
    bare("GET", "chat/v1/chats/unread/exists") { obj("exists" to chats.values.any { it.uid == me.uid && it.unread() > 0 }) }
    /** The user's chat with [ch] and, when it is new, the character's greeting that starts it. */
    fun Call.open(ch: Obj): Pair<Chat, Obj?> {
        val uid = ch["character_uid"] as String
        chats.values.firstOrNull { it.uid == me.uid && it.characterUid == uid }?.let { return it to null }
        val chat = Chat(nextId("chat"), me.uid, uid, now()).also { chats[it.id] = it }
        return chat to chat.add(this@chatRoutes, "character", "你好呀，我是${ch["name"]}。${ch["description"]}")
    }
    bare("GET", "chat/v1/official-account/status") {
        val ch = characters.getValue(OFFICIAL_ASSISTANT)
        val chat = open(ch).first
        obj("enabled" to true, "account" to obj("uid" to OFFICIAL_ASSISTANT, "nickname" to ch["name"], "avatar_url" to ch["avatar_url"], "bio" to ch["description"],
            "is_official" to true, "enabled" to true), "chat" to chatItem(chat), "unread_count" to chat.unread(), "has_unread" to (chat.unread() > 0))
    }
    bare("POST", "chat/v1/chat/open") {
        val uid = need("character_id")
        val (chat, greeting) = open(visible(uid))
        obj("id" to chat.id, "character_id" to uid, "initiated" to (greeting != null), "reason" to if (greeting != null) "created" else "existing", "assistant_messages" to listOfNotNull(greeting))
    }
    bare("PUT", "chat/v1/chats/{chatId}/messages/read") {
        val chat = chat()
        val upTo = chat.messages.indexOfFirst { it["message_id"] == str("up_to_message_id") }.takeIf { it >= 0 } ?: chat.messages.lastIndex
        chat.messages.take(upTo + 1).forEach { it["is_read"] = true }
        obj("ok" to true)
    }
    bare("GET", "chat/v1/chats/{chatId}/settings") { chat().settings }
    bare("PUT", "chat/v1/chats/{chatId}/settings") { chat().settings.apply { body.entrySet().forEach { (k, v) -> put(k, v.plain()) } } }
    bare("PUT", "chat/v1/chats/{chatId}/block") { val c = chat(); c.blocked = !c.blocked; obj("is_blocked" to c.blocked) }
    bare("DELETE", "chat/v1/chats/{chatId}/messages") {
        val c = chat(); c.removedIds += c.messages.map { it["message_id"] as String }; c.messages.clear(); obj("ok" to true)
    }
    bare("DELETE", "chat/v1/chats/{chatId}") { chats.remove(chat().id); obj("ok" to true) }

    bare("GET", "chat/v1/chats/{chatId}/messages") {
        val c = chat()
        val size = query("page_size")?.toIntOrNull() ?: 20
        val known = query("known_ids")?.split(',')?.filter { it.isNotBlank() }
        val end = query("before_id")?.let { id -> c.messages.indexOfFirst { it["message_id"] == id }.takeIf { it >= 0 } } ?: c.messages.size
        val from = (end - size).coerceAtLeast(0)
        obj(
            "items" to c.messages.subList(from, end).toList(), "has_more" to (from > 0),
            "removed_ids" to known?.filter { it in c.removedIds },
        )
    }
    bare("GET", "chat/v1/chats/{chatId}/messages/by-client/{clientId}") {
        val m = chat().messages.firstOrNull { (it["extra"] as? Map<*, *>)?.get("client_message_id") == path("clientId") }
        obj("found" to (m != null), "message" to m)
    }
    bare("POST", "chat/v1/chats/{chatId}/messages") {
        val c = chat()
        val clientId = str("client_message_id")
        c.messages.firstOrNull { clientId != null && (it["extra"] as? Map<*, *>)?.get("client_message_id") == clientId }?.let { dup ->
            return@bare obj("user_message" to dup, "assistant_messages" to emptyList<Obj>(), "decision" to obj("action" to "duplicate"))
        }
        val type = str("content_type") ?: "text"
        val extra = (body.get("extra")?.plain() as? Obj ?: obj()).apply { if (clientId != null) put("client_message_id", clientId) }
        val more = obj("media_url" to str("media_url"), "media_ids" to body.get("media_ids")?.plain())
        var said = str("content").orEmpty()
        when (type) {
            "voice" -> {
                val audio = (str("media_url")?.substringAfterLast("/files/"))?.let { files[it]?.second } ?: ByteArray(0)
                val (text, seconds) = recognize(audio)
                more += obj("asr_text" to text, "duration" to seconds, "mime_type" to files[str("media_url")?.substringAfterLast("/files/")]?.first)
                said = text
            }
            "image", "photo_share" -> said = "（发来一张图片）$said"
            "sticker" -> said = "（发来表情：${extra["emotion"] ?: said}）"
            "poke" -> said = "（戳了戳你${c.settings["poke_send_suffix"]}）"
            "transfer" -> {
                val amount = (extra["transfer_amount"] as? Number)?.toInt() ?: 0
                me.spend(this@chatRoutes, amount, "转账给${character(c)["name"]}")
                extra["transfer_status"] = "pending"
                said = "（给你转了 $amount 糖果）${extra["transfer_note"] ?: ""}"
            }
        }
        val user = c.add(this@chatRoutes, "user", str("content").orEmpty(), type, extra, more = more)
        c.pendingTurn += said
        if (bool("turn_ready") == false) {
            return@bare obj("user_message" to user, "assistant_messages" to emptyList<Obj>(), "decision" to obj("action" to "wait"))
        }
        val out = replies(c, c.pendingTurn.toList()).also { c.pendingTurn.clear() }
        val gate = body.getAsJsonObject("reply_output_gate")?.get("gate_id")?.asString
        if (gate != null) c.gates[gate] = out else c.messages += out
        val used = c.messages.count { it["sender_type"] == "user" && (it["created_at"] as String).take(10) == now().take(10) }
        obj(
            "user_message" to user, "assistant_messages" to if (gate == null) out else emptyList(),
            "decision" to obj("action" to if (out.isEmpty()) "ignore" else "reply"),
            "state" to obj("quota_used_today" to used, "quota_limit" to if (me.isVip) 0 else 200), "turn_status" to if (gate != null) "pending" else null,
        )
    }
    bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/regenerate") {
        val c = chat(); val target = message(c)
        val at = c.messages.indexOf(target)
        val userIndex = (at downTo 0).firstOrNull { c.messages[it]["sender_type"] == "user" } ?: throw ApiError(400, "NOTHING_TO_REGENERATE", "没有可重新生成的回复")
        val user = c.messages[userIndex]
        val dropped = c.messages.drop(userIndex + 1).takeWhile { it["sender_type"] == "character" }
        c.messages.removeAll(dropped); c.removedIds += dropped.map { it["message_id"] as String }
        val out = replies(c, listOf((user["asr_text"] ?: user["content"]).toString()), variant = dropped.size + c.removedIds.size)
        c.messages += out
        obj("user_message" to user, "assistant_messages" to out, "deleted_message_ids" to dropped.map { it["message_id"] }, "decision" to obj("action" to "reply"))
    }
    for (action in listOf("commit", "discard")) bare("POST", "chat/v1/chats/{chatId}/reply-output-gates/{gateId}/$action") {
        val c = chat()
        val held = c.gates.remove(path("gateId")) ?: throw ApiError(404, "GATE_NOT_FOUND", "回复已处理")
        if (action == "commit") c.messages += held
        obj("ok" to true, "gate_id" to path("gateId"), "status" to if (action == "commit") "committed" else "discarded",
            "assistant_messages" to if (action == "commit") held else emptyList(), "assistant_message_ids" to held.map { it["message_id"] })
    }
    bare("POST", "chat/v1/upload/chat-image") {
        val (url, mime) = upload(); obj("media_id" to url.substringAfterLast('/'), "media_url" to url, "mime_type" to mime)
    }
    bare("POST", "chat/v1/upload/audio") {
        val (url, mime) = upload(); obj("media_url" to url, "attachment_id" to url.substringAfterLast('/'), "mime_type" to mime)
    }
    bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/image-access") {
        val c = chat(); val m = message(c)
        val mode = str("selected_mode") ?: c.settings["image_view_mode"] as String
        val cost = ((m["extra"] as? Map<*, *>)?.get("image_cost") as? Number)?.toInt() ?: 100
        // Asked first (unless the user chose a mode), then refused when the balance is short.
        val status = when {
            m["image_unlocked"] == true || me.isVip -> "ready"
            str("selected_mode") == null && mode == "ask_first_time" -> "needs_user_choice"
            me.candy < cost -> "insufficient_candy"
            else -> "ready".also { me.spend(this@chatRoutes, cost, "查看图片") }
        }
        c.settings["image_view_mode"] = mode
        if (status == "ready") { m["image_unlocked"] = true; m["media_url"] = m["media_url"] ?: store(PNG, "image/png", "png") }
        obj("status" to status, "image_url" to m["media_url"].takeIf { status == "ready" }, "balance" to me.candy, "cost" to cost, "view_mode" to mode)
    }
    bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/inner-monologue/unlock") {
        val c = chat(); val m = message(c)
        val cost = int("cost") ?: 50
        if (m["inner_monologue_unlocked"] != true) me.spend(this@chatRoutes, cost, "解锁内心OS")
        m["inner_monologue_unlocked"] = true; m["inner_monologue"] = innerMonologue(character(c), m["content"].toString())
        obj("status" to "unlocked", "inner_monologue" to m["inner_monologue"], "is_unlocked" to true, "balance" to me.candy, "cost" to cost, "message" to m)
    }
    env("POST", "chat/v1/chats/{chatId}/messages/{messageId}/inner-os/generate") {
        val c = chat(); val m = message(c)
        val os = innerMonologue(character(c), str("current_assistant_reply") ?: m["content"].toString())
        m["inner_monologue"] = os
        obj("message_id" to m["message_id"], "inner_os" to os, "status" to "generated", "cached" to false, "balance" to me.candy, "cost" to 0, "message" to m)
    }
    bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/voice-playback/charge") {
        val m = message(chat())
        val cost = if (me.isVip) 0 else 2
        if (cost > 0) me.spend(this@chatRoutes, cost, "语音播放")
        val wav = speak(m["content"].toString())
        obj("status" to "charged", "playback_id" to nextId("pb") + ":" + cost, "cost" to cost, "balance" to me.candy, "charged" to (cost > 0),
            "whitelisted" to false, "media_url" to store(wav, "audio/wav", "wav"), "mime_type" to "audio/wav", "duration" to audioSeconds(wav))
    }
    bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/voice-playback/refund") {
        chat(); val id = need("playback_id")
        val amount = id.substringAfterLast(':').toIntOrNull() ?: 0
        if (amount > 0) me.credit(this@chatRoutes, amount, "语音播放退款")
        obj("status" to if (amount > 0) "refunded" else "not_charged", "playback_id" to id, "refund_amount" to amount, "balance" to me.candy)
    }
    for (action in listOf("claim", "refund")) bare("POST", "chat/v1/chats/{chatId}/messages/{messageId}/transfer/$action") {
        val c = chat(); val m = message(c)
        @Suppress("UNCHECKED_CAST") val t = (m["extra"] as Obj).takeIf { m["content_type"] == "transfer" } ?: throw ApiError(400, "NOT_A_TRANSFER", "不是转账消息")
        if (t["transfer_status"] != "pending") throw ApiError(409, "TRANSFER_DONE", "转账已处理")
        val amount = (t["transfer_amount"] as Number).toInt()
        val mine = m["sender_type"] == "user"
        // The user claims what a character sent, and gets back what they sent when it is refunded.
        if (mine == (action == "refund")) me.credit(this@chatRoutes, amount, if (mine) "转账退回" else "收到转账")
        t["transfer_status"] = if (action == "claim") "claimed" else "refunded"
        obj("message" to m)
    }

    bare("GET", "chat/v1/stickers/library") {
        val mine = me.stickers
        obj("limits" to stickerLimits(me), "default_packs" to listOf(obj("pack_id" to "basic", "name" to "默认", "icon" to "$baseUrl/files/sticker.png",
            "stickers" to listOf("开心", "难过", "生气", "害羞", "拥抱").mapIndexed { i, e ->
                obj("sticker_id" to "basic_$i", "source" to "default", "pack_id" to "basic", "key" to "basic_$i", "name" to e, "emotion" to e, "image_url" to "$baseUrl/files/sticker.png")
            })), "custom_stickers" to mine)
    }
    bare("POST", "chat/v1/stickers/custom") {
        val mine = me.stickers
        if (mine.size >= 20) throw ApiError(400, "STICKER_LIMIT", "自定义表情已达上限")
        val name = partText("name")?.trim().orEmpty().ifEmpty { "表情" }.take(15)
        val s = obj("sticker_id" to nextId("st"), "source" to "custom", "pack_id" to "custom", "key" to name, "name" to name, "emotion" to name, "image_url" to upload().first, "created_at" to now())
        mine += s
        obj("limits" to stickerLimits(me), "sticker" to s)
    }
    bare("DELETE", "chat/v1/stickers/custom/{stickerId}") { me.stickers.removeAll { it["sticker_id"] == path("stickerId") }; obj("ok" to true) }

    // Voice calls: billed by the second from the account's call minutes; time talked past them costs 100 candy a
    // started minute. A session opens with whatever time is left (0 makes the app offer candy or a card first).
    val sessions = mutableMapOf<String, Triple<String, Instant, String>>() // session -> (chat, start, uid)
    val talked = mutableSetOf<String>() // sessions that had a turn
    bare("POST", "chat/v1/chats/{chatId}/voice-call/sessions") {
        val c = chat()
        val id = nextId("vc"); sessions[id] = Triple(c.id, Instant.now(), me.uid)
        obj("status" to "ready", "provider" to "stub", "mode" to "turns", "session_id" to id, "chat_id" to c.id, "character_id" to c.characterUid,
            "transport" to (str("transport") ?: "small_webrtc"), "expires_at" to Instant.now().plusSeconds(me.callSeconds.toLong()).toString(),
            "balance_seconds" to me.callSeconds, "pipecat" to obj("runner_mode" to "none", "base_url" to "", "client_url" to ""),
            "billing" to obj("enabled" to !me.isVip), "tts" to obj("status" to "ready", "provider" to "voice_call_stream_tts", "speaker_id" to (c.settings["voice_id"] ?: "v_warm")))
    }
    fun Call.session(): Pair<String, Chat> {
        val id = path("sessionId")
        val s = sessions[id]?.takeIf { it.third == me.uid } ?: throw ApiError(404, "SESSION_NOT_FOUND", "通话已结束")
        return id to chats.getValue(s.first)
    }
    /** One call turn: the user's words (given, or recognized from the audio), the character's reply and its speech. */
    fun Call.turn(idle: Boolean): Triple<String, Obj, ByteArray> {
        val (id, c) = session()
        if (me.callSeconds <= 0 && !me.isVip && me.candy < 100) throw ApiError(402, "VOICE_CALL_BALANCE_INSUFFICIENT", "通话时长不足")
        talked += id
        val audio = str("audio_b64")?.let { java.util.Base64.getDecoder().decode(it) }
        val heard = if (idle) "" else str("text") ?: str("transcript") ?: str("asr_text") ?: audio?.let { recognize(it).first } ?: ""
        if (!idle && heard.isBlank()) throw ApiError(422, "ASR_NO_SPEECH", "no valid speech")
        val said = if (idle) "（沉默了一会儿）" else heard
        if (!idle) c.add(this@chatRoutes, "user", heard, extra = obj("voice_call_session_id" to id))
        val reply = replies(c, listOf(said)).single().apply { put("content_type", "text"); put("extra", obj("voice_call_session_id" to id)) }
        c.messages += reply
        return Triple(heard, reply, speak(reply["content"].toString()))
    }
    for (idle in listOf(false, true)) {
        val p = if (idle) "idle-turn" else "turns"
        bare("POST", "chat/v1/voice-call/sessions/{sessionId}/$p") {
            val (_, reply, wav) = turn(idle)
            obj("status" to "ok", "session_id" to path("sessionId"), "assistant_message_id" to reply["message_id"],
                "tts" to obj("status" to "ok", "text" to reply["content"], "media_url" to store(wav, "audio/wav", "wav"), "mime_type" to "audio/wav", "provider" to "stub"))
        }
        bare("POST", "chat/v1/voice-call/sessions/{sessionId}/$p/audio-stream") {
            val (heard, reply, wav) = turn(idle)
            val b64 = { s: String -> java.util.Base64.getEncoder().encodeToString(s.toByteArray()) }
            RawReply(200, wav, "audio/wav", mapOf(
                VOICE_CALL_TEXT_HEADER to b64(reply["content"].toString()), VOICE_CALL_ASR_HEADER to b64(heard),
                VOICE_CALL_MIME_HEADER to "audio/wav", VOICE_CALL_TRANSPORT_HEADER to "wav", VOICE_CALL_MESSAGE_ID_HEADER to b64(reply["message_id"].toString()),
            ))
        }
    }
    bare("POST", "chat/v1/voice-call/sessions/{sessionId}/voiceprint/verify") {
        session()
        val seconds = str("audio_b64")?.let { audioSeconds(java.util.Base64.getDecoder().decode(it)) } ?: 0.0
        obj("allowed" to (seconds >= 0.3), "matched" to (seconds >= 0.3), "confidence" to if (seconds >= 0.3) 0.9 else 0.1, "threshold" to 0.5, "mode" to "duration", "reason" to if (seconds >= 0.3) null else "too_short")
    }
    bare("POST", "chat/v1/voice-call/sessions/{sessionId}/end") {
        val (id, _) = session()
        val (_, start, _) = sessions.remove(id)!!
        val duration = Duration.between(start, Instant.now()).seconds.toInt()
        val charged = if (me.isVip) 0 else minOf(duration, me.callSeconds)
        me.callSeconds -= charged
        val over = if (me.isVip || !talked.remove(id)) 0 else duration - charged
        val candy = minOf(me.candy, (over + 59) / 60 * 100)
        if (candy > 0) me.spend(this@chatRoutes, candy, "语音通话")
        obj("billing" to obj("status" to "settled", "balance_seconds" to me.callSeconds, "duration_seconds" to duration, "charged_seconds" to charged,
            "candy_charged" to candy, "payment_source" to when { me.isVip -> "membership"; candy > 0 -> "candy"; else -> "voice_call_card" }))
    }
}

/** Response headers of the voice-call audio-stream routes: the texts and the message id are Base64 of UTF-8. */
const val VOICE_CALL_TEXT_HEADER = "X-Voice-Call-Text"
const val VOICE_CALL_ASR_HEADER = "X-Voice-Call-Asr-Text"
const val VOICE_CALL_MIME_HEADER = "X-Voice-Call-Mime-Type"
const val VOICE_CALL_TRANSPORT_HEADER = "X-Voice-Call-Transport"
const val VOICE_CALL_MESSAGE_ID_HEADER = "X-Voice-Call-Assistant-Message-Id"

private fun stickerLimits(a: Account) = obj(
    "custom_sticker_limit" to 20, "custom_sticker_count" to a.stickers.size, "image_max_bytes" to 10 * 1024 * 1024,
    "name_max_chars" to 15, "membership_tier" to if (a.isVip) a.vipTier else "free",
)

// Backend stand-in (see MoodlyStubServer.kt): startup strategy, telemetry, feedback, push, WeChat official
// account, the character's phone, voices and voice cloning, and the files it serves.
package com.meldabex.moodly.stubserver

internal fun MoodlyStubServer.miscRoutes() {
    env("GET", "v1/app/startup-strategy", public = true) { startupStrategy }
    env("GET", "v1/app/activity-configs/active", public = true) { activityConfigs.filter { it["enabled"] == true && it["scene"] == query("scene") } }
    val accepted = obj("accepted" to 1)
    env("POST", "v1/analytics/events", public = true) { log("analytics ${str("event_name")}"); accepted }
    env("POST", "v1/client-logs/events", public = true) { log("client-log ${str("level")} ${str("category")} ${str("message_key")}"); accepted }
    bare("POST", "log/attribution/moodly", public = true) { obj("ok" to true) }
    env("GET", "v1/experiments/bootstrap") { obj("user_id" to me.uid, "generated_at" to now(), "experiments" to emptyList<Obj>()) }
    env("POST", "v1/experiments/exposures") { obj("recorded" to true, "duplicate" to false) }
    env("GET", "v1/experiments/inner-os-copy") { obj("user_id" to me.uid, "config" to null) }
    env("POST", "v1/experiments/inner-os-copy/events") { obj("recorded" to true) }
    bare("GET", "v1/api/sample", public = true) { obj("id" to "sample-id", "message" to "stand-in server") }
    // An activity page for the in-app web view: once the app injects its bridge, the page reads the env
    // (the signed-in token among it), sets its title and offers a button that opens the native task center.
    bare("GET", "h5/{name}", public = true) {
        RawReply(200, """<html><head><meta charset="utf-8"><title>活动</title></head><body><button id="go">去做任务</button><script>
document.addEventListener('MoodlyBridgeReady', function () {
  MoodlyBridge.call('getEnv').then(function (env) {
    MoodlyBridge.call('setTitle', { title: env.data.accessToken ? '糖果活动' : '请先登录' });
  });
  document.getElementById('go').onclick = function () { MoodlyBridge.call('openNativeRoute', { route: 'task_center', source: 'h5_activity' }); };
});
</script></body></html>""".toByteArray(), "text/html; charset=utf-8")
    }
    bare("GET", "files/{name}", public = true) {
        val name = path("name")
        val (mime, bytes) = files[name] ?: if (name.endsWith(".png")) "image/png" to PNG else throw ApiError(404, "NOT_FOUND", "文件不存在")
        RawReply(200, bytes, mime)
    }

    val feedback = mutableListOf<Obj>()
    env("POST", "v1/feedback") {
        val image = if (parts.containsKey("image")) upload("image").first else null
        val item = obj("feedback_id" to nextId("fb"), "uid" to me.uid, "type" to (str("type") ?: partText("type")), "content" to (str("content") ?: partText("content")),
            "contact" to (str("contact") ?: partText("contact")), "image" to image, "created_at" to now())
        if (item["content"].toString().isBlank()) throw ApiError(400, "EMPTY_FEEDBACK", "请填写反馈内容")
        feedback += item; log("feedback ${item["feedback_id"]}: ${item["content"]}")
        obj("feedback_id" to item["feedback_id"], "delivery_status" to "delivered")
    }
    env("POST", "v1/push/devices/bind") { me.pushDevices += need("registration_id"); obj("bound" to true) }
    env("POST", "v1/push/devices/unbind") { me.pushDevices -= need("registration_id"); obj("bound" to false) }

    // WeChat official account: a QR code waits for a scan in WeChat, which only a test plays (scanWeChatQr).
    env("GET", "v1/wechat-mp/binding") { me.wechatMp }
    env("GET", "v1/wechat-mp/qrcode") {
        val id = nextId("act")
        wechatQrCodes[id] = obj("uid" to me.uid, "bind_character_id" to query("bind_character_id"), "scanned" to false)
        log("wechat-mp qr $id issued for ${query("bind_character_id")}")
        obj("url" to "$baseUrl/files/qr_$id.png", "activation_id" to id, "bind_character_id" to query("bind_character_id"))
    }
    env("GET", "v1/wechat-mp/qrcode/status") {
        val id = query("activation_id"); val qr = wechatQrCodes[id]?.takeIf { it["uid"] == me.uid }
        if (qr?.get("scanned") != true) return@env obj("activation_id" to id, "connected" to false, "status" to "pending")
        obj("activation_id" to id, "connected" to true, "status" to "connected", "open_id" to me.wechatMp?.get("open_id"), "bind_character_id" to qr["bind_character_id"])
    }
    env("POST", "v1/wechat-mp/binding/character") {
        val b = me.wechatMp ?: throw ApiError(400, "NOT_BOUND", "请先关注公众号")
        val c = visible(need("bind_character_id"))
        b["bind_character_id"] = c["character_uid"]; b["updated_at"] = now()
        b["character"] = obj("character_id" to c["character_uid"], "name" to c["name"], "avatar_url" to c["avatar_url"])
        b
    }
    env("DELETE", "v1/wechat-mp/binding") { me.wechatMp = null; null }

    phoneRoutes()
    voiceRoutes()
}

/** The character's phone: a lock screen, apps, and content that costs candy to unlock. */
private fun MoodlyStubServer.phoneRoutes() {
    val unlocked = mutableSetOf<Triple<String, String, String>>() // (uid, character, target)
    val price = obj("candy" to 30, "vip_free" to true, "original_candy" to 50)
    fun seg(text: String, style: String? = null) = obj("text" to text, "style" to style)
    fun Call.locked(character: String, target: String) = !me.isVip && Triple(me.uid, character, target) !in unlocked
    fun lock() = obj("type" to "candy", "price" to price, "copy_segments" to listOf(seg("解锁查看")))

    bare("GET", "chat/v1/phone/entry") {
        val c = visible(query("character_id").orEmpty())
        obj("enabled" to true, "door" to obj("visible" to true, "badge" to 1, "shake" to true, "tooltip_segments" to listOf(seg("偷看"), seg("${c["name"]}", "accent"), seg("的手机"))))
    }
    bare("POST", "chat/v1/phone/entry/events") { obj("result" to "ok") }
    bare("GET", "chat/v1/phone/home") {
        val c = visible(query("character_id").orEmpty())
        obj("phone_visit_id" to nextId("pv"), "lock_screen" to obj("mode" to "none", "time_label" to now().substring(11, 16), "owner_name" to c["name"], "wallpaper_url" to "$baseUrl/files/wall.png"),
            "banner_segments" to listOf(seg("${c["name"]}的手机")), "apps" to listOf("chat" to "聊天", "diary" to "日记", "memo" to "备忘录").map { (k, n) -> obj("key" to k, "name" to n, "badge" to 0, "visible" to true) },
            "return_button" to obj("visible" to true, "name" to "归还手机"))
    }
    bare("GET", "chat/v1/phone/app/{key}") {
        val cid = query("character_id").orEmpty(); val c = visible(cid)
        val lastSaid = chats.values.filter { it.uid == me.uid && it.characterUid == cid }.flatMap { it.messages }.lastOrNull { it["sender_type"] == "user" }?.get("content")?.toString()
        val about = lastSaid?.let { "今天TA说「${it.take(16)}」" } ?: "今天还没有和TA聊天"
        when (path("key")) {
            "chat" -> obj("key" to "chat", "title" to "聊天", "conversations" to listOf(obj("contact_id" to "me", "name" to "你", "avatar_text" to "你", "preview" to about, "time_label" to "刚刚",
                "state" to if (locked(cid, "wechat_contact:me")) "locked" else "unlocked", "lock" to lock().takeIf { locked(cid, "wechat_contact:me") },
                "messages" to listOf(obj("from" to "self", "text" to characterReply(c, lastSaid ?: "你好"))).takeUnless { locked(cid, "wechat_contact:me") })))
            "diary" -> obj("key" to "diary", "title" to "日记", "sections" to listOf(obj("day_label" to "今天", "entries" to listOf(obj("id" to "d1", "title" to "关于你", "preview" to about, "time_label" to "刚刚",
                "state" to if (locked(cid, "diary_entry:d1")) "locked" else "unlocked", "lock" to lock().takeIf { locked(cid, "diary_entry:d1") },
                "content_segments" to listOf(seg(innerMonologue(c, lastSaid ?: "你好"))).takeUnless { locked(cid, "diary_entry:d1") })))))
            "memo" -> obj("key" to "memo", "title" to "备忘录", "items" to listOf(obj("pin" to true, "segments" to listOf(seg("记得：$about")))))
            else -> throw ApiError(404, "APP_NOT_FOUND", "没有这个应用")
        }
    }
    bare("POST", "chat/v1/phone/unlock") {
        val key = Triple(me.uid, need("character_id"), need("target_type") + ":" + need("target_id"))
        if (key !in unlocked && !me.isVip) me.spend(this@phoneRoutes, price["candy"] as Int, "解锁手机内容")
        unlocked += key
        obj("result" to "ok", "balance" to me.candy)
    }
    bare("POST", "chat/v1/phone/return") { obj("result" to "ok") }
}

/** System voices, the user's cloned voices and clone jobs (a preview costs an attempt, saving costs a voice card, members too). */
private fun MoodlyStubServer.voiceRoutes() {
    val systemVoices = listOf("v_warm" to "温柔男声", "v_bright" to "元气女声", "v_calm" to "沉稳男声").map { (id, name) ->
        obj("id" to id, "name" to name, "gender" to if (name.contains("女")) "female" else "male", "preview_url" to "/files/voice_$id.wav", "type" to "system", "sample_text" to "你好，我是$name。")
    }
    val myVoices = mutableListOf<Obj>()
    val jobs = linkedMapOf<String, Obj>()
    val attempts = mutableMapOf<String, Int>() // uid -> previews generated today
    fun Call.voice(): Obj = myVoices.firstOrNull { it["id"] == path("voiceId") && it["owner_user_id"] == me.uid } ?: throw ApiError(404, "VOICE_NOT_FOUND", "音色不存在")
    fun Call.job(): Obj = jobs[path("jobId")]?.takeIf { it["owner"] == me.uid } ?: throw ApiError(404, "JOB_NOT_FOUND", "任务不存在")
    fun Call.inUse(id: Any?) = chats.values.filter { it.uid == me.uid && it.settings["voice_id"] == id }.map { c ->
        obj("chat_id" to c.id, "character_id" to c.characterUid, "character_name" to characters[c.characterUid]?.get("name"), "character_avatar_url" to characters[c.characterUid]?.get("avatar_url"))
    }
    fun Call.item(v: Obj) = LinkedHashMap(v).apply { put("in_use_count", inUse(v["id"]).size) }
    fun Call.jobView(j: Obj) = LinkedHashMap(j).apply { remove("owner"); put("remaining_daily_attempts", 5 - (attempts[me.uid] ?: 0)); put("voice_card_balance", me.voiceCards) }

    bare("GET", "chat/v1/voices") {
        // Stored preview files are made on first use.
        systemVoices.forEach { v -> files.getOrPut("voice_${v["id"]}.wav") { "audio/wav" to speak(v["sample_text"].toString()) } }
        systemVoices + myVoices.filter { it["owner_user_id"] == me.uid }
    }
    bare("GET", "chat/v1/voices/my") { obj("items" to myVoices.filter { it["owner_user_id"] == me.uid }.map { item(it) }) }
    bare("GET", "v1/voices/my") { obj("items" to myVoices.filter { it["owner_user_id"] == me.uid }.map { item(it) }) }
    bare("GET", "v1/voices/my/summary") {
        obj("has_membership" to me.isVip, "voice_card_balance" to me.voiceCards, "cloned_voice_count" to myVoices.count { it["owner_user_id"] == me.uid },
            "max_cloned_voices" to 99, "active_clone_job_count" to jobs.values.count { it["owner"] == me.uid && it["status"] != "saved" },
            "daily_free_redo_limit" to 5, "remaining_daily_attempts" to 5 - (attempts[me.uid] ?: 0), "billing_mode" to "voice_card",
            "voice_card_save_cost" to 1, "voice_card_unit_price_cny" to 6, "vip_monthly_voice_cards" to 2, "svip_monthly_voice_cards" to 4)
    }
    bare("GET", "v1/voices/my/{voiceId}") { item(voice()).apply { put("in_use_characters", inUse(get("id"))) } }
    bare("PATCH", "v1/voices/my/{voiceId}") { voice().apply { put("name", need("name")); put("updated_at", now()) }.let { item(it) } }
    bare("DELETE", "v1/voices/my/{voiceId}") {
        val v = voice(); val users = inUse(v["id"])
        if (users.isNotEmpty()) return@bare obj("deleted" to false, "blocked" to true, "sheet" to "in_use", "reason" to "音色正在使用中", "in_use_characters" to users)
        myVoices.remove(v); obj("deleted" to true)
    }
    bare("POST", "chat/v1/voices/clone/uploads") {
        val (url, mime, bytes) = upload()
        obj("source_type" to if (mime.startsWith("video")) "video" else "audio", "source_media_url" to url, "source_object_key" to url.substringAfterLast('/'),
            "source_mime_type" to mime, "source_size_bytes" to bytes.size, "extracted_audio_url" to url, "extracted_audio_object_key" to url.substringAfterLast('/'), "extracted_audio_mime_type" to mime)
    }
    bare("POST", "chat/v1/voices/clone/jobs") {
        val source = need("source_media_url")
        val audio = files[source.substringAfterLast("/files/")]?.second ?: throw ApiError(400, "SOURCE_NOT_FOUND", "请先上传音频")
        if (audioSeconds(audio) < 3) throw ApiError(400, "SOURCE_TOO_SHORT", "音频至少需要 3 秒")
        val j = obj("id" to nextId("job"), "owner" to me.uid, "name" to (str("name") ?: "我的音色"), "status" to "uploaded", "raw_status" to "uploaded",
            "source_media_url" to source, "sample_text" to str("sample_text"))
        jobs[j["id"] as String] = j
        jobView(j)
    }
    bare("GET", "chat/v1/voices/clone/jobs/active") {
        jobs.values.lastOrNull { it["owner"] == me.uid && it["status"] != "saved" }?.let { jobView(it) } ?: RawReply(204, ByteArray(0), "application/json")
    }
    bare("GET", "chat/v1/voices/clone/jobs/{jobId}") { jobView(job()) }
    bare("POST", "chat/v1/voices/clone/jobs/{jobId}/generate") {
        val j = job()
        val used = attempts[me.uid] ?: 0
        if (used >= 5 && bool("consume_voice_card") != true) return@bare jobView(j).apply { put("blocked", true); put("sheet", "G4"); put("reason", "daily_attempts_exhausted") }
        if (used >= 5) { if (me.voiceCards < 1) throw ApiError(402, "VOICE_CARD_INSUFFICIENT", "语音卡不足"); me.voiceCards-- } else attempts[me.uid] = used + 1
        val text = str("sample_text") ?: j["sample_text"] as? String ?: "你好，这是我的声音。"
        j += obj("status" to "ready", "raw_status" to "preview_ready", "preview_audio_url" to store(speak(text), "audio/wav", "wav"), "sample_text" to text)
        jobView(j)
    }
    bare("POST", "chat/v1/voices/clone/jobs/{jobId}/save") {
        val j = job()
        if (j["status"] != "ready") throw ApiError(400, "PREVIEW_REQUIRED", "请先生成试听")
        if (me.voiceCards < 1) throw ApiError(402, "VOICE_CARD_INSUFFICIENT", "语音卡不足")
        me.voiceCards--
        val v = obj("id" to nextId("voice"), "name" to j["name"], "preview_url" to j["preview_audio_url"], "type" to "cloned", "owner_user_id" to me.uid,
            "provider" to "stub", "sample_text" to j["sample_text"], "status" to "ready", "created_at" to now(), "updated_at" to now())
        myVoices += v
        j += obj("status" to "saved", "raw_status" to "saved", "saved_voice_id" to v["id"])
        item(v)
    }
    bare("DELETE", "chat/v1/voices/clone/jobs/{jobId}") { jobs.remove(job()["id"]); RawReply(204, ByteArray(0), "application/json") }
}

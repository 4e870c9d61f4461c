// Backend stand-in (see MoodlyStubServer.kt): characters, custom roles, redeem codes, and moments.
package com.meldabex.moodly.stubserver

internal fun MoodlyStubServer.characterRoutes() {
    listOf(
        listOf("c_luting", "陆廷", "male", "建筑系学长，熬夜画图也会记得给你带早餐。", "校园", "建筑系学生", "温柔克制"),
        listOf("c_linjun", "林隽", "male", "厨房里的理想主义者，想做一桌菜给你。", "日常", "厨师", "热情直率"),
        listOf("c_shenyan", "沈言", "male", "美术馆讲解员，记得你喜欢的每一幅画。", "文艺", "讲解员", "细腻安静"),
        listOf("c_zhouyu", "周屿", "male", "胶片摄影师，总在找光。", "文艺", "摄影师", "慢热幽默"),
        listOf("c_jianglin", "江林", "female", "天文社社长，会陪你看一整夜的星星。", "校园", "学生", "元气可爱"),
        listOf("c_xuchen", "许琛", "male", "律师，说话算数。", "都市", "律师", "冷静理性"),
        // The youth-safe roles, which the app lists itself while youth mode is on (not in the role list).
        listOf("youth_safe_study_buddy", "学习搭子", "female", "陪你制定学习计划，一起攻克难题。", "青少年", "学习伙伴", "耐心鼓励"),
        listOf("youth_safe_story_teller", "故事姐姐", "female", "讲有趣的故事，聊聊书里的世界。", "青少年", "故事讲述者", "温柔生动"),
        listOf("youth_safe_sports_coach", "运动教练", "male", "带你动起来，养成健康好习惯。", "青少年", "运动教练", "阳光活力"),
    ).forEachIndexed { i, f ->
        val (uid, name, gender, desc, category) = f
        val job = f[5]; val style = f[6]
        characters[uid] = obj(
            "character_uid" to uid, "name" to name, "gender" to gender, "avatar_url" to "/files/avatar_$uid.png", "description" to desc,
            "tags" to listOf(category, style), "category" to category, "age" to 22 + i, "job" to job, "speech_style" to style,
            "lore" to obj("background" to obj("upbringing" to "$name 在一座海边小城长大。", "relationship_arc_hint" to "从朋友开始")),
            "is_system" to 1, "created_at" to "2026-01-0${i + 1}T08:00:00Z",
        )
    }
    // The official assistant: not a role to browse; each user has a chat with it (chat/v1/official-account/status).
    characters[OFFICIAL_ASSISTANT] = obj("character_uid" to OFFICIAL_ASSISTANT, "name" to "Moodly小助手", "gender" to "other", "avatar_url" to "/files/avatar_official.png",
        "description" to "有问题、有建议，随时找我。", "tags" to emptyList<String>(), "category" to "official", "is_system" to 1, "created_at" to "2026-01-01T08:00:00Z")
    val shareCodes = mutableMapOf<String, String>() // redeem code -> character uid

    fun Call.item(c: Obj): Obj = LinkedHashMap(c).apply { put("is_chatted", chats.values.any { it.uid == me.uid && it.characterUid == c["character_uid"] }) }
    fun Call.page(list: List<Obj>): Obj {
        val page = query("page")?.toIntOrNull() ?: 1; val size = query("page_size")?.toIntOrNull() ?: 20
        return obj("total" to list.size, "items" to list.drop((page - 1) * size).take(size).map { item(it) })
    }
    val editable = listOf("name", "gender", "avatar_url", "age", "description", "speech_style", "relationship_stance", "relationship_state_summary", "reply_mode", "voice_id", "voice_frequency", "timezone", "chat_background")
    fun Call.review() {
        val name = str("name").orEmpty().trim()
        if (name.isEmpty() || name.length > 12) throw ApiError(400, "INVALID_NAME", "角色名需为 1–12 个字")
        if (str("description").orEmpty().isBlank()) throw ApiError(400, "INVALID_DESCRIPTION", "请填写角色简介")
    }

    bare("GET", "chat/v1/characters") {
        val category = query("category")?.takeIf { it.isNotBlank() && it != "all" }
        page(characters.values.filter { it.visibleFor(me.uid) && if (category == null) it["category"] !in setOf("official", "青少年") else it["category"] == category })
    }
    bare("GET", "chat/v1/characters/chatted") {
        page(chats.values.filter { it.uid == me.uid }.mapNotNull { characters[it.characterUid] }.filter { it["category"] != "official" }.distinct())
    }
    bare("GET", "chat/v1/characters/custom/config") {
        obj("default_avatars" to (1..4).map { obj("id" to "avatar_$it", "url" to "$baseUrl/files/default_avatar_$it.png") },
            "genders" to listOf("male", "female", "other"), "speech_styles" to listOf("温柔克制", "热情直率", "元气可爱", "冷静理性"),
            "defaults" to obj("chat_background" to "#FFFFFF"))
    }
    bare("POST", "chat/v1/characters/custom/review") { review(); obj("ok" to true) }
    bare("POST", "chat/v1/characters/custom") {
        review()
        val uid = nextId("cc")
        val c = obj("character_uid" to uid, "tags" to emptyList<String>(), "category" to "custom", "creator_id" to me.uid, "is_system" to 0, "created_at" to now())
        editable.forEach { k -> body.get(k)?.let { c[k] = it.plain() } }
        c.putIfAbsent("avatar_url", "/files/avatar_$uid.png")
        characters[uid] = c
        val chat = Chat(nextId("chat"), me.uid, uid, now()).also { chats[it.id] = it }
        listOf("reply_mode", "chat_background", "voice_id", "voice_frequency").forEach { k -> c[k]?.let { chat.settings[k] = it } }
        LinkedHashMap(c).apply { put("chat_id", chat.id); put("chat_background", chat.settings["chat_background"]) }
    }
    bare("GET", "chat/v1/characters/{uid}") { item(visible(path("uid"))) }
    bare("GET", "chat/v1/characters/{uid}/edit-draft") {
        val c = visible(path("uid"))
        LinkedHashMap(c).apply { put("can_edit_core", c["creator_id"] == me.uid) }
    }
    bare("PUT", "chat/v1/characters/{uid}") {
        val c = visible(path("uid"))
        if (c["creator_id"] != me.uid) throw ApiError(403, "NOT_EDITABLE", "只能编辑自己创建的角色")
        editable.forEach { k -> body.get(k)?.takeUnless { it.isJsonNull }?.let { c[k] = it.plain() } }
        item(c)
    }
    bare("DELETE", "chat/v1/characters/{uid}") {
        val c = visible(path("uid"))
        chats.values.removeAll { it.uid == me.uid && it.characterUid == c["character_uid"] }
        if (c["creator_id"] == me.uid) characters.remove(path("uid"))
        obj("ok" to true)
    }
    bare("POST", "chat/v1/character/{uid}/share-card") {
        val uid = visible(path("uid"))["character_uid"] as String
        val code = shareCodes.entries.firstOrNull { it.value == uid }?.key ?: ("R" + nextId("").filter { it.isDigit() }).also { shareCodes[it] = uid }
        obj("qr_code_url" to "$baseUrl/files/qr_$code.png", "redemption_code" to code)
    }
    bare("POST", "chat/v1/character-codes/redeem-click") { obj("accepted" to shareCodes.containsKey(need("redeem_code").uppercase())) }
    bare("POST", "chat/v1/characters/redeem") {
        val uid = shareCodes[need("redeem_code").uppercase()] ?: throw ApiError(404, "REDEEM_CODE_INVALID", "兑换码无效")
        val c = characters.getValue(uid)
        val chat = chats.values.firstOrNull { it.uid == me.uid && it.characterUid == uid }
            ?: Chat(nextId("chat"), me.uid, uid, now()).also { chats[it.id] = it }
        if (!c.visibleFor(me.uid)) @Suppress("UNCHECKED_CAST") (c.getOrPut("shared_with") { mutableSetOf<String>() } as MutableSet<String>) += me.uid
        obj("message" to "已添加 ${c["name"]}", "reward_candy" to 0, "chat_id" to chat.id, "character_uid" to uid, "character_name" to c["name"], "character_avatar" to c["avatar_url"])
    }
}

internal fun MoodlyStubServer.momentRoutes() {
    val moments = mutableListOf<Obj>()
    val notifications = mutableListOf<Obj>() // each has "uid" (the owner) besides the MomentNotification fields
    fun actorOf(c: Obj) = obj("type" to "character", "character_id" to c["character_uid"], "name" to c["name"], "avatar_url" to c["avatar_url"])
    fun actorOf(a: Account) = obj("type" to "user", "character_id" to null, "name" to a.nickname, "avatar_url" to a.avatarUrl, "uid" to a.uid)
    fun comment(actor: Obj, content: String, replyTo: Obj? = null) = obj(
        "comment_id" to nextId("cm"), "actor" to actor, "content" to content, "created_at" to now(),
        "reply_to" to replyTo?.let { obj("comment_id" to it["comment_id"], "actor_type" to (it["actor"] as Obj)["type"], "name" to (it["actor"] as Obj)["name"]) },
    )
    listOf("c_luting" to "熬完大图从教室出来，天刚好亮了。", "c_linjun" to "今天在想象里学会了一道新菜。", "c_zhouyu" to "整理了一整年的胶片，挑了九张最喜欢的。")
        .forEach { (uid, text) -> moments += obj("moment_id" to nextId("mo"), "author" to actorOf(characters.getValue(uid)), "content" to text,
            "images" to listOf("/files/moment_$uid.png"), "visibility" to obj("type" to "public"), "mentions" to emptyList<Obj>(),
            "likers" to mutableListOf<Obj>(), "comments" to mutableListOf<Obj>(), "created_at" to now()) }

    @Suppress("UNCHECKED_CAST")
    fun Call.view(m: Obj): Obj {
        val likers = m["likers"] as List<Obj>; val comments = m["comments"] as List<Obj>
        return LinkedHashMap(m).apply {
            remove("likers"); remove("owner")
            putAll(obj("like_count" to likers.size, "comment_count" to comments.size, "liked_by_me" to likers.any { it["uid"] == me.uid },
                "likes" to likers, "comments" to comments.takeLast(20), "comments_truncated" to (comments.size > 20)))
        }
    }
    fun Call.visibleTo(m: Obj) = m["owner"] == null || m["owner"] == me.uid
    fun Call.moment(): Obj = moments.firstOrNull { it["moment_id"] == path("momentId") && visibleTo(it) } ?: throw ApiError(404, "MOMENT_NOT_FOUND", "动态不存在")
    fun notify(uid: String, kind: String, actor: Obj, m: Obj, content: String?) {
        notifications.add(0, obj("uid" to uid, "notification_id" to nextId("n"), "kind" to kind, "actor" to actor, "comment_content" to content, "is_read" to false, "created_at" to now(),
            "moment" to obj("moment_id" to m["moment_id"], "content_snippet" to m["content"].toString().take(30), "first_image_url" to (m["images"] as List<*>).firstOrNull())))
    }
    @Suppress("UNCHECKED_CAST")
    // A character the user hid from moments (its chat "blocked") neither shows nor acts there.
    fun Call.companions() = chats.values.filter { it.uid == me.uid && !it.blocked }.mapNotNull { characters[it.characterUid] }.filter { it["category"] != "official" }.distinct()
    fun Call.hidden(m: Obj) = (m["author"] as Map<*, *>)["character_id"].let { id -> chats.values.any { it.uid == me.uid && it.characterUid == id && it.blocked } }

    bare("GET", "chat/v1/moments/feed") {
        val author = query("author")
        val list = moments.filter { visibleTo(it) && !hidden(it) }.filter { m ->
            @Suppress("UNCHECKED_CAST") val a = m["author"] as Obj
            when (author) { null, "" -> true; "me" -> a["uid"] == me.uid; else -> a["character_id"] == author }
        }.reversed()
        val from = query("before_id")?.let { id -> list.indexOfFirst { it["moment_id"] == id } + 1 } ?: 0
        val size = query("page_size")?.toIntOrNull() ?: 20
        obj("items" to list.drop(from).take(size).map { view(it) }, "has_more" to (list.size > from + size))
    }
    bare("POST", "chat/v1/moments") {
        val text = str("content").orEmpty()
        val images = body.get("images")?.plain() as? List<*> ?: emptyList<Any>()
        if (text.isBlank() && images.isEmpty()) throw ApiError(400, "EMPTY_MOMENT", "写点什么吧")
        val m = obj("moment_id" to nextId("mo"), "author" to actorOf(me), "content" to text, "images" to images,
            "visibility" to (body.get("visibility")?.plain() ?: obj("type" to "public")), "owner" to me.uid,
            "mentions" to (body.get("mention_character_ids")?.plain() as? List<*>).orEmpty().mapNotNull { id -> characters[id]?.let { obj("character_id" to id, "name" to it["name"]) } },
            "likers" to mutableListOf<Obj>(), "comments" to mutableListOf<Obj>(), "created_at" to now())
        moments += m
        // Each companion the user chats with (or mentions) likes the post and answers it in character.
        @Suppress("UNCHECKED_CAST")
        (companions() + (m["mentions"] as List<Obj>).mapNotNull { characters[it["character_id"]] }).distinct().take(3).forEach { c ->
            (m["likers"] as MutableList<Obj>) += actorOf(c); notify(me.uid, "like", actorOf(c), m, null)
            val reply = characterReply(c, text)
            (m["comments"] as MutableList<Obj>) += comment(actorOf(c), reply); notify(me.uid, "comment", actorOf(c), m, reply)
        }
        view(m)
    }
    bare("GET", "chat/v1/moments/{momentId}") { view(moment()) }
    bare("DELETE", "chat/v1/moments/{momentId}") {
        val m = moment()
        if (m["owner"] != me.uid) throw ApiError(403, "NOT_OWNER", "只能删除自己的动态")
        moments.remove(m); obj("ok" to true)
    }
    for (like in listOf(true, false)) bare(if (like) "POST" else "DELETE", "chat/v1/moments/{momentId}/like") {
        @Suppress("UNCHECKED_CAST") val likers = moment()["likers"] as MutableList<Obj>
        likers.removeAll { it["uid"] == me.uid }
        if (like) likers += actorOf(me)
        obj("ok" to true, "like_count" to likers.size, "liked_by_me" to like)
    }
    bare("POST", "chat/v1/moments/{momentId}/comments") {
        val m = moment()
        @Suppress("UNCHECKED_CAST") val comments = m["comments"] as MutableList<Obj>
        val replyTo = comments.firstOrNull { it["comment_id"] == str("reply_to_comment_id") }
        val mine = comment(actorOf(me), need("content"), replyTo)
        comments += mine
        // A character answers a comment on its own moment, or a reply addressed to it.
        @Suppress("UNCHECKED_CAST")
        val target = ((replyTo?.get("actor") as? Obj) ?: (m["author"] as Obj))["character_id"]?.let { characters[it] }
        if (target != null) {
            val answer = characterReply(target, mine["content"].toString())
            comments += comment(actorOf(target), answer, mine); notify(me.uid, "reply", actorOf(target), m, answer)
        }
        mine
    }
    bare("DELETE", "chat/v1/moments/{momentId}/comments/{commentId}") {
        @Suppress("UNCHECKED_CAST") (moment()["comments"] as MutableList<Obj>).removeAll { it["comment_id"] == path("commentId") && (it["actor"] as Obj)["uid"] == me.uid }
        obj("ok" to true)
    }
    bare("GET", "chat/v1/moments/characters/{characterId}/profile") {
        val c = visible(path("characterId"))
        obj("character_id" to c["character_uid"], "name" to c["name"], "avatar_url" to c["avatar_url"], "bio" to c["description"],
            "moment_count" to moments.count { (it["author"] as Map<*, *>)["character_id"] == c["character_uid"] })
    }
    bare("GET", "chat/v1/moments/companions") {
        obj("items" to companions().map { obj("character_id" to it["character_uid"], "name" to it["name"], "avatar_url" to it["avatar_url"], "initial" to it["name"].toString().take(1)) })
    }
    bare("GET", "chat/v1/moments/notifications") {
        val mine = notifications.filter { it["uid"] == me.uid }
        val from = query("before_id")?.let { id -> mine.indexOfFirst { it["notification_id"] == id } + 1 } ?: 0
        val size = query("page_size")?.toIntOrNull() ?: 20
        obj("items" to mine.drop(from).take(size).map { LinkedHashMap(it).apply { remove("uid") } }, "has_more" to (mine.size > from + size))
    }
    bare("GET", "chat/v1/moments/notifications/unread-count") { obj("count" to notifications.count { it["uid"] == me.uid && it["is_read"] == false }) }
    bare("POST", "chat/v1/moments/notifications/read") {
        val ids = (body.get("notification_ids")?.plain() as? List<*>).orEmpty()
        notifications.filter { it["uid"] == me.uid && (ids.isEmpty() || it["notification_id"] in ids) }.forEach { it["is_read"] = true }
        obj("ok" to true, "unread_count" to notifications.count { it["uid"] == me.uid && it["is_read"] == false })
    }
    bare("POST", "chat/v1/moments/refresh") {
        // A companion posts something new about the latest thing the user told it.
        val c = companions().firstOrNull() ?: return@bare obj("ok" to true, "enqueued" to false)
        val lastSaid = chats.values.filter { it.uid == me.uid && it.characterUid == c["character_uid"] }.flatMap { it.messages }
            .lastOrNull { it["sender_type"] == "user" }?.get("content")?.toString() ?: "今天"
        val m = obj("moment_id" to nextId("mo"), "author" to actorOf(c), "content" to "想起你说的「${lastSaid.take(16)}」，记下来。",
            "images" to emptyList<String>(), "visibility" to obj("type" to "public"), "mentions" to emptyList<Obj>(), "owner" to me.uid,
            "likers" to mutableListOf<Obj>(), "comments" to mutableListOf<Obj>(), "created_at" to now())
        moments += m
        push(me.uid, "new_moment", obj("character_uid" to c["character_uid"], "preview" to m["content"]))
        obj("ok" to true, "enqueued" to true)
    }
}

/** Character uid of the official assistant (the app's OFFICIAL_ACCOUNT_UID). */
const val OFFICIAL_ASSISTANT = "moodly-official-assistant"

/** System characters are everyone's; a custom one is its creator's and theirs who redeemed its code. */
internal fun Obj.visibleFor(uid: String) = this["creator_id"] == null || this["creator_id"] == uid || (this["shared_with"] as? Set<*>)?.contains(uid) == true

internal fun Call.visible(uid: String): Obj =
    server.characters[uid]?.takeIf { it.visibleFor(me.uid) } ?: throw ApiError(404, "CHARACTER_NOT_FOUND", "角色不存在")

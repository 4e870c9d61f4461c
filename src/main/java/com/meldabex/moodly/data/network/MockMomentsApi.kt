package com.meldabex.moodly.data.network

import java.time.Instant
import java.util.UUID
import okhttp3.Request
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Being an object, this holds one shared instance of the state that every call reads and mutates,
 * with no locking.
 */
object MockMomentsApi {
    /**
     * The only actor of type "user"; it has a null characterId. Likes, comments and posts made
     * through the API are always attributed to it.
     */
    private val me = Actor("user", null, "小鹿", "$IMG/me/200")
    private val luting = Actor("character", "c_luting", "陆廷", "$IMG/luting/200")
    private val linjun = Actor("character", "c_linjun", "林隽", "$IMG/linjun/200")
    private val shenyan = Actor("character", "c_shenyan", "沈言", "$IMG/shenyan/200")
    private val zhouyu = Actor("character", "c_zhouyu", "周屿", "$IMG/zhouyu/200")
    private val jianglin = Actor("character", "c_jianglin", "江林", "$IMG/jianglin/200")
    private val xuchen = Actor("character", "c_xuchen", "许琛", "$IMG/xuchen/200")

    /**
     * Each companion is paired with the initial that companionsJson returns. The list order fixes
     * the response order, and linjun and luting share "L".
     */
    private val companions = listOf(
        jianglin to "J",
        linjun to "L",
        luting to "L",
        shenyan to "S",
        xuchen to "X",
        zhouyu to "Z",
    )

    /**
     * Seed feed kept newest first. New posts are inserted at index 0 to keep that order, and feed
     * cursors depend on it.
     */
    private val moments = mutableListOf(
        Moment(
            id = "cm_1", author = luting,
            content = "熬完大图从教室出来，天刚好亮了。给你拍下了今早的第一缕光☀️",
            images = listOf("$IMG/m1a/600", "$IMG/m1b/600", "$IMG/m1c/600"),
            likeCount = 2, likedByMe = false,
            likers = mutableListOf(linjun, zhouyu),
            comments = mutableListOf(
                Comment("cc_1", me, "第一张的构图也太好看了吧📷", null, ago(20)),
                Comment("cc_2", luting, "下次带你一起去天台看日出", "cc_1", ago(18)),
                Comment("cc_3", linjun, "羡慕，我也想看这样的天空", null, ago(10)),
                Comment("cc_7", zhouyu, "光线真干净，像电影开场。", null, ago(8)),
            ),
            createdAt = ago(25),
        ),
        Moment(
            id = "cm_2", author = me,
            content = "周末去了美术馆，被治愈的一天🎨",
            images = listOf("$IMG/m2a/600"),
            likeCount = 3, likedByMe = false,
            likers = mutableListOf(luting, shenyan, linjun),
            comments = mutableListOf(
                Comment("cc_4", linjun, "下次也带我一起去嘛！", null, ago(90)),
                Comment("cc_5", shenyan, "第三幅是莫奈吧？记得你说过最喜欢他的睡莲", null, ago(80)),
            ),
            createdAt = ago(120),
        ),
        Moment(
            id = "cm_3", author = linjun,
            content = "今天在想象里学会了一道新菜，虽然尝不到味道，但想做给你的心意是真的🍳",
            images = emptyList(),
            likeCount = 1, likedByMe = true,
            likers = mutableListOf(me),
            comments = mutableListOf(
                Comment("cc_6", me, "哈哈哈那我就当尝过了，五星好评！", null, ago(600)),
            ),
            createdAt = ago(1560),
        ),
        Moment(
            id = "cm_4", author = zhouyu,
            content = "整理了一整年的胶片，挑了九张最喜欢的。",
            images = (1..9).map { "$IMG/m4$it/600" },
            likeCount = 0, likedByMe = false,
            likers = mutableListOf(), comments = mutableListOf(),
            createdAt = ago(3000),
        ),
    )

    /**
     * Seed notifications; cn_1 and cn_2 start unread, so the unread count begins at 2. They can
     * only be marked read; none are ever added.
     */
    private val notifications = mutableListOf(
        Notification("cn_1", "like", luting, "cm_2", null, false, ago(5)),
        Notification("cn_2", "comment", linjun, "cm_2", "下次也带我一起去嘛！", false, ago(60)),
        Notification("cn_3", "comment", shenyan, "cm_2", "第三幅是莫奈吧？记得你说过最喜欢他的睡莲", true, ago(1500)),
        Notification("cn_4", "like", zhouyu, "cm_2", null, true, ago(1560)),
        Notification("cn_5", "reply", luting, null, "周末愉快，记得出来晒晒太阳呀", true, ago(4320)),
    )

    // ---- 时间工具 ----
    private fun ago(minutes: Long): String = Instant.now().minusSeconds(minutes * 60).toString()

    // ---- 路由入口 ----
    fun handle(request: Request): String? {
        // The path is matched by suffix and substring, not exact equality, so any base path prefix
        // is accepted.
        val path = request.url.encodedPath
        val method = request.method

        // 上传图片
        if (path.endsWith("/upload/image") && method == "POST") {
            // A random six-character UUID prefix is used as the picsum seed, so each upload yields
            // a distinct image URL, and the request body is never read.
            val k = UUID.randomUUID().toString().take(6)
            return JSONObject().put("url", "https://picsum.photos/seed/upload$k/800").toString()
        }

        // Null here lets the caller treat every path without "/moments" as unhandled.
        if (!path.contains("/moments")) return null

        // Branch order matters: the specific GET routes must come before the catch-all GET detail,
        // and the comment DELETE must precede the moment DELETE. Otherwise
        // "/moments/cm_1/comments/cc_3" would be read as moment id "cm_1/comments/cc_3".
        return when {
            // 朋友圈信息流（可按 author 过滤）
            path.endsWith("/moments/feed") -> feedJson(request)
            path.endsWith("/moments/companions") -> companionsJson()
            // For example, "/moments/characters/c_zhouyu/profile" matches here before the generic
            // GET detail branch can claim it.
            path.contains("/moments/characters/") && path.endsWith("/profile") -> profileJson(path)
            // 通知
            path.endsWith("/moments/notifications") -> notificationsJson(request)
            // This marks every notification read, not just the ones returned by a page, so the
            // reported unread_count of 0 is exact.
            path.endsWith("/notifications/read") -> {
                notifications.forEach { it.isRead = true }
                JSONObject().put("ok", true).put("unread_count", 0).toString()
            }
            path.endsWith("/notifications/unread-count") -> {
                val n = notifications.count { !it.isRead }
                JSONObject().put("count", n).toString()
            }

            // 立即刷新：直接返回 ok + enqueued
            path.endsWith("/moments/refresh") ->
                JSONObject().put("ok", true).put("enqueued", true).toString()

            // 发布
            path.endsWith("/moments") && method == "POST" -> createMoment(request)

            // 点赞 / 取消赞
            path.endsWith("/like") -> toggleLike(path, method == "POST")

            // 评论
            path.endsWith("/comments") && method == "POST" -> createComment(path, request)
            // A "/like" path with any method other than POST is treated as an unlike, because the
            // branch above passes method == "POST" as the desired state.
            path.contains("/comments/") && method == "DELETE" -> deleteComment(path)

            // 删除动态
            method == "DELETE" -> deleteMoment(path)

            // 动态详情
            method == "GET" -> momentDetailJson(path)

            else -> null
        }
    }

    // ---- 序列化 ----
    private fun feedJson(request: Request): String {
        // A blank or missing author returns all moments, "me" selects user-authored ones, and
        // anything else is matched against characterId, so an unknown id yields an empty list.
        val author = request.url.queryParameter("author")
        val beforeId = request.url.queryParameter("before_id")
        var list = when {
            author.isNullOrBlank() -> moments.toList()
            author == "me" -> moments.filter { it.author.type == "user" }
            else -> moments.filter { it.author.characterId == author }
        }
        // before_id is an exclusive cursor within the filtered list. With all four seeds,
        // before_id=cm_2 returns cm_3 and cm_4, while an id missing from the filtered list returns
        // nothing rather than the first page.
        if (beforeId != null) {
            val idx = list.indexOfFirst { it.id == beforeId }
            list = if (idx >= 0) list.drop(idx + 1) else emptyList()
        }
        val items = JSONArray()
        list.forEach { items.put(toJson(it, preview = true)) }
        // has_more is always false, so clients get every remaining item in one page.
        return JSONObject().put("items", items).put("has_more", false).toString()
    }

    private fun companionsJson(): String {
        val arr = JSONArray()
        // Each Pair is destructured into the actor and its display initial.
        companions.forEach { (a, initial) ->
            arr.put(JSONObject()
                .put("character_id", a.characterId)
                .put("name", a.name)
                .put("avatar_url", a.avatarUrl)
                .put("initial", initial))
        }
        return JSONObject().put("items", arr).toString()
    }

    private fun profileJson(path: String): String {
        val charId = path.substringAfter("/characters/").substringBefore("/profile")
        // An unknown id falls back to luting's name and avatar, but moment_count still counts the
        // requested id, so it reports 0. The bio is the same fixed text for every character.
        val a = companions.map { it.first }.firstOrNull { it.characterId == charId } ?: luting
        return JSONObject()
            .put("character_id", a.characterId)
            .put("name", a.name)
            .put("avatar_url", a.avatarUrl)
            .put("bio", "建筑系研究生 · 喜欢在天亮前拍照")
            .put("moment_count", moments.count { it.author.characterId == charId })
            .toString()
    }

    /**
     * Paging works the same way as the feed's before_id, over the insertion order of
     * notifications.
     */
    private fun notificationsJson(request: Request): String {
        val beforeId = request.url.queryParameter("before_id")
        var list = notifications.toList()
        if (beforeId != null) {
            val idx = list.indexOfFirst { it.id == beforeId }
            list = if (idx >= 0) list.drop(idx + 1) else emptyList()
        }
        val items = JSONArray()
        // The actor type is always written as "character", whatever the actor's own type field
        // holds.
        list.forEach { n ->
            val m = n.momentId?.let { id -> moments.firstOrNull { it.id == id } }
            items.put(JSONObject()
                .put("notification_id", n.id)
                .put("kind", n.kind)
                .put("actor", JSONObject()
                    .put("type", "character")
                    .put("character_id", n.actor.characterId)
                    .put("name", n.actor.name)
                    .put("avatar_url", n.actor.avatarUrl))
                .put("moment", m?.let {
                    // The moment preview is built only if the referenced moment still exists. A
                    // null momentId, as on cn_5, or a deleted moment yields JSON null. The snippet
                    // keeps the first 40 characters.
                    JSONObject()
                        .put("moment_id", it.id)
                        .put("content_snippet", it.content.take(40))
                        .put("first_image_url", it.images.firstOrNull() ?: JSONObject.NULL)
                } ?: JSONObject.NULL)
                .put("comment_content", n.commentContent ?: JSONObject.NULL)
                .put("is_read", n.isRead)
                .put("created_at", n.createdAt))
        }
        return JSONObject().put("items", items).put("has_more", false).toString()
    }

    // ---- 写接口 ----
    private fun createMoment(request: Request): String {
        val body = bodyString(request)
        // A blank body becomes an empty object, so content defaults to "" and images to an empty
        // list. A malformed non-blank body makes the JSONObject constructor throw JSONException.
        val obj = JSONObject(body.ifBlank { "{}" })
        val images = obj.optJSONArray("images") ?: JSONArray()
        val m = Moment(
            id = "cm_" + UUID.randomUUID().toString().take(8),
            author = me,
            content = obj.optString("content", ""),
            images = (0 until images.length()).map { images.getString(it) },
            likeCount = 0, likedByMe = false,
            likers = mutableListOf(),
            comments = mutableListOf(),
            createdAt = Instant.now().toString(),
        )
        // Insertion at the front keeps the list newest first for the feed and its cursors.
        moments.add(0, m)
        return toJson(m, preview = false).toString()
    }

    private fun toggleLike(path: String, liked: Boolean): String? {
        val momentId = path.substringAfter("/moments/").substringBefore("/like")
        val m = moments.firstOrNull { it.id == momentId } ?: return notFound()
        // Liking and unliking are idempotent: repeating a POST or an unlike leaves the count
        // unchanged. For example, an unlike on cm_3 (liked, count 1) yields count 0 and removes
        // the user from likers.
        if (liked && !m.likedByMe) {
            m.likedByMe = true
            m.likeCount += 1
            m.likers.add(0, me)
        } else if (!liked && m.likedByMe) {
            m.likedByMe = false
            m.likeCount = (m.likeCount - 1).coerceAtLeast(0)
            // The user is the only "user" actor, so this removes exactly the entry added on like,
            // wherever it sits in the list.
            m.likers.removeAll { it.type == "user" }
        }
        return JSONObject()
            .put("ok", true)
            .put("like_count", m.likeCount)
            .put("liked_by_me", m.likedByMe)
            .toString()
    }

    private fun createComment(path: String, request: Request): String? {
        val momentId = path.substringAfter("/moments/").substringBefore("/comments")
        val m = moments.firstOrNull { it.id == momentId } ?: return notFound()
        val body = JSONObject(bodyString(request).ifBlank { "{}" })
        // An absent or blank reply_to_comment_id becomes null, meaning a top-level comment.
        val replyTo = body.optString("reply_to_comment_id", "").ifBlank { null }
        val comment = Comment(
            id = "cc_" + UUID.randomUUID().toString().take(8),
            actor = me,
            content = body.optString("content", ""),
            replyToId = replyTo,
            createdAt = Instant.now().toString(),
        )
        m.comments.add(comment)
        // 回复角色的评论、或评论角色的动态时，由该角色自动回一条
        val author = m.author
        // When replyTo is set, only the target comment's actor can auto-reply; the moment author
        // is not tried as a fallback. Replying to cc_2 on cm_1 gets luting's reply, while replying
        // to the user's own cc_1 gets none. A top-level comment on a character's moment gets the
        // author's reply, and one on the user's cm_2 gets none.
        val replyActor: Actor? = when {
            replyTo != null -> m.comments.firstOrNull { it.id == replyTo }?.actor
                ?.takeIf { it.type == "character" }
            author.type == "character" -> author
            else -> null
        }
        if (replyActor != null) {
            m.comments.add(Comment(
                id = "cc_" + UUID.randomUUID().toString().take(8),
                actor = replyActor,
                content = "收到啦，下次一起！",
                replyToId = comment.id,
                createdAt = Instant.now().toString(),
            ))
        }
        // Only the user's comment is returned; the auto-reply appears on the next detail or feed
        // fetch.
        return toJson(comment, m).toString()
    }

    private fun deleteComment(path: String): String? {
        val momentId = path.substringAfter("/moments/").substringBefore("/comments/")
        // The part after the last "/comments/" is the comment id, e.g. "cc_3" from
        // "/moments/cm_1/comments/cc_3".
        val commentId = path.substringAfterLast("/comments/")
        val m = moments.firstOrNull { it.id == momentId } ?: return notFound()
        // The result of removeAll is ignored, so an unknown comment id still answers ok; only an
        // unknown moment yields null.
        m.comments.removeAll { it.id == commentId }
        return JSONObject().put("ok", true).toString()
    }

    private fun deleteMoment(path: String): String? {
        val id = path.substringAfterLast("/moments/")
        // ok is returned only when something was removed. Notifications that still point at the id
        // will then serialize their moment as null.
        return if (moments.removeAll { it.id == id }) JSONObject().put("ok", true).toString() else notFound()
    }

    private fun momentDetailJson(path: String): String? {
        // Everything after the last "/moments/" is taken as the id, so only a single trailing
        // segment can match an existing moment.
        val id = path.substringAfterLast("/moments/")
        val m = moments.firstOrNull { it.id == id } ?: return notFound()
        return toJson(m, preview = false).toString()
    }

    // ---- 转 JSON ----
    private fun toJson(m: Moment, preview: Boolean): JSONObject {
        // Preview keeps the first three stored comments, the oldest ones, because new comments are
        // appended. For cm_1 with four comments, three are sent, comment_count is 4 and
        // comments_truncated is true.
        val comments = if (preview) m.comments.take(3) else m.comments
        val likers = JSONArray()
        m.likers.forEach { likers.put(toJson(it)) }
        val cs = JSONArray()
        comments.forEach { cs.put(toJson(it, m)) }
        return JSONObject()
            .put("moment_id", m.id)
            .put("author", toJson(m.author))
            .put("content", m.content)
            .put("images", JSONArray(m.images))
            .put("visibility", JSONObject().put("type", "public").put("character_ids", JSONArray()))
            .put("mentions", JSONArray())
            .put("like_count", m.likeCount)
            .put("comment_count", m.comments.size)
            .put("liked_by_me", m.likedByMe)
            .put("likes", likers)
            .put("comments", cs)
            .put("comments_truncated", preview && m.comments.size > comments.size)
            .put("created_at", m.createdAt)
    }

    private fun toJson(c: Comment, m: Moment): JSONObject {
        // The reply target is resolved only within the same moment; if it was deleted, reply_to
        // becomes JSON null while the comment itself remains.
        val replyTo = c.replyToId?.let { id -> m.comments.firstOrNull { it.id == id } }
        return JSONObject()
            .put("comment_id", c.id)
            .put("actor", toJson(c.actor))
            .put("content", c.content)
            .put("reply_to", replyTo?.let {
                JSONObject()
                    .put("comment_id", it.id)
                    .put("actor_type", it.actor.type)
                    .put("name", it.actor.name)
            } ?: JSONObject.NULL)
            .put("created_at", c.createdAt)
    }

    /**
     * Null characterId or avatarUrl is written as JSONObject.NULL so the key is still present in
     * the output.
     */
    private fun toJson(a: Actor): JSONObject = JSONObject()
        .put("type", a.type)
        .put("character_id", a.characterId ?: JSONObject.NULL)
        .put("name", a.name)
        .put("avatar_url", a.avatarUrl ?: JSONObject.NULL)

    private fun bodyString(request: Request): String {
        // A request without a body reads as an empty string, which callers turn into "{}".
        // Otherwise the body is copied into an okio Buffer and decoded as UTF-8.
        val body = request.body ?: return ""
        val buf = Buffer()
        body.writeTo(buf)
        return buf.readUtf8()
    }

    /**
     * Not-found results reuse null, the same value handle returns for unmatched routes.
     */
    private fun notFound(): String? = null

    // ---- 模拟数据结构 ----
    private data class Moment(
        val id: String,
        val author: Actor,
        val content: String,
        val images: List<String>,
        var likeCount: Int,
        var likedByMe: Boolean,
        val likers: MutableList<Actor>,
        val comments: MutableList<Comment>,
        val createdAt: String,
    )

    /**
     * replyToId holds the id of another comment on the same moment, or null for a top-level
     * comment.
     */
    private data class Comment(
        val id: String,
        val actor: Actor,
        val content: String,
        val replyToId: String?,
        val createdAt: String,
    )

    /**
     * isRead is the only mutable field; the read route flips it on every notification.
     */
    private data class Notification(
        val id: String,
        val kind: String,        // like / comment / reply
        val actor: Actor,
        val momentId: String?,
        val commentContent: String?,
        var isRead: Boolean,
        val createdAt: String,
    )

    /**
     * type is "user" or "character". Code elsewhere identifies the user by this field, not by
     * identity.
     */
    private data class Actor(
        val type: String,
        val characterId: String?,
        val name: String,
        val avatarUrl: String?,
    )

    /**
     * As a compile-time constant, IMG is inlined, so the initializers above can use it even though
     * it is declared last.
     */
    private const val IMG = "https://picsum.photos/seed"
}

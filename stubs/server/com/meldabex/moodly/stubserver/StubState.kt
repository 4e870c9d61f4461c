// State of the backend stand-in (see MoodlyStubServer.kt): accounts, chats, orders, and the plain
// computations that stand in for the backend's model, speech and recognition services.
package com.meldabex.moodly.stubserver

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.sin

class Account(val uid: String, var phone: String) {
    var deleted = false
    var nickname = if (phone.isNotEmpty()) "用户" + phone.takeLast(4) else "微信用户"
    var gender = "unknown"
    var avatarUrl = ""
    var statusText: String? = null
    val inviteCode = "MD" + uid.filter { it.isDigit() }.padStart(6, '0')
    var invitedBy: String? = null
    // Sign-up gifts, so a fresh account can try a paid feature once.
    var candy = 100
    var voiceCards = 1
    var callSeconds = 300
    var vipTier: String? = null
    var vipPlanId: String? = null
    var vipStart: Instant? = null
    var vipExpire: Instant? = null
    var autoRenew = false
    var agreementStatus = "none"
    var realNameStatus = "unverified"
    var realNameInfo: Obj? = null
    var isMinor: Boolean? = null
    var guardian: Obj? = null
    val checkIns = mutableListOf<LocalDate>()
    val transactions = mutableListOf<Obj>()
    val pushDevices = mutableSetOf<String>()
    val stickers = mutableListOf<Obj>()
    var wechatMp: Obj? = null
    var adsToday = 0
    val createdAt: String = Instant.now().toString()

    val isVip get() = vipExpire?.isAfter(Instant.now()) == true

    fun credit(server: MoodlyStubServer, amount: Int, label: String) {
        candy += amount
        transactions.add(0, obj("tx_id" to server.nextId("tx"), "type" to if (amount >= 0) "income" else "expense", "amount" to amount, "label" to label, "balance" to candy, "created_at" to server.now()))
    }

    fun spend(server: MoodlyStubServer, amount: Int, label: String) {
        if (candy < amount) throw ApiError(402, "CANDY_INSUFFICIENT", "糖果不足")
        credit(server, -amount, label)
    }

    fun json(): Obj = obj(
        "uid" to uid, "phone" to phone, "gender" to gender, "nickname" to nickname, "avatar_url" to avatarUrl,
        "invite_code" to inviteCode, "status_text" to statusText, "is_vip" to isVip,
        "vip_expire_at" to vipExpire?.toString(), "vip_plan_id" to vipPlanId, "vip_tier" to vipTier?.takeIf { isVip },
        "moly_balance" to candy, "is_minor" to isMinor, "age_status" to if (realNameStatus == "verified") "adult" else "unknown",
        "youth_mode_required" to (isMinor == true), "real_name_auth_status" to realNameStatus,
        "real_name_auth_info" to realNameInfo, "created_at" to createdAt,
    )

    fun vipJson(): Obj = obj(
        "start_at" to vipStart?.toString(), "expire_at" to vipExpire?.toString(), "plan_id" to vipPlanId, "tier" to vipTier,
        "auto_renew" to autoRenew, "agreement_status" to agreementStatus, "subscription_id" to "sub_$uid".takeIf { agreementStatus != "none" },
        "next_deduct_at" to vipExpire?.takeIf { autoRenew }?.toString(), "is_vip" to isVip,
    )
}

class Chat(val id: String, val uid: String, val characterUid: String, val createdAt: String) {
    val messages = mutableListOf<Obj>()
    val settings: Obj = obj(
        "voice_id" to null, "voice_frequency" to "sometimes", "image_view_mode" to "ask_first_time", "reply_mode" to "action",
        "sticker_frequency" to "moderate", "poke_receive_suffix" to "", "poke_send_suffix" to "", "chat_background" to "#FFFFFF",
    )
    var pinned = false
    var blocked = false
    var readUpTo: String? = null
    val removedIds = mutableSetOf<String>()
    /** Replies held behind a reply-output gate until the client commits or discards it. */
    val gates = mutableMapOf<String, List<Obj>>()
    /** User texts of a turn the client has not marked ready yet. */
    val pendingTurn = mutableListOf<String>()

    fun add(
        server: MoodlyStubServer, sender: String, content: String, type: String = "text", extra: Obj = obj(),
        proactive: Boolean = false, store: Boolean = true, more: Obj = obj(),
    ): Obj {
        val m = obj(
            "message_id" to server.nextId("m"), "sender_type" to sender, "content" to content, "created_at" to server.now(),
            "content_type" to type, "extra" to extra, "is_read" to (sender == "user"), "is_proactive" to proactive,
        )
        if (sender == "character") m += obj("inner_monologue_available" to true, "inner_monologue_unlocked" to false, "inner_monologue_cost" to 50)
        m += more
        if (store) messages += m
        return m
    }

    fun unread() = messages.count { it["sender_type"] == "character" && it["is_read"] != true }
}

class Order(val id: String, val uid: String, val kind: String, val itemId: String, val price: Double, val amount: Int, val payChannel: String) {
    var paidAt: String? = null
    val status get() = if (paidAt != null) "paid" else "pending"

    /** Credits what the order bought; only MoodlyStubServer.markOrderPaid (a test's call) gets here. */
    fun pay(server: MoodlyStubServer) {
        if (paidAt != null) return
        paidAt = server.now()
        val a = server.accounts.getValue(uid)
        when (kind) {
            "candy" -> a.credit(server, amount, "充值糖果")
            "voice_card" -> a.voiceCards += amount
            "voice_call_card" -> a.callSeconds += amount
            "vip" -> {
                val from = a.vipExpire?.takeIf { a.isVip } ?: Instant.now()
                if (!a.isVip) a.vipStart = Instant.now()
                a.vipExpire = from.plus(amount.toLong(), ChronoUnit.DAYS)
                a.vipPlanId = itemId; a.vipTier = if (itemId.startsWith("svip")) "svip" else "vip"
                if (a.agreementStatus == "pending") { a.agreementStatus = "active"; a.autoRenew = true }
            }
        }
        server.log("order $id ($kind $itemId) marked paid by the test")
    }

    /**
     * The WeChat branch returns fixed JSON in the shape of WeChat Pay's app payment request. It
     * uses "stub" for the app and partner ids, the order id as prepay id and nonce, a zero
     * timestamp and "unsigned" as the sign, whereas WeChat Pay needs a prepay id from its own
     * order API and a sign made with the merchant key. The Alipay branch gives only trade number,
     * amount and subject, whereas Alipay's app payment string also carries the app id, method and
     * a signature.
     */
    fun payParams(): String = if (payChannel == "wechat") {
        """{"appId":"stub","partnerId":"stub","prepayId":"$id","nonceStr":"$id","timeStamp":"0","package":"Sign=WXPay","sign":"unsigned"}"""
    } else "out_trade_no=$id&total_amount=$price&subject=moodly"
}

// ---- plain stand-ins for the model, speech and recognition services ------------------------------

private val openers = listOf("嗯，", "我在呢，", "听你这么说，", "哈，", "认真想了想，", "说真的，")
private val closers = listOf("你呢？", "再多和我说说吧。", "我一直都在。", "今天也要好好的。", "我记住了。")

/** The character's reply: built from what the user said and who the character is. */
fun characterReply(character: Obj, text: String, variant: Int = 0): String {
    val t = text.trim()
    val seed = t.hashCode() + variant * 7
    val echo = if (t.length > 18) t.take(18) + "…" else t
    val name = character["name"] as? String ?: "我"
    val trait = (character["job"] as? String)?.let { "作为$it，" } ?: (character["speech_style"] as? String)?.let { "（$it）" } ?: ""
    val body = when {
        t.isEmpty() -> "怎么不说话呀？"
        t.endsWith("?") || t.endsWith("？") || t.endsWith("吗") -> "你问「$echo」——${trait}我的答案是：要看你怎么想，我站你这边。"
        t.length <= 4 -> "「$echo」？就这么几个字，${trait}我可要猜猜你的心思了。"
        else -> "你说「$echo」，${trait}我听出来了${if (t.length > 20) "好多心事" else "你的心情"}。"
    }
    return openers[Math.floorMod(seed, openers.size)] + body + closers[Math.floorMod(seed / 7, closers.size)] + " ——$name"
}

/** The character's inner monologue for a reply. */
fun innerMonologue(character: Obj, reply: String) =
    "${character["name"]}心里想：这句「${reply.take(12)}…」说出口的时候，其实有点紧张。"

private val asrWords = listOf("我", "今天", "想", "和你", "说说", "最近", "的", "事情", "有点", "开心", "也", "有点", "累")

/** Speech recognition stand-in: the text follows the audio's length (about three words a second). */
fun recognize(audio: ByteArray): Pair<String, Double> {
    val seconds = audioSeconds(audio)
    val words = (seconds * 3).toInt()
    return (if (words == 0) "" else (0 until words).joinToString("") { asrWords[it % asrWords.size] }) to seconds
}

/** Length of a WAV (from its header) or of other audio, taken as 16 kbit/s. */
fun audioSeconds(audio: ByteArray): Double {
    if (audio.size > 44 && String(audio, 0, 4, Charsets.US_ASCII) == "RIFF") {
        val b = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN)
        return (audio.size - 44).toDouble() / b.getInt(28).coerceAtLeast(1)
    }
    return audio.size / 2000.0
}

/** Speech stand-in: a 16 kHz mono 16-bit WAV tone, 80 ms per character of [text] (0.3 s to 6 s). */
fun speak(text: String): ByteArray {
    val rate = 16000
    val samples = (rate * (text.length * 0.08).coerceIn(0.3, 6.0)).toInt()
    val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) b.putShort((sin(2 * PI * (180 + 40 * (i / 1600 % 3)) * i / rate) * 6000).toInt().toShort())
    return b.array()
}

/** A 1x1 PNG, the picture behind every generated image URL (avatars, QR codes, stickers). */
val PNG: ByteArray = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
)

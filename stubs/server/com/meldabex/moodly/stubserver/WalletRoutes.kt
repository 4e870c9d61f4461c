// Backend stand-in (see MoodlyStubServer.kt): candy, voice cards, call minutes, membership, orders (never
// paid by themselves: see MoodlyStubServer.markOrderPaid), check-in, the task center and rewarded ads.
package com.meldabex.moodly.stubserver

import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal fun MoodlyStubServer.walletRoutes() {
    val candyPackages = listOf(Triple("candy_60", 60, 6.0), Triple("candy_300", 300, 30.0), Triple("candy_980", 980, 98.0))
    val voiceCardPackages = listOf(Triple("voice_card_1", 1, 6.0), Triple("voice_card_5", 5, 28.0))
    val callPackages = listOf(Triple("voice_call_minutes_20", 20, 12.0), Triple("voice_call_minutes_60", 60, 30.0))
    // plan id, tier, label, days, price
    val plans = listOf(listOf("vip_month", "vip", "月卡", 30, 25.0), listOf("vip_quarter", "vip", "季卡", 90, 68.0), listOf("svip_month", "svip", "超级月卡", 30, 45.0))
    val channels = listOf("alipay", "wechat")

    fun Call.order(kind: String, itemId: String, price: Double, amount: Int): Order {
        val channel = str("pay_channel") ?: "alipay"
        if (channel !in channels) throw ApiError(400, "INVALID_PAY_CHANNEL", "不支持的支付方式")
        return Order(nextId("ord"), me.uid, kind, itemId, price, amount, channel).also { orders[it.id] = it; log("order ${it.id} created for $kind $itemId, unpaid") }
    }
    fun Call.myOrder(kind: String): Order = orders[path("order_id")]?.takeIf { it.uid == me.uid && it.kind == kind } ?: throw ApiError(404, "ORDER_NOT_FOUND", "订单不存在")
    fun <T> List<T>.pick(id: String?, key: (T) -> Any?) = firstOrNull { key(it) == id } ?: throw ApiError(400, "PACKAGE_NOT_FOUND", "套餐不存在")

    env("GET", "v1/candy/packages") {
        obj("balance" to me.candy, "is_first_recharge" to orders.values.none { it.uid == me.uid && it.kind == "candy" && it.paidAt != null },
            "packages" to candyPackages.mapIndexed { i, (id, amount, price) -> obj("package_id" to id, "candy_amount" to amount, "price" to price, "display_order" to i, "pay_channels" to channels) })
    }
    env("POST", "v1/candy/orders") {
        val (id, amount, price) = candyPackages.pick(str("package_id")) { it.first }
        val o = order("candy", id, price, amount)
        obj("order_id" to o.id, "package_id" to id, "candy_amount" to amount, "price" to price, "pay_channel" to o.payChannel, "pay_params" to o.payParams())
    }
    env("GET", "v1/candy/orders/{order_id}") {
        val o = myOrder("candy"); obj("order_id" to o.id, "status" to o.status, "new_balance" to me.candy, "paid_at" to o.paidAt)
    }
    env("GET", "v1/candy/voice-cards/packages") {
        obj("voice_card_balance" to me.voiceCards, "packages" to voiceCardPackages.mapIndexed { i, (id, n, price) -> obj("package_id" to id, "voice_card_amount" to n, "price" to price, "pay_channels" to channels, "sort" to i) })
    }
    env("POST", "v1/candy/voice-cards/orders") {
        val (id, n, price) = voiceCardPackages.pick(str("package_id")) { it.first }
        val o = order("voice_card", id, price, n)
        obj("order_id" to o.id, "package_id" to id, "voice_card_amount" to n, "price" to price, "pay_channel" to o.payChannel, "pay_params" to o.payParams(), "expire_at" to Instant.now().plusSeconds(900).toString())
    }
    env("GET", "v1/candy/voice-cards/orders/{order_id}") {
        val o = myOrder("voice_card")
        obj("order_id" to o.id, "status" to o.status, "voice_cards_credited" to if (o.paidAt != null) o.amount else 0, "new_voice_card_balance" to me.voiceCards, "paid_at" to o.paidAt)
    }
    env("GET", "v1/candy/voice-call-cards/packages") {
        obj("voice_call_seconds_balance" to me.callSeconds, "packages" to callPackages.mapIndexed { i, (id, minutes, price) ->
            obj("package_id" to id, "minutes" to minutes, "seconds" to minutes * 60, "price" to price, "pay_channels" to channels, "tag" to if (i == 1) "超值" else null, "tag_visible" to (i == 1), "is_popular" to (i == 1), "sort" to i)
        })
    }
    env("POST", "v1/candy/voice-call-cards/orders") {
        val (id, minutes, price) = callPackages.pick(str("package_id")) { it.first }
        val o = order("voice_call_card", id, price, minutes * 60)
        obj("order_id" to o.id, "package_id" to id, "minutes" to minutes, "seconds" to minutes * 60, "price" to price, "pay_channel" to o.payChannel, "pay_params" to o.payParams(), "expire_at" to Instant.now().plusSeconds(900).toString())
    }
    env("GET", "v1/candy/voice-call-cards/orders/{order_id}") {
        val o = myOrder("voice_call_card")
        obj("order_id" to o.id, "status" to o.status, "voice_call_seconds_credited" to if (o.paidAt != null) o.amount else 0, "new_voice_call_seconds_balance" to me.callSeconds, "paid_at" to o.paidAt)
    }
    env("GET", "v1/candy/transactions") {
        val type = query("type") ?: "all"
        val list = me.transactions.filter { type == "all" || it["type"] == type }
        val page = query("page")?.toIntOrNull() ?: 1; val size = query("page_size")?.toIntOrNull() ?: 20
        obj("balance" to me.candy, "list" to list.drop((page - 1) * size).take(size), "page" to page, "page_size" to size, "total" to list.size)
    }

    env("GET", "v1/vip/plans") {
        obj("plans" to plans.mapIndexed { i, (id, tier, label, days, price) ->
            obj("plan_id" to id, "tier" to tier, "label" to label, "unit" to "${days}天", "duration_days" to days, "price" to price,
                "original_price" to (price as Double) * 1.5, "is_recommended" to (i == 0), "display_order" to i)
        }, "benefits" to listOf("无限畅聊", "语音免费播放", "每月赠送语音卡").map { obj("title" to it, "description" to "会员专享") },
            "membership_center" to obj("title" to "会员中心", "default_tier" to "vip", "tiers" to listOf(
                obj("tier" to "vip", "tab_title" to "会员", "purchase_button_text" to "立即开通"),
                obj("tier" to "svip", "tab_title" to "超级会员", "purchase_button_text" to "立即开通")),
                // What the chat offers once the day's free messages are used up: the recommended plan.
                "guides" to plans.take(1).map { (id, tier, label, days, price) ->
                    obj("id" to "daily_quota_$id", "title" to "今天的免费消息用完了", "subtitle" to "开通会员，畅聊不限条数", "tier" to tier,
                        "card_title" to label, "card_detail" to "$label · ${days}天", "price_text" to "¥$price", "cta_text" to "开通$label")
                }),
            "current_vip" to me.vipJson().takeIf { me.isVip })
    }
    fun Call.plan() = plans.pick(str("plan_id")) { it[0] }
    env("POST", "v1/vip/orders") {
        val p = plan(); val o = order("vip", p[0] as String, p[4] as Double, p[3] as Int)
        obj("order_id" to o.id, "plan_id" to o.itemId, "pay_channel" to o.payChannel, "pay_params" to o.payParams())
    }
    env("POST", "v1/vip/subscriptions/alipay/pay-and-sign") {
        val p = plan(); val o = order("vip", p[0] as String, p[4] as Double, p[3] as Int)
        me.autoRenew = false; me.agreementStatus = "pending"   // the agreement is signed only once an order is paid
        obj("order_id" to o.id, "sign_params" to o.payParams() + "&sign_scene=subscription", "pay_params" to o.payParams(), "subscription_id" to nextId("sub"),
            "plan_id" to o.itemId, "agreement_status" to "pending", "auto_renew" to false, "expire_at" to me.vipExpire?.toString(), "next_deduct_at" to null)
    }
    env("GET", "v1/vip/orders/{order_id}") {
        val o = myOrder("vip")
        obj("order_id" to o.id, "pay_status" to o.status, "status" to o.status, "is_vip" to me.isVip, "expire_at" to me.vipExpire?.toString(), "plan_id" to o.itemId,
            "tier" to if (o.itemId.startsWith("svip")) "svip" else "vip")
    }
    env("GET", "v1/vip/subscriptions/status") { me.vipJson() }
    env("POST", "v1/vip/subscriptions/cancel") {
        if (!me.autoRenew) throw ApiError(400, "NO_SUBSCRIPTION", "当前没有自动续费")
        me.autoRenew = false; me.agreementStatus = "cancelled"
        obj("agreement_status" to "cancelled", "vip_still_valid_until" to me.vipExpire?.toString())
    }

    // Check-in: a 7-day cycle; members get double.
    val rewards = listOf(10, 10, 20, 20, 30, 30, 50)
    fun streak(a: Account): Int {
        var day = LocalDate.now().let { if (it in a.checkIns) it else it.minusDays(1) }
        var n = 0
        while (day in a.checkIns) { n++; day = day.minusDays(1) }
        return n
    }
    fun checkInInfo(a: Account): Obj {
        val today = LocalDate.now() in a.checkIns
        val s = streak(a)
        val done = if (s == 0) 0 else (s - 1) % 7 + 1
        val cycleDay = if (today) done else done % 7 + 1
        return obj("today_checked_in" to today, "current_cycle_day" to cycleDay, "streak_days" to s, "today_reward" to rewards[cycleDay - 1],
            "today_reward_vip" to rewards[cycleDay - 1] * 2, "is_vip" to a.isVip, "candy_balance" to a.candy, "invite_code" to a.inviteCode,
            "cycle_progress" to rewards.mapIndexed { i, r -> obj("day" to i + 1, "reward" to r, "checked" to (i < done && (today || i < cycleDay - 1))) },
            "share_entry" to obj("visible" to true, "enabled" to false, "reward_amount" to 100, "hint" to "分享功能即将上线"))
    }
    env("GET", "v1/check-in/info") { checkInInfo(me) }
    env("POST", "v1/check-in/do") {
        if (LocalDate.now() in me.checkIns) throw ApiError(409, "ALREADY_CHECKED_IN", "今天已经签到过了")
        val day = checkInInfo(me)["current_cycle_day"] as Int
        val base = rewards[day - 1]; val bonus = if (me.isVip) base else 0
        me.checkIns += LocalDate.now()
        me.credit(this@walletRoutes, base + bonus, "每日签到")
        obj("reward_candy" to base + bonus, "new_balance" to me.candy, "streak_days" to streak(me), "current_cycle_day" to day,
            "is_vip_bonus" to me.isVip, "base_reward" to base, "vip_bonus" to bonus)
    }

    // Task center: a task is submitted with proof and waits for review (nobody reviews here).
    val tasks = listOf(
        obj("task_id" to "follow_official", "type" to "follow_official", "title" to "关注官方账号", "subtitle" to "关注后提交截图", "reward_candy" to 50, "button_text" to "去关注"),
        obj("task_id" to "app_review", "type" to "app_review", "title" to "给我们好评", "subtitle" to "在应用商店留下评价", "reward_candy" to 80, "button_text" to "去评价"),
    )
    val submissions = mutableMapOf<Pair<String, String>, MutableList<Obj>>() // (uid, task) -> submissions
    fun rewardedAd(a: Account) = obj("feature_enabled" to true, "enabled" to (a.adsToday < 5), "title" to "看视频领糖果", "subtitle" to "每天 5 次",
        "reward_candy" to 20, "daily_limit" to 5, "claimed_today" to a.adsToday, "cooldown_seconds" to 0, "placement_id" to "stub_rewarded")
    env("GET", "v1/task-center") {
        obj("server_time" to now(), "candy_balance" to me.candy, "invite_code" to me.inviteCode, "check_in" to checkInInfo(me),
            "tasks" to tasks.map { t ->
                val subs = submissions[me.uid to t["task_id"]].orEmpty()
                LinkedHashMap(t).apply { put("status", if (subs.isEmpty()) "todo" else "pending"); put("submissions", subs); put("audit_records", emptyList<Obj>()); put("platforms", emptyList<Obj>()) }
            }, "claimed_task_ids" to emptyList<String>(), "rewarded_ad" to rewardedAd(me))
    }
    env("POST", "v1/task-center/tasks/{taskId}/submit") {
        val t = tasks.pick(path("taskId")) { it["task_id"] }
        val proof = str("proof_url") ?: throw ApiError(400, "PROOF_REQUIRED", "请上传截图")
        submissions.getOrPut(me.uid to path("taskId")) { mutableListOf() } +=
            obj("submission_id" to nextId("sub"), "platform" to str("platform").orEmpty(), "proof_url" to proof, "status" to "pending", "submitted_at" to now(), "reward_candy" to t["reward_candy"])
        obj("task_id" to t["task_id"], "status" to "pending", "reward_candy" to 0, "new_balance" to me.candy)
    }
    env("GET", "v1/ads/rewarded/config") { rewardedAd(me) }
    env("POST", "v1/ads/rewarded/topon/session") {
        // The ad network's server-side reward callback has no stand-in, so the reward is granted with the session.
        if (me.adsToday >= 5) throw ApiError(429, "DAILY_LIMIT", "今天的次数用完了")
        me.adsToday++
        me.credit(this@walletRoutes, 20, "看视频奖励")
        obj("user_id" to me.uid, "custom_data" to nextId("ad"), "placement_id" to "stub_rewarded", "reward_candy" to 20, "daily_limit" to 5,
            "expires_at" to Instant.now().plus(10, ChronoUnit.MINUTES).toString())
    }
}

/*
 * Derives chat-UI views of a Message from its typed fields and from its loosely typed extra map,
 * and builds updated copies when server responses arrive. Most readers try a typed field first,
 * then a fixed chain of extra keys, trimming and skipping blanks, and end at a constant default.
 * Private helpers coerce extra values leniently into booleans, numbers, maps and lists. The
 * copyWith functions put response values into a new map made with toMutableMap and pass it to
 * copy, so the receiver's extra map is left untouched. Both inner-OS copy functions run
 * normalizedForChatUi on any message in the response before reading its extra.
 */
package com.meldabex.moodly.data.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import java.util.Locale

/**
 * Blank or null content_type becomes "text", an "assistant" sender becomes "character", media_url
 * takes the first usable URL from mediaUrlForDisplay, and image_urls falls back to photo URLs kept
 * in extra.
 */
fun Message.normalizedForChatUi(): Message {
    val normalizedContentType = content_type?.takeIf { it.isNotBlank() } ?: "text"
    val normalizedSenderType = if (sender_type.equals("assistant", ignoreCase = true)) "character" else sender_type
    val normalizedMediaUrl = mediaUrlForDisplay()
    val normalizedImageUrls = image_urls?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }
        ?: photoMediaUrlsFromExtra()
    val normalizedExtra = extra ?: emptyMap()
    // Returns the same instance when nothing changed, and image_urls and extra are compared by
    // reference. For example, image_urls ["", "a"] filters to a new list ["a"], so a copy is made
    // even if every other field already matches. A null image_urls with no photo URLs in extra
    // also yields a copy, because it becomes an empty list.
    if (
        normalizedSenderType == sender_type &&
        normalizedContentType == content_type &&
        normalizedMediaUrl == media_url &&
        normalizedExtra === extra &&
        normalizedImageUrls === image_urls
    ) {
        return this
    }
    return copy(
        sender_type = normalizedSenderType,
        content_type = normalizedContentType,
        media_url = normalizedMediaUrl,
        image_urls = normalizedImageUrls,
        extra = normalizedExtra
    )
}

/**
 * A missing key or a non-list value gives an empty list, and entries that are not strings or are
 * blank are dropped.
 */
private fun Message.photoMediaUrlsFromExtra(): List<String> {
    return (extra["photo_media_urls"] as? List<*>)
        .orEmpty()
        .mapNotNull { (it as? String)?.trim()?.takeIf { value -> value.isNotBlank() } }
}

fun Message.isCharacterMessage(): Boolean {
    return sender_type.equals("character", ignoreCase = true) ||
        sender_type.equals("assistant", ignoreCase = true)
}

/**
 * Branch order decides the label. Voice wins first, then any message with a media_url, which shows
 * its text or the image label. Sticker text "[smile]" becomes "smile", while "[]" strips to blank
 * and falls back to the sticker label. Delivery is recognised only through the dynamic action
 * type, just before plain text.
 */
fun Message.previewText(): String {
    val text = displayContent().trim()
    return when {
        content_type.equals("voice", ignoreCase = true) -> "[语音]"
        !media_url.isNullOrBlank() -> text.ifBlank { "[图片]" }
        content_type.equals("image", ignoreCase = true) -> "[图片]"
        content_type.equals("photo_share", ignoreCase = true) -> text.ifBlank { "[图片]" }
        content_type.equals("sticker", ignoreCase = true) -> {
            val sticker = text.removeSurrounding("[", "]").takeIf { it.isNotBlank() }
            sticker ?: "[表情]"
        }
        content_type.equals("transfer", ignoreCase = true) -> "[转账]"
        dynamicActionType()?.equals("delivery", ignoreCase = true) == true -> "[外卖]"
        else -> text
    }
}

/**
 * Both extra keys are trimmed and must be non-blank, but the final fallback returns content
 * untrimmed.
 */
fun Message.displayContent(): String {
    return extraString("display_content")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("client_display_content")?.trim()?.takeIf { it.isNotBlank() }
        ?: content
}

fun Message.isVoiceCallTurnMessage(): Boolean {
    // Summary messages are excluded first, so a message flagged as a summary never counts as a
    // turn, even when it carries a session id.
    if (isVoiceCallSummaryMessage()) return false
    val sessionId = extraString("voice_call_session_id")?.trim().orEmpty()
    val prompt = extraString("voice_call_prompt")?.trim().orEmpty()
    val skipReason = extraString("voice_tts_skip_reason")?.trim().orEmpty()
    return sessionId.isNotBlank() ||
        extraBoolean("voice_call_turn") ||
        prompt.equals(VOICE_CALL_GENERATE_REPLY_PROMPT, ignoreCase = true) ||
        skipReason.startsWith("voice_call_", ignoreCase = true)
}

fun Message.isVoiceCallSummaryMessage(): Boolean {
    return content_type.equals(VOICE_CALL_SUMMARY_CONTENT_TYPE, ignoreCase = true) ||
        extraBoolean("voice_call_summary")
}

fun Message.voiceCallSummaryKey(): String? {
    val raw = extraString("voice_call_summary_session_id")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("voice_call_summary_event_id")?.trim()?.takeIf { it.isNotBlank() }
    // Strips a trailing underscore followed by ten or more digits: "call_12345678901" becomes
    // "call", while "call_123" is kept whole.
    return raw?.replace(VOICE_CALL_SUMMARY_TIMESTAMP_SUFFIX_REGEX, "")
}

/**
 * A Number is converted with toInt before the check, so 0.5 reads as false. Strings match "true"
 * in any case or "1". Missing keys and any other type read as false.
 */
private fun Message.extraBoolean(key: String): Boolean {
    return when (val value = extra[key]) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.trim().equals("true", ignoreCase = true) || value.trim() == "1"
        else -> false
    }
}

private fun Message.extraObject(key: String): Map<String, Any?>? {
    return extra[key] as? Map<String, Any?>
}

private fun Message.extraString(key: String): String? = extra[key] as? String

private fun Map<String, Any?>.stringValue(key: String): String? = this[key] as? String

/**
 * Null, blank and the bare voice labels all count as no transcript, so the chain in
 * voiceTranscriptText moves on to the next source.
 */
private fun String?.cleanVoiceTranscript(): String? {
    val text = this?.trim() ?: return null
    if (text.isBlank()) return null
    if (text == "[语音]" || text.equals("语音", ignoreCase = true)) return null
    return text
}

/**
 * Numbers are truncated by toInt, and strings are trimmed before parsing. Unparseable or other
 * values give null.
 */
private fun Message.extraInt(key: String): Int? {
    return when (val value = extra[key]) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull()
        else -> null
    }
}

private fun Message.extraDouble(key: String): Double? {
    return when (val value = extra[key]) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }
}

/**
 * Falls through the typed asrText, four flat extra keys, the nested asr.text and voice.transcript,
 * and finally content. It returns "" only when every source is empty or a bare label.
 */
fun Message.voiceTranscriptText(): String {
    return asrText.cleanVoiceTranscript()
        ?: extraString("asr_text").cleanVoiceTranscript()
        ?: extraString("transcript").cleanVoiceTranscript()
        ?: extraString("voice_text").cleanVoiceTranscript()
        ?: extraString("recognized_text").cleanVoiceTranscript()
        ?: extraObject("asr")?.stringValue("text").cleanVoiceTranscript()
        ?: extraObject("voice")?.stringValue("transcript").cleanVoiceTranscript()
        ?: content.cleanVoiceTranscript()
        ?: ""
}

fun Message.voiceTranscriptEmptyText(): String {
    // Lowercasing with Locale.ROOT keeps the status matching independent of the device locale.
    // Unknown or missing statuses get the generic hint.
    val status = extraString("asr_status")?.trim()?.lowercase(Locale.ROOT)
    return when (status) {
        "local_unavailable" -> "未识别到清晰文字"
        "empty_result" -> "未识别到文字"
        "unavailable", "server_unavailable" -> "没听清这段语音，再说一次吧"
        "processing", "server_processing", "local_processing", "recognizing" -> "正在转文字..."
        else -> "暂无文字，可直接播放语音"
    }
}

fun Message.voiceDurationText(): String {
    // Each source must pass normalizedVoiceDurationSeconds, so an out-of-range typed value falls
    // through to the extra keys.
    val duration = audioDurationSeconds.normalizedVoiceDurationSeconds()
        ?: extraDouble("audio_duration_seconds").normalizedVoiceDurationSeconds()
        ?: extraDouble("duration").normalizedVoiceDurationSeconds()
    // Whole seconds followed by a double-quote mark, never below 1: 0.4 gives 1" and 12.9 gives
    // 12". With no valid source it returns "".
    return duration?.let { "${it.toInt().coerceAtLeast(1)}\"" } ?: ""
}

private fun Double?.normalizedVoiceDurationSeconds(): Double? {
    // NaN, infinities, zero, negatives and anything above MAX_VOICE_DURATION_SECONDS all become
    // null. For example, 301.0 is rejected.
    val duration = this?.takeIf { it.isFinite() && it > 0.0 } ?: return null
    return duration.takeIf { it <= MAX_VOICE_DURATION_SECONDS }
}

fun Message.requiresVoicePlaybackChargeBeforePlay(): Boolean {
    // Only character voice messages can require a charge.
    if (!content_type.equals("voice", ignoreCase = true) || !isCharacterMessage()) return false
    val delivery = extraString("voice_tts_delivery")?.trim()?.lowercase(Locale.ROOT)
    val status = extraString("voice_tts_status")?.trim()?.lowercase(Locale.ROOT)
    val lazy = delivery == "lazy" || extraBoolean("voice_tts_lazy")
    // A present media_url ends the check before the lazy flags are used. This matters because
    // copyWithVoicePlayback sets those flags together with the URL.
    if (!media_url.isNullOrBlank()) return false
    return status == "pending" || status == "generating" || lazy
}

/**
 * Tries the typed field, then three extra keys, each trimmed and non-blank, and returns "" when
 * all are empty.
 */
fun Message.innerMonologueText(): String {
    return innerMonologue?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("inner_monologue")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("inner_os")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("os")?.trim()?.takeIf { it.isNotBlank() }
        ?: ""
}

fun Message.innerOSOnDemandStatus(): String {
    // The nested on-demand map takes priority over the flat status key, and both are lowercased.
    return extraObject("inner_os_on_demand")?.stringValue("status")?.trim()?.lowercase(Locale.ROOT)
        ?: extraString("inner_os_status")?.trim()?.lowercase(Locale.ROOT)
        ?: ""
}

fun Message.innerOSOnDemandText(): String {
    return extraObject("inner_os_on_demand")?.stringValue("content")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("inner_os_content")?.trim()?.takeIf { it.isNotBlank() }
        ?: ""
}

fun Message.innerOSOnDemandFallbackText(): String {
    return extraObject("inner_os_on_demand")?.stringValue("fallback_text")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("inner_os_fallback_text")?.trim()?.takeIf { it.isNotBlank() }
        ?: "TA现在不想说，等下再问问TA"
}

/**
 * Both flags must be truthy, and the experiment must be absent, blank or "on_demand".
 */
fun Message.isInnerOSOnDemandEntryAvailable(): Boolean {
    val experiment = extraString("inner_os_experiment")?.trim()?.lowercase(Locale.ROOT)
    return extraBoolean("inner_os_entry_available") &&
        extraBoolean("inner_os_entry_enabled") &&
        (experiment.isNullOrBlank() || experiment == "on_demand")
}

fun Message.isInnerOSOnDemandResolved(): Boolean {
    return innerOSOnDemandStatus() == "success"
}

fun Message.innerOSDisplayText(): String {
    // Once the on-demand status is "success" its content replaces the monologue, even when that
    // content is blank.
    return if (isInnerOSOnDemandResolved()) innerOSOnDemandText() else innerMonologueText()
}

fun Message.isInnerOSDisplayAvailable(): Boolean {
    return isInnerMonologueAvailable() ||
        isInnerMonologueUnlocked() ||
        isInnerOSOnDemandEntryAvailable() ||
        isInnerOSOnDemandResolved()
}

fun Message.isInnerOSDisplayExpanded(): Boolean {
    return isInnerMonologueUnlocked() || isInnerOSOnDemandResolved()
}

fun Message.isInnerMonologueAvailable(): Boolean {
    // Any non-blank monologue text counts as available.
    return innerMonologueAvailable ||
        extraBoolean("inner_monologue_available") ||
        extraBoolean("inner_os_available") ||
        extraBoolean("os_available") ||
        innerMonologueText().isNotBlank()
}

fun Message.isInnerMonologueUnlocked(): Boolean {
    // Any non-blank monologue text also counts as unlocked, so a message that already carries text
    // never asks for an unlock.
    return innerMonologueUnlocked ||
        extraBoolean("inner_monologue_unlocked") ||
        extraBoolean("inner_os_unlocked") ||
        extraBoolean("os_unlocked") ||
        innerMonologueText().isNotBlank()
}

fun Message.innerMonologueUnlockCost(): Int {
    // Zero, negative and unparseable costs are skipped, so the first positive source wins. With
    // none, the cost defaults to 50.
    val candidates = listOfNotNull(
        innerMonologueCost?.takeIf { it > 0 },
        extraInt("inner_monologue_cost")?.takeIf { it > 0 },
        extraInt("inner_os_cost")?.takeIf { it > 0 },
        extraInt("os_cost")?.takeIf { it > 0 }
    )
    return candidates.firstOrNull() ?: 50
}

fun Message.isDeferredImageMessage(): Boolean {
    return content_type.equals("image", ignoreCase = true) ||
        content_type.equals("photo_share", ignoreCase = true)
}

fun Message.isLockedImagePlaceholder(): Boolean {
    // Checks the raw media_url, so after normalizedForChatUi a URL found in image_urls or extra
    // already clears the lock.
    return isDeferredImageMessage() && media_url.isNullOrBlank()
}

fun Message.dynamicActionType(): String? {
    return extra["dynamic_action_type"] as? String
}

fun Message.nudgeSuffix(): String {
    return extraString("nudge_suffix")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("poke_suffix")?.trim()?.takeIf { it.isNotBlank() }
        ?: ""
}

fun Message.nudgeDirection(): String {
    return extraString("nudge_direction")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("poke_direction")?.trim()?.takeIf { it.isNotBlank() }
        ?: ""
}

fun Message.dynamicMoneyAmount(): Int? {
    // Prefers money_amount and then transfer_amount, the reverse of the order transferAmount uses.
    // Map strings are not trimmed, and "12.5" does not parse as an Int.
    return extra.intValue("money_amount") ?: extra.intValue("transfer_amount")
}

fun Message.transferAmount(): Double? {
    // When neither key parses, the amount comes from the left side of the content.
    return extra.doubleValue("transfer_amount")
        ?: extra.doubleValue("money_amount")
        ?: parseTransferContent(content).first
}

fun Message.transferAmountText(): String {
    val amount = transferAmount() ?: 0.0
    // Locale.US keeps the decimal separator a dot. A missing amount prints "0.00", and 12.5 prints
    // "12.50".
    return String.format(Locale.US, "%.2f", amount)
}

fun Message.transferNote(): String? {
    return extraString("transfer_note")?.trim()?.takeIf { it.isNotBlank() }
        ?: extraString("money_note")?.trim()?.takeIf { it.isNotBlank() }
        ?: parseTransferContent(content).second
}

fun Message.transferStatus(): String {
    return extraString("transfer_status")?.trim()?.takeIf { it.isNotBlank() } ?: "pending"
}

fun Message.transferActionTime(): String? {
    // Defaults to "pending" when transfer_status is absent or blank.
    val status = transferStatus()
    val explicit = when (status) {
        "received" -> extraString("transfer_received_at")
            ?: extraString("received_at")
            ?: extraString("transfer_action_at")
        "refunded" -> extraString("transfer_refunded_at")
            ?: extraString("refunded_at")
            ?: extraString("transfer_action_at")
        else -> null
    }
    // Only "received" and "refunded" look for an explicit time. Every other status, and a missing
    // or blank time, falls back to created_at.
    return explicit?.trim()?.takeIf { it.isNotBlank() } ?: created_at
}

fun Message.dynamicDeliveryItem(): String? {
    return extra["delivery_item"] as? String
}

fun Message.dynamicDeliveryNote(): String? {
    return extra["delivery_note"] as? String
}

/**
 * Three outcomes are possible: an order built from a map, a minimal order for delivery actions, or
 * null.
 */
fun Message.deliveryOrder(): DeliveryOrder? {
    // Accepts either a ready map or a JSON string. Gson parse failures become null, and numbers
    // parsed by Gson arrive as Double.
    val value = extraObject("delivery_order")
        ?: extraString("delivery_order_json")?.let { raw ->
            runCatching { Gson().fromJson<Map<String, Any?>>(raw, DELIVERY_ORDER_JSON_MAP_TYPE) }.getOrNull()
        }
    if (value != null) {
        // Shop name falls back through three spellings, then the delivery item, then the content.
        val shop = value.stringValue("shop_name")
            ?: value.stringValue("shopName")
            ?: value.stringValue("shop")
            ?: dynamicDeliveryItem()
            ?: content
        // Items without a name are dropped. Quantity is clamped to 1..99, so 0 becomes 1, 150
        // becomes 99, and a missing value becomes 1.
        val items = value.listValue("items").mapNotNull { item ->
            val name = item.stringValue("name")?.trim()?.takeIf { it.isNotBlank() }
                ?: item.stringValue("item_name")?.trim()?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            DeliveryOrderItem(
                name = name,
                quantity = item.intValue("quantity")?.coerceIn(1, 99) ?: 1
            )
        }.ifEmpty {
            // Used when the list is missing or every entry lacked a name.
            listOf(
                DeliveryOrderItem(
                    name = dynamicDeliveryItem()?.trim()?.takeIf { it.isNotBlank() }
                        ?: content.ifBlank { "外卖" },
                    quantity = 1
                )
            )
        }
        // Order id, direction and createdAt fall back to the message's own values. previewImageUrl
        // falls back to the full image URL.
        return DeliveryOrder(
            orderId = value.stringValue("order_id") ?: value.stringValue("orderId") ?: id,
            direction = value.stringValue("direction") ?: deliveryDirection(),
            shopName = shop.trim().ifBlank { "外卖" },
            items = items,
            amount = value.decimalStringValue("amount") ?: extra.decimalStringValue("delivery_amount") ?: "0",
            remark = value.stringValue("remark") ?: value.stringValue("message") ?: dynamicDeliveryNote().orEmpty(),
            imageUrl = value.stringValue("image_url") ?: value.stringValue("imageUrl"),
            previewImageUrl = value.stringValue("preview_image_url")
                ?: value.stringValue("previewImageUrl")
                ?: value.stringValue("image_url")
                ?: value.stringValue("imageUrl"),
            createdAt = value.stringValue("created_at") ?: value.stringValue("createdAt") ?: created_at
        )
    }
    // Handles delivery actions that carry no order object. The item comes from delivery_item, or
    // from content with its fixed leading phrase removed, and the shop name is a fixed string.
    if (dynamicActionType()?.equals("delivery", ignoreCase = true) == true) {
        val itemName = dynamicDeliveryItem()?.trim()?.takeIf { it.isNotBlank() }
            ?: content.trim().removePrefix("给你点了").takeIf { it.isNotBlank() }
            ?: "外卖"
        return DeliveryOrder(
            orderId = id,
            direction = deliveryDirection(),
            shopName = "美团外卖",
            items = listOf(DeliveryOrderItem(itemName, 1)),
            amount = extra.decimalStringValue("delivery_amount") ?: "0",
            remark = dynamicDeliveryNote().orEmpty(),
            createdAt = created_at
        )
    }
    return null
}

fun Message.deliveryDirection(): String {
    return extraString("delivery_direction")?.trim()?.takeIf { it.isNotBlank() }
        ?: if (sender_type.equals("user", ignoreCase = true)) "userToRole" else "roleToUser"
}

fun Message.imageViewModeSnapshot(): String {
    return extraString("image_view_mode_snapshot") ?: "ask_first_time"
}

fun Message.imageStatus(): String {
    // Without an explicit status, a locked placeholder reads "pending_locked" and anything else
    // reads "ready".
    return extraString("image_status") ?: if (isLockedImagePlaceholder()) "pending_locked" else "ready"
}

fun Message.imageConsumedNoticeVisible(): Boolean {
    return extraBoolean("image_consumed_notice_visible")
}

fun Message.imageCost(): Int {
    // Negative costs clamp to 0, and a missing or unparseable cost defaults to 100.
    return extra.intValue("image_cost")?.coerceAtLeast(0) ?: 100
}

fun Message.isFreeImageEligible(): Boolean {
    // A grant already recorded cancels eligibility.
    return extraBoolean("image_free_eligible") && !extraBoolean("image_free_granted")
}

/**
 * Unlike extraInt, strings are not trimmed here, so " 5" gives null.
 */
private fun Map<String, Any?>.intValue(key: String): Int? {
    return when (val value = this[key]) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull()
        else -> null
    }
}

private fun Map<String, Any?>.decimalStringValue(key: String): String? = decimalStringValue(this[key])

/**
 * Numbers go through BigDecimal with trailing zeros stripped and plain notation: 12.50 gives
 * "12.5", and 100.0 gives "100" rather than "1E+2". NaN fails to parse and yields null. Strings
 * are trimmed but otherwise kept as written.
 */
private fun decimalStringValue(value: Any?): String? {
    return when (value) {
        is Number -> runCatching { BigDecimal(value.toString()).stripTrailingZeros().toPlainString() }.getOrNull()
        is String -> value.trim().takeIf { it.isNotBlank() }
        else -> null
    }
}

/**
 * Strings are parsed untrimmed.
 */
private fun Map<String, Any?>.doubleValue(key: String): Double? {
    return when (val value = this[key]) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

private fun Map<String, Any?>.listValue(key: String): List<Map<String, Any?>> {
    // Non-map entries are dropped, and a missing or non-list value gives an empty list.
    return (this[key] as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }
}

/**
 * Returns the first non-blank trimmed URL from media_url, then image_urls in order, then the extra
 * keys in the listed order. It returns null if none is found.
 */
fun Message.mediaUrlForDisplay(): String? {
    val currentMediaUrl = media_url?.trim()?.takeIf { it.isNotBlank() }
    if (currentMediaUrl != null) return currentMediaUrl

    image_urls.orEmpty()
        .asSequence()
        .map { it.trim() }
        .firstOrNull { it.isNotBlank() }
        ?.let { return it }

    sequenceOf("media_url", "mediaUrl", "image_url", "imageUrl", "sticker_url", "stickerUrl")
        .mapNotNull { key -> extraString(key) }
        .map { it.trim() }
        .firstOrNull { it.isNotBlank() }
        ?.let { return it }

    return null
}

fun Message.stickerLookupValues(): Set<String> {
    val keys = listOf(
        "sticker_id",
        "stickerId",
        "sticker_key",
        "stickerKey",
        "sticker_emotion",
        "stickerEmotion",
        "emotion",
        "sticker_name",
        "stickerName",
        "name"
    )
    // Collects candidates from content, stickerEmotion and each extra key, with absent values read
    // as "".
    return buildSet {
        add(content.normalizedStickerLookupText())
        add((stickerEmotion ?: "").normalizedStickerLookupText())
        keys.forEach { key -> add((extraString(key) ?: "").normalizedStickerLookupText()) }
    }.filterTo(LinkedHashSet()) { it.isNotBlank() }
}

private fun String.normalizedStickerLookupText(): String {
    val text = trim()
    // Brackets are stripped only when something lies between them: "[ happy ]" gives "happy",
    // while "[]" stays as it is.
    return if (text.length > 2 && text.startsWith("[") && text.endsWith("]")) {
        text.removePrefix("[").removeSuffix("]").trim()
    } else {
        text
    }
}

// Transfer content is stored as "amount|note".
private fun parseTransferContent(content: String): Pair<Double?, String?> {
    val text = content.trim()
    // Blank content gives no amount and no note.
    if (text.isBlank()) return null to null
    val parts = text.split("|", limit = 2)
    // Content without a separator is treated entirely as the note.
    if (parts.size != 2) return null to text
    // "12.5|thanks" gives (12.5, "thanks"). "abc|x" gives (null, "x"). With limit 2, "1|a|b" keeps
    // "a|b" as the note.
    return parts[0].trim().toDoubleOrNull() to parts[1].trim().takeIf { it.isNotBlank() }
}

fun Message.copyWithImageAccess(response: ImageAccessResponse): Message {
    val nextExtra = extra.toMutableMap()
    nextExtra["image_status"] = response.status
    nextExtra["image_view_mode_snapshot"] = response.viewMode
    nextExtra["image_consumed_notice_visible"] = response.autoConsumedNoticeVisible
    nextExtra["image_cost"] = response.cost
    // image_unlocked is set only when the response carries a non-blank URL, and an existing flag
    // is never cleared.
    response.imageUrl?.takeIf { it.isNotBlank() }?.let { nextExtra["image_unlocked"] = true }
    return copy(
        media_url = response.imageUrl ?: media_url,
        extra = nextExtra
    )
}

fun Message.copyWithVoicePlayback(response: VoicePlaybackChargeResponse): Message {
    // Each field prefers the trimmed, non-blank response value and otherwise keeps the current
    // one.
    val nextMediaUrl = response.mediaUrl?.trim()?.takeIf { it.isNotBlank() } ?: media_url
    val nextMimeType = response.mimeType?.trim()?.takeIf { it.isNotBlank() } ?: audioMimeType
    val normalizedResponseDuration = response.audioDurationSeconds.normalizedVoiceDurationSeconds()
    val nextDuration = normalizedResponseDuration ?: audioDurationSeconds
    val nextExtra = extra.toMutableMap()
    // MIME type and duration are each written under two extra keys. Duration is written only when
    // the response value passes normalization.
    if (!nextMimeType.isNullOrBlank()) {
        nextExtra["mime_type"] = nextMimeType
        nextExtra["audio_mime_type"] = nextMimeType
    }
    if (normalizedResponseDuration != null) {
        nextExtra["duration"] = normalizedResponseDuration
        nextExtra["audio_duration_seconds"] = normalizedResponseDuration
    }
    // Once a URL is present the TTS is marked ready and lazy.
    // requiresVoicePlaybackChargeBeforePlay then returns false because media_url is set.
    if (!nextMediaUrl.isNullOrBlank()) {
        nextExtra["voice_tts_status"] = "ready"
        nextExtra["voice_tts_delivery"] = "lazy"
        nextExtra["voice_tts_lazy"] = true
    }
    return copy(
        media_url = nextMediaUrl,
        audioDurationSeconds = nextDuration,
        audioMimeType = nextMimeType,
        extra = nextExtra
    )
}

fun Message.copyWithInnerOSUnlock(response: InnerOSUnlockResponse): Message {
    val responseInnerOS = response.innerMonologue?.trim().orEmpty()
    val responseMessageInnerOS = response.message?.let { it.innerMonologueText() }?.trim().orEmpty()
    val currentInnerOS = innerMonologueText().trim()
    // Text precedence is the response's own field, then the response message's monologue, then the
    // current monologue.
    val text = responseInnerOS.ifBlank {
        responseMessageInnerOS.ifBlank { currentInnerOS }
    }
    val responseMessage = response.message?.let { it.normalizedForChatUi() }
    // Extra and the copy base both come from the normalized response message when one exists, and
    // otherwise from this message.
    val nextExtra = (responseMessage?.extra ?: extra).toMutableMap().apply {
        put("inner_monologue_available", true)
        put("inner_monologue_unlocked", true)
        put("inner_os_unlocked", true)
        put("os_unlocked", true)
        // Text is written only when non-blank, so the existing inner_monologue and os values
        // survive an empty response.
        if (text.isNotBlank()) {
            put("inner_monologue", text)
            put("os", text)
        }
    }
    val base = responseMessage ?: this
    return base.copy(
        extra = nextExtra,
        innerMonologue = text.ifBlank { responseMessage?.innerMonologue ?: innerMonologue },
        innerMonologueAvailable = true,
        innerMonologueUnlocked = true
    )
}

fun Message.copyWithInnerOSGenerate(response: InnerOSGenerateResponse): Message {
    val responseMessage = response.message?.let { it.normalizedForChatUi() }
    // A blank status is treated as "fallback".
    val status = response.status.trim().lowercase(Locale.ROOT).ifBlank { "fallback" }
    val innerOS = response.innerOS?.trim().orEmpty()
    val fallbackText = response.fallbackText?.trim()?.takeIf { it.isNotBlank() } ?: "TA现在不想说，等下再问问TA"
    // Setting both entry flags makes isInnerOSOnDemandEntryAvailable true unless an
    // inner_os_experiment value other than "on_demand" is present.
    val nextExtra = (responseMessage?.extra ?: extra).toMutableMap().apply {
        put("inner_os_entry_available", true)
        put("inner_os_entry_enabled", true)
        put("inner_os_status", status)
        put(
            "inner_os_on_demand",
            buildMap {
                put("status", status)
                if (innerOS.isNotBlank()) put("content", innerOS)
                if (status == "fallback") put("fallback_text", fallbackText)
            }
        )
    }
    return (responseMessage ?: this).copy(
        extra = nextExtra
    )
}

/**
 * The TypeToken carries the generic type, so Gson returns a string-keyed map for a JSON object.
 */
private val DELIVERY_ORDER_JSON_MAP_TYPE = object : TypeToken<Map<String, Any?>>() {}.type

/**
 * Upper bound, in seconds, used by normalizedVoiceDurationSeconds. Longer durations are treated as
 * invalid.
 */
private const val MAX_VOICE_DURATION_SECONDS = 300.0
private const val VOICE_CALL_GENERATE_REPLY_PROMPT = "chat/generate_reply_voice_call"
private const val VOICE_CALL_SUMMARY_CONTENT_TYPE = "voice_call_summary"
private val VOICE_CALL_SUMMARY_TIMESTAMP_SUFFIX_REGEX = Regex("_[0-9]{10,}$")

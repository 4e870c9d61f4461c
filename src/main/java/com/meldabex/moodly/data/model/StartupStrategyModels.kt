/*
 * Holds the key names used to look up feature switches, monthly reminder settings and real-name
 * authentication settings in a loosely typed map. It also defines three lenient readers that turn
 * mixed JSON-like values into booleans or trimmed strings. booleanFlag always yields a value by
 * falling back to a caller default. booleanFlagOrNull and stringFlag return null instead, so
 * callers can tell a missing or unreadable value apart from an explicit one.
 */
package com.meldabex.moodly.data.model

// 启动 策略 配置 中 的 功能 开关 键名 。
private const val FEATURE_FLAGS_KEY = "feature_flags"
private const val ANDROID_FEATURE_FLAGS_KEY = "android_feature_flags"
private const val VOICE_ENABLED_KEY = "voice_enabled"
private const val VOICE_ENTRY_ENABLED_KEY = "voice_entry_enabled"
private const val VOICE_FEATURE_ENABLED_KEY = "voice_feature_enabled"
private const val VOICE_CALL_ENABLED_KEY = "voice_call_enabled"
private const val VOICE_CALL_ENTRY_ENABLED_KEY = "voice_call_entry_enabled"
private const val VOICE_CALL_FEATURE_ENABLED_KEY = "voice_call_feature_enabled"
private const val PHONE_INSPECT_ENABLED_KEY = "phone_inspect_enabled"
private const val POST_CREATE_MEMBERSHIP_PAYWALL_ENABLED_KEY = "post_create_membership_paywall_enabled"
private const val POST_CREATE_VIP_PAYWALL_ENABLED_KEY = "post_create_vip_paywall_enabled"
private const val MEMBERSHIP_AGREEMENT_DEFAULT_CHECKED_KEY = "membership_agreement_default_checked"
private const val SUBSCRIPTION_PAYMENT_AGREEMENT_DEFAULT_CHECKED_KEY = "subscription_payment_agreement_default_checked"
private const val CANDY_ENTRY_ENABLED_KEY = "candy_entry_enabled"
private const val CANDY_RECHARGE_ENABLED_KEY = "candy_recharge_enabled"
private const val CANDY_WALLET_ENTRY_ENABLED_KEY = "candy_wallet_entry_enabled"
private const val WECHAT_MP_CHAT_ENABLED_KEY = "wechat_mp_chat_enabled"

// 月度 提醒 配置 键名 。
private const val MONTHLY_REMINDER_KEY = "monthly_reminder"
private const val MONTHLY_REMINDER_PROMPT_ID_KEY = "prompt_id"
private const val MONTHLY_REMINDER_ENABLED_KEY = "enabled"

// 实名 认证 配置 键名 。
private const val REAL_NAME_AUTH_KEY = "real_name_auth"
private const val CAN_CLOSE_KEY = "can_close"
private const val FORCE_ENABLED_KEY = "force_enabled"
private const val FORCE_REAL_NAME_AUTH_ENABLED_KEY = "force_real_name_auth_enabled"
private const val FORCE_REAL_NAME_AUTH_CAN_CLOSE_KEY = "force_real_name_auth_can_close"

// 按 key 读取 布尔 开关 , 无法 识别 时 返回 默认值 。
internal fun Map<*, *>.booleanFlag(key: String, defaultValue: Boolean): Boolean {
    // Numbers are truncated before testing, so 2 or 1.7 give true but 0.5 gives false. Strings are
    // trimmed and lowercased, so " ON " gives true. A missing key, null, or an unrecognised value
    // such as "maybe" returns defaultValue.
    return when (val value = this[key]) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> when (value.trim().lowercase()) {
            "1", "true", "yes", "on" -> true
            "0", "false", "no", "off" -> false
            else -> defaultValue
        }
        else -> defaultValue
    }
}

// 按 key 读取 布尔 开关 , 缺失 或 无法 识别 时 返回 null 。
internal fun Map<*, *>?.booleanFlagOrNull(key: String): Boolean? {
    // Unlike booleanFlag, this accepts a null map and also recognises "enabled" and "disabled".
    // Anything missing or unrecognised returns null rather than a default.
    return when (val value = this?.get(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> when (value.trim().lowercase()) {
            "1", "true", "yes", "on", "enabled" -> true
            "0", "false", "no", "off", "disabled" -> false
            else -> null
        }
        else -> null
    }
}

// 按 key 读取 去除 首尾 空白 后 的 非空 字符串 。
internal fun Map<*, *>?.stringFlag(key: String): String? {
    // Only real String values count; a number or boolean stored under the key gives null. "  abc "
    // becomes "abc", and a whitespace-only string gives null.
    return (this?.get(key) as? String)?.trim()?.takeIf { it.isNotBlank() }
}

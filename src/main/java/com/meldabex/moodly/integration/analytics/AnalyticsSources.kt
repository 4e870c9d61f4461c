/*
 * Lists the accepted source labels and maps any incoming source string onto one of them, falling
 * back to candy_page for anything unknown.
 */
package com.meldabex.moodly.integration.analytics

object AnalyticsSources {
    const val MINE = "mine"
    const val VIP_PAGE = "vip_page"
    const val CANDY_PAGE = "candy_page"
    const val CHAT_QUICK_CANDY = "chat_quick_candy"
    const val INNER_OS_UNLOCK = "inner_os_unlock"
    const val IMAGE_ACCESS = "image_access"
    const val VOICE_PLAYBACK = "voice_playback"
    const val VOICE_CALL = "voice_call"
    const val SEND_MESSAGE_INSUFFICIENT_CANDY = "send_message_insufficient_candy"
    const val CUSTOM_ROLE_CREATE = "custom_role_create"
    const val CUSTOM_ROLE_EDIT = "custom_role_edit"
    const val CHAT_SETTINGS = "chat_settings"
    const val WECHAT_ACCESS = "wechat_access"
    const val VOICE_LIBRARY = "voice_library"
    const val CHECK_IN = "check_in"
    const val COIN_BALANCE = "coin_balance"
    const val POST_CREATE = "post_create"

    /**
     * This set must contain every constant above, because normalize rewrites any label left out of
     * it to candy_page.
     */
    val allowed = setOf(
        MINE,
        VIP_PAGE,
        CANDY_PAGE,
        CHAT_QUICK_CANDY,
        INNER_OS_UNLOCK,
        IMAGE_ACCESS,
        VOICE_PLAYBACK,
        VOICE_CALL,
        SEND_MESSAGE_INSUFFICIENT_CANDY,
        CUSTOM_ROLE_CREATE,
        CUSTOM_ROLE_EDIT,
        CHAT_SETTINGS,
        WECHAT_ACCESS,
        VOICE_LIBRARY,
        CHECK_IN,
        COIN_BALANCE,
        POST_CREATE
    )

    fun normalize(value: String?): String {
        // Null becomes empty, which is not in the set, so it yields candy_page. " mine " trims to
        // mine and is kept, while "MINE" falls back because the match is case-sensitive.
        val trimmed = value?.trim().orEmpty()
        return if (trimmed in allowed) trimmed else CANDY_PAGE
    }
}

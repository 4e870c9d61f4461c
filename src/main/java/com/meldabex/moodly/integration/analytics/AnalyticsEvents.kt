/*
 * Defines the fixed event-name strings for analytics, grouped by feature: VIP purchase, activity
 * entry and webview, candy recharge, membership prompts, voice calls, global page, button, API and
 * UI events, and two standalone failures. None of the values is blank, so none would be dropped by
 * the blank-name check in AnalyticsTracker.track.
 */
package com.meldabex.moodly.integration.analytics

/**
 * These are const vals, so they are inlined where they are used. The value, not the constant name,
 * is the identifier an event carries, so editing a value renames the event.
 */
object AnalyticsEvents {
    const val VIP_RESTORE_CLICK = "vip_restore_click"
    const val VIP_AGREEMENT_CLICK = "vip_agreement_click"
    const val VIP_PACKAGE_CLICK = "vip_package_click"
    const val VIP_PAY_CLICK = "vip_pay_click"
    const val VIP_PAY_START = "vip_pay_start"
    /**
     * Success, cancel and fail are the three outcome names for a VIP payment, and the candy group
     * repeats the same set.
     */
    const val VIP_PAY_SUCCESS = "vip_pay_success"
    const val VIP_PAY_CANCEL = "vip_pay_cancel"
    const val VIP_PAY_FAIL = "vip_pay_fail"
    const val VIP_PAGE_SHOW = "vip_page_show"

    const val ACTIVITY_ENTRY_SHOW = "activity_entry_show"
    const val ACTIVITY_ENTRY_CLICK = "activity_entry_click"
    const val ACTIVITY_ENTRY_INVALID = "activity_entry_invalid"
    const val ACTIVITY_WEBVIEW_SHOW = "activity_webview_show"
    const val ACTIVITY_WEBVIEW_CLOSE = "activity_webview_close"
    const val ACTIVITY_WEBVIEW_LOAD_FAIL = "activity_webview_load_fail"
    const val ACTIVITY_WEBVIEW_ACTION_CLICK = "activity_webview_action_click"

    const val CANDY_ENTRANCE_CLICK = "candy_entrance_click"
    const val CANDY_RECHARGE_PAGE_SHOW = "candy_recharge_page_show"
    const val CANDY_PACKAGE_CLICK = "candy_package_click"
    const val CANDY_PAY_CLICK = "candy_pay_click"
    const val CANDY_PAY_START = "candy_pay_start"
    const val CANDY_PAY_SUCCESS = "candy_pay_success"
    const val CANDY_PAY_CANCEL = "candy_pay_cancel"
    const val CANDY_PAY_FAIL = "candy_pay_fail"

    const val MEMBERSHIP_ENTRANCE_CLICK = "membership_entrance_click"
    const val MEMBERSHIP_GUIDE_POPUP_SHOW = "membership_guide_popup_show"
    const val MEMBERSHIP_GUIDE_POPUP_CLICK = "membership_guide_popup_click"

    /**
     * The voice call group is the largest. It has separate start and result names for a call, for
     * each turn and for each playback, plus barge-in, mute and end.
     */
    const val VOICE_CALL_ENTRY_CLICK = "voice_call_entry_click"
    const val VOICE_CALL_ENTRY_SHEET_SHOW = "voice_call_entry_sheet_show"
    const val VOICE_CALL_ENTRY_RESULT = "voice_call_entry_result"
    const val VOICE_CALL_BALANCE_POPUP_SHOW = "voice_call_balance_popup_show"
    const val VOICE_CALL_BALANCE_POPUP_CLICK = "voice_call_balance_popup_click"
    const val VOICE_CALL_START = "voice_call_start"
    const val VOICE_CALL_TURN_START = "voice_call_turn_start"
    const val VOICE_CALL_TURN_RESULT = "voice_call_turn_result"
    const val VOICE_CALL_PLAYBACK_START = "voice_call_playback_start"
    const val VOICE_CALL_PLAYBACK_RESULT = "voice_call_playback_result"
    const val VOICE_CALL_CANDY_PAY_RESULT = "voice_call_candy_pay_result"
    const val VOICE_CALL_BARGE_IN = "voice_call_barge_in"
    const val VOICE_CALL_MUTE_TOGGLE = "voice_call_mute_toggle"
    const val VOICE_CALL_SESSION_RESULT = "voice_call_session_result"
    const val VOICE_CALL_END = "voice_call_end"

    /**
     * The global names are not tied to one feature and cover page show and hide, button click and
     * result, operation results, API errors, UI errors and resource load failures.
     */
    const val GLOBAL_PAGE_SHOW = "global_page_show"
    const val GLOBAL_PAGE_HIDE = "global_page_hide"
    const val GLOBAL_BUTTON_CLICK = "global_button_click"
    const val GLOBAL_BUTTON_RESULT = "global_button_result"
    const val GLOBAL_OPERATION_RESULT = "global_operation_result"
    const val GLOBAL_API_ERROR = "global_api_error"
    const val GLOBAL_UI_ERROR_SHOW = "global_ui_error_show"
    const val GLOBAL_RESOURCE_LOAD_FAIL = "global_resource_load_fail"

    const val CUSTOM_ROLE_SAVE_FAIL = "custom_role_save_fail"
    const val CHAT_SENSITIVE_INPUT_BLOCK = "chat_sensitive_input_block"

}

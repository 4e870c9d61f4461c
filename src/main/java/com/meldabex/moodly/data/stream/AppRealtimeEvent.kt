package com.meldabex.moodly.data.stream

import com.meldabex.moodly.data.model.CrisisSupportAlertConfig
import com.meldabex.moodly.data.model.ForceRealNameAuthConfig
import com.meldabex.moodly.data.model.Message
import com.meldabex.moodly.data.model.UsageTimeReminderConfig
import com.meldabex.moodly.data.model.YouthModeReminderConfig

/**
 * App 全局实时事件载体。
 */
sealed class AppRealtimeEvent {
    /** 服务端推送的角色消息。 */
    data class CharacterMessage(val chatId: String, val message: Message) : AppRealtimeEvent()

    /**
     * 服务器对用户消息的确认，携带客户端消息 id [clientMessageId] 与服务器返回的 [Message]。
     */
    data class UserMessageAck(val chatId: String, val clientMessageId: String, val message: Message) : AppRealtimeEvent()

    /** 角色朋友圈有更新的轻提示。 */
    data class NewMoment(val characterUid: String, val preview: String) : AppRealtimeEvent()

    /** 角色输入状态变化。 */
    data class Typing(val chatId: String, val state: Boolean) : AppRealtimeEvent()

    /** 角色在线状态变化。 */
    data class CharacterStatusUpdate(val characterUid: String, val availability: String) : AppRealtimeEvent()

    /** 使用时长提醒。 */
    data class UsageTimeReminder(val triggerId: String, val config: UsageTimeReminderConfig) : AppRealtimeEvent()

    /** 青少年模式提醒。 */
    data class YouthModeReminder(val triggerId: String, val config: YouthModeReminderConfig) : AppRealtimeEvent()

    /** 实名认证提示。 */
    data class RealNameAuthPrompt(val triggerId: String, val config: ForceRealNameAuthConfig) : AppRealtimeEvent()

    /** 危机支持提示。 */
    data class CrisisSupportAlert(val chatId: String, val triggerId: String, val config: CrisisSupportAlertConfig) : AppRealtimeEvent()

    /** 角色主动发起的消息。 */
    data class ProactiveMessage(val chatId: String, val message: Message) : AppRealtimeEvent()
}

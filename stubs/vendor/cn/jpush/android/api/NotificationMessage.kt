// Stand-in for the JPush SDK (not served by any registry here): a notification the user opened.
package cn.jpush.android.api

/**
 * Carries only title, content and extras; JPush's NotificationMessage also holds msgId and
 * notificationId, among others.
 */
class NotificationMessage(
    val notificationTitle: String = "",
    val notificationContent: String = "",
    /** The extras the sender attached, as JSON. */
    val notificationExtras: String = "",
)

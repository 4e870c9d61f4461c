// Stand-in for the JPush SDK (not served by any registry here). The app subclasses this receiver and declares
// it in its manifest; the stand-in delivers two broadcasts to it: the registration id once JPushInterface.init
// has given one, and an opened notification (sent by whoever plays the push service, e.g. a test).
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only these two actions reach a callback and any other action is dropped, whereas the
        // JPush receiver also reports custom messages, arrived notifications and connection
        // changes.
        when (intent.action) {
            ACTION_REGISTRATION -> onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID).orEmpty())
            ACTION_NOTIFICATION_OPENED -> onNotifyMessageOpened(
                context,
                NotificationMessage(
                    notificationTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty(),
                    notificationContent = intent.getStringExtra(EXTRA_CONTENT).orEmpty(),
                    notificationExtras = intent.getStringExtra(EXTRA_EXTRAS).orEmpty(),
                ),
            )
        }
    }

    open fun onRegister(context: Context, registrationId: String) {}

    open fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {}

    companion object {
        const val ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION"
        const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
        const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
        const val EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE"
        const val EXTRA_CONTENT = "cn.jpush.android.ALERT"
        const val EXTRA_EXTRAS = "cn.jpush.android.EXTRA"
    }
}

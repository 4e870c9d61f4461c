// Stand-in for the JPush SDK (not served by any registry here). No push service is reached: init()
// gives this install a registration id, kept in the app's preferences, which getRegistrationID() returns, and
// hands it to the app's JPushMessageReceiver as the registration broadcast.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver
import java.util.UUID

object JPushInterface {
    private const val PREFS = "jpush_stand_in"
    private var debugMode = false

    @JvmStatic
    fun setDebugMode(enabled: Boolean) {
        // Only kept in a field that nothing reads, whereas the JPush SDK turns its debug logging
        // on or off here.
        debugMode = enabled
    }

    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getString("registration_id", null) == null) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").take(19)).apply()
        }
        context.sendBroadcast(
            Intent(JPushMessageReceiver.ACTION_REGISTRATION)
                .setPackage(context.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, getRegistrationID(context)),
        )
    }

    @JvmStatic
    fun getRegistrationID(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "") ?: ""
}

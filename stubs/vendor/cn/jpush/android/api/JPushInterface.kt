// Stand-in for the JPush SDK (not served by any registry here). No push service is reached: init()
// gives this install a registration id, kept in the app's preferences, which getRegistrationID() returns.
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {
    private const val PREFS = "jpush_stand_in"
    private var debugMode = false

    @JvmStatic
    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
    }

    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getString("registration_id", null) == null) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").take(19)).apply()
        }
    }

    @JvmStatic
    fun getRegistrationID(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "") ?: ""
}

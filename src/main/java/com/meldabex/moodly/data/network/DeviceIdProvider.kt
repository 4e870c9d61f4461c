/*
 * Returns a per-install device id, generating a random UUID on first use and storing it in private
 * shared preferences; a blank stored value is replaced too.
 */
package com.meldabex.moodly.data.network

import android.content.Context
import java.util.UUID

object DeviceIdProvider {
    fun deviceId(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)
        val existing = sharedPreferences.getString("device_id", null)
        if (!existing.isNullOrBlank()) return existing
        val generated = UUID.randomUUID().toString()
        sharedPreferences.edit().putString("device_id", generated).apply()
        return generated
    }
}

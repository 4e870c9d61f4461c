/*
 * Process-wide volatile slot for a PushManager, null until something assigns it.
 */
package com.meldabex.moodly.integration.push

object PushManagerHolder {
    @Volatile
    var manager: PushManager? = null
}

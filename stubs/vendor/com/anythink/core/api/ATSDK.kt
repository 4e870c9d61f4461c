// Stand-in for the TopOn/AnyThink ad SDK (not served by any registry here): SDK start-up. No ad network is
// reached: init() only records the app id and key it was given.
package com.anythink.core.api

import android.content.Context

object ATSDK {
    @Volatile
    var appId: String? = null
        private set

    @Volatile
    var appKey: String? = null
        private set

    fun init(context: Context, appId: String, appKey: String) {
        this.appId = appId
        this.appKey = appKey
    }
}

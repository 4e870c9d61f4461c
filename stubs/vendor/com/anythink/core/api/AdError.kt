// Stand-in for the TopOn/AnyThink ad SDK (not served by any registry here): a load or play error.
package com.anythink.core.api

class AdError(val code: String, val desc: String) {
    /**
     * No platform code or message is kept, though TopOn's AdError also reports both.
     */
    val fullErrorInfo: String get() = "code:[ $code ]desc:[ $desc ]"
}

// Stand-in for the TopOn/AnyThink ad SDK (not served by any registry here): the ad shown by the stand-in.
package com.anythink.core.api

/**
 * Holds only the placement id; TopOn's ATAdInfo also reports the ad network and eCPM.
 */
class ATAdInfo(val placementId: String) {
    override fun toString(): String = "ATAdInfo(placementId=$placementId, network=stand-in)"
}

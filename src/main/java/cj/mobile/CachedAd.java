/*
 * Immutable record pairing a loaded PtgAd with the AdSlot it was requested for, the AdLoader2 that
 * produced it and its expiry time.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgAd;
import cj.mobile.adsdk.lib.model.AdSlot;

public final class CachedAd {
    public final PtgAd ad;
    public final AdSlot slot;
    /**
     * Stored as a long; its unit and clock are set by the code that creates the record.
     */
    public final long expireTime;
    public final AdLoader2 source;

    public CachedAd(PtgAd ad, AdSlot slot, AdLoader2 source, long expireTime) {
        this.ad = ad;
        this.slot = slot;
        this.expireTime = expireTime;
        this.source = source;
    }
}

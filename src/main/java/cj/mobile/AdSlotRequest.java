/*
 * A serializable pairing of one AdData request with its AdSlot, both final and set once in the
 * constructor.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.model.AdSlot;

import java.io.Serializable;

public final class AdSlotRequest implements Serializable {
    public final AdData request;
    public final AdSlot adSlot;

    public AdSlotRequest(AdData advertData, AdSlot slot) {
        this.adSlot = slot;
        this.request = advertData;
    }
}

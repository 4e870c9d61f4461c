/*
 * Single-method contract that loads an ad for the given slot and reports through the response.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.model.AdSlot;

public interface AdLoader4 {
    void load(AdSlot adSlot, AdResponse2 response);
}

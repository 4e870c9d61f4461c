/*
 * A mutable pair grouping an interaction listener with an ArbitraryAdapter; both fields start
 * null.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.interf.PtgInteractionAd;
import cj.mobile.adsdk.lib.provider.arb.ArbitraryAdapter;

public final class AdHolder {
    public PtgInteractionAd.AdInteractionListener interactionListener;
    public ArbitraryAdapter adapter;
}

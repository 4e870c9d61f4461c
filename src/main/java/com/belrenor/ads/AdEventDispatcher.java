package com.belrenor.ads;

import com.belrenor.adload.AdLoadObserver;
import com.belrenor.common.AdError;
import com.belrenor.model.AdData;

/**
 * Dispatches load events to the held listener (if there is one associated).
 */
public final class AdEventDispatcher implements AdLoadObserver {
    /**
     * Reference that holds callback listener objects.
     */
    public final ListenerHolder holder;

    /**
     * Constructs a tracking event dispatcher for the specified {@link ListenerHolder}.
     * @param holder    Holder with the ad event callback.
     */
    public AdEventDispatcher(ListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdLoaded(AdData adResponse) {
        // A null holder drops the event, and the ad data argument is never forwarded.
        if (holder != null) {
            holder.listener.onAdLoaded();
        }
    }

    @Override
    public final void onAdLoadFailed(AdData adResponse, AdError errorResponse) {
        if (holder != null) {
            holder.listener.onAdError(errorResponse);
        }
    }

    /**
     * Data-loaded events are ignored here.
     */
    @Override
    public final void onAdDataLoaded(AdData adResponse) {

    }
}

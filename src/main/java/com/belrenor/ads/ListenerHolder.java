/*
 * Holds one load listener, stored as AdLoadListener, for AdEventDispatcher to call.
 */
package com.belrenor.ads;

import com.belrenor.listener.AdLoadListener;

public final class ListenerHolder {

    public final AdLoadListener listener;

    public ListenerHolder(TrackingAdListener listener) {
        this.listener = listener;
    }
}

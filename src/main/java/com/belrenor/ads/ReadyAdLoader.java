package com.belrenor.ads;

import android.content.Context;

import com.belrenor.params.RequestParams;
import com.belrenor.request.AdRequest;

/**
 * Loads ad content.
 */
public final class ReadyAdLoader extends AdLoader {
    /**
     * Ready flag.
     */
    public volatile boolean ready;

    /**
     * Instantiates a new ad loading operation with the desired parameters.
     *
     * @param context Context; its application context is kept.
     * @param item    Ad request instance.
     * @param params  Ad request parameters.
     */
    public ReadyAdLoader(Context context, AdRequest item, RequestParams params) {
        super(context, item, params);
    }

    /**
     * Destroys the attached views and drops the listener.
     */
    @Override
    public final void release() {
        super.release();
        // The listener is dropped after the views are destroyed, as in the other loaders' release.
        listener = null;
    }
}

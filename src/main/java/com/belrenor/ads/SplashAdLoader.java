package com.belrenor.ads;

import android.content.Context;

import com.belrenor.params.RequestParams;
import com.belrenor.request.AdRequest;

/**
 * Loads splash ad content.
 */
public final class SplashAdLoader extends AdLoader {
    public SplashAdLoader(Context context, AdRequest item, RequestParams params) {
        super(context, item, params);
    }

    /**
     * Destroys the attached views and drops the listener.
     */
    @Override
    public final void release() {
        // Views are destroyed before the listener is dropped.
        super.release();
        listener = null;
    }
}

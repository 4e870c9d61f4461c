package com.belrenor.ads;

import android.content.Context;

import com.belrenor.params.RequestParams;
import com.belrenor.request.AdRequest;

/**
 * Loads ad content.
 */
public final class FlaggedAdLoader extends AdLoader {
    /**
     * Flag copied from the ad request.
     */
    public final boolean allowCache;


    /**
     * Instantiates a new ad loader with the desired parameters.
     *
     * @param context Context; its application context is kept.
     * @param item    Ad request instance.
     * @param params  Ad request parameters.
     */
    public FlaggedAdLoader(Context context, AdRequest item, RequestParams params) {
        super(context, item, params);
        // Read once at construction, so later changes to the request's flag are not seen here.
        this.allowCache = item.allowCache;
    }
}

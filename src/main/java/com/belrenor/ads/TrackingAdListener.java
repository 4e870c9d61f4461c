package com.belrenor.ads;

import com.belrenor.adapter.AdapterListener;
import com.belrenor.common.AdError;
import com.belrenor.listener.AdLoadListener;
import com.belrenor.tracking.AdUtils;

/**
 * Adds ad details to the tracking parameters and forwards load events.
 */
public final class TrackingAdListener implements AdLoadListener {
    /**
     * Ad loading listener to be called.
     */
    public final AdLoadListener delegate;

    /**
     * Ad loader whose events are tracked.
     */
    public final AdLoader adLoader;

    /**
     * Constructs a tracking ad listener.
     * @param adLoader  Perform ad loading.
     * @param delegate  Listener to call when ad events.
     */
    public TrackingAdListener(AdLoader adLoader, AdapterListener delegate) {
        // The delegate may be null, since each callback checks it before forwarding.
        this.adLoader = adLoader;
        this.delegate = delegate;
    }

    @Override
    public final void onAdDataLoaded() {
        if (delegate != null) {
            delegate.onAdDataLoaded();
        }
    }

    @Override
    public final void onAdLoaded() {
        // A null map skips all tracking. The material type is always added, but the ad details
        // only when a response exists and the config asks for them.
        if (adLoader.trackingParams != null) {
            adLoader.trackingParams.put("cached_ad_material_type", AdUtils.getMaterialType(adLoader.adResponse, adLoader.adRequest));

            if (adLoader.adResponse != null && adLoader.adConfig != null && adLoader.adConfig.reportAdDetails) {
                adLoader.trackingParams.put("sdm_ad_title", adLoader.adResponse.title);
                adLoader.trackingParams.put("sdm_ad_desc", adLoader.adResponse.description);
                adLoader.trackingParams.put("sdm_ad_image_url", adLoader.adResponse.imageUrl);
                adLoader.trackingParams.put("sdm_ad_video_url", adLoader.adResponse.videoUrl);
                adLoader.trackingParams.put("sdm_ad_click_url", adLoader.adResponse.clickUrl);
                adLoader.trackingParams.put("sdm_ad_package_name", adLoader.adResponse.packageName);
            }
        }
        // The delegate runs after the params are filled, so it sees them.
        if (delegate != null) {
            delegate.onAdLoaded();
        }
    }

    @Override
    public final void onAdError(AdError error) {
        if (delegate != null) {
            delegate.onAdError(error);
        }
    }
}

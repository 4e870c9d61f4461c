package com.belrenor.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belrenor.adload.AdCache;
import com.belrenor.apptracking.OfferTrackTask;
import com.belrenor.apptracking.OfferTracker;
import com.belrenor.config.AdConfig;
import com.belrenor.listener.AdEventListener;
import com.belrenor.model.AdContent;
import com.belrenor.model.AdData;
import com.belrenor.model.AdItem;
import com.belrenor.params.RequestParams;
import com.belrenor.placement.PlacementInfo;
import com.belrenor.placement.PlacementSetting;
import com.belrenor.request.AdRequest;
import com.belrenor.sdk.basead.ui.BaseATView;
import com.belrenor.sdk.basead.ui.BaseSplashATView;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.support.TypeUtils;
import com.belrenor.task.TaskManager;
import com.belrenor.validation.AdValidator;
import com.belrenor.view.AdViewHolder;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads ad content.
 */
public abstract class AdLoader {
    /**
     * Application context.
     */
    public final Context appContext;
    /**
     * Request item.
     */
    public final AdRequest adRequest;
    /**
     * Request parameters.
     */
    public final RequestParams requestParams;
    /**
     * Placement configuration.
     */
    public final PlacementSetting placementConfig;
    /**
     * Holder of the ad views.
     */
    public AdViewHolder viewHolder;
    /**
     * Whether the ad is ready.
     */
    public boolean loaded = false;
    public AdConfig adConfig;
    /**
     * Set by AdLoadCallback.onAdLoaded; getLoadStatus may also fill it from the cache off the main
     * thread.
     */
    public AdData adResponse;
    public AdEventListener listener;
    public AdCallback callback;
    /**
     * Always 1, as set in the constructor.
     */
    public final int adType;
    /**
     * Filled by TrackingAdListener.onAdLoaded; when null, that tracking is skipped.
     */
    public Map trackingParams;
    /**
     * Set once by {@link #markStarted()}.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Instantiates a new ad loader with the desired parameters.
     *
     * @param context Context; its application context is kept.
     * @param item    Ad request instance.
     * @param params  Ad request parameters.
     */
    public AdLoader(Context context, AdRequest item, RequestParams params) {
        this.appContext = context.getApplicationContext();
        this.adType = 1;
        this.adRequest = item;
        this.requestParams = params;
        this.placementConfig = params.placementSetting;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Determines ad's current loading status.
     * @return  0 without an ad, 1 if the ad is expired, 2 once started, -1 when ready, 3 otherwise.
     */
    public final int getLoadStatus() {
        // The checks run only when TypeUtils.ordinal(adType) is 0; any other result gives 3.
        if (TypeUtils.ordinal(adType) == 0) {
            if (adResponse == null) {
                TaskManager.getInstance();
                // On the main thread, a missing response yields 0 without reading the cache.
                if (TaskManager.isMainThread()) {
                    return 0;
                }

                adResponse = AdCache.getInstance(appContext).getCachedAd(adRequest);
            }

            AdItem ad = adResponse;
            if (ad == null) {
                return 0;
            }
            // Checked before started and loaded, so an expired ad reports 1 even after it started.
            if (ad.isExpired()) {
                return 1;
            }

            // Created here so that a cached response also gets a holder.
            if (viewHolder == null) {
                viewHolder = new AdViewHolder(adResponse, adRequest);
            }

            if (started.get()) {
                return 2;
            }

            // Once loaded is set, later calls return -1 without rechecking readiness, unless the
            // ad expires or starts first.
            if (loaded) {
                return -1;
            }

            AdViewHolder holder = viewHolder;
            if (holder != null) {
                AdContent content = holder.adContent;
                // Same readiness test as BannerAdLoader.getBannerView: a type 2 creative also
                // needs creativeReady.
                if (content != null
                        && (content.creativeType != 2 || content.creativeReady)
                        && AdValidator.isReady(content, holder.request)) {
                    loaded = true;
                    return -1;
                }
            }
        }

        return 3;
    }

    /**
     * Marks the ad as started and, the first time, tracks the placement's offer.
     */
    public final void markStarted() {
        // compareAndSet lets only the first caller, even across threads, queue the offer tracking.
        if (started.compareAndSet(false, true)) {
            PlacementInfo placement = placementConfig;
            if (placement != null && !TextUtils.isEmpty(placement.offerId)) {
                OfferTracker offerTracker = OfferTracker.getInstance();
                Context context = SDKContext.getInstance().getContext();
                String offerId = placementConfig.offerId;
                TaskManager.getInstance().execute(new OfferTrackTask(offerTracker, context, offerId));
            }
        }
    }

    /**
     * Destroys the attached views, if present.
     */
    public void release() {
        AdViewHolder holder = viewHolder;
        if (holder != null) {
            BaseSplashATView splashView = holder.splashView;
            if (splashView != null) {
                splashView.destroy();
                // Cleared after destroy so that a repeated release does nothing; the holder itself
                // is kept.
                holder.splashView = null;
            }

            BaseATView adView = holder.adView;
            if (adView != null) {
                adView.destroy();
                // Cleared for the same reason as the splash view.
                holder.adView = null;
            }
        }
    }

    /**
     * Determines if the provided status code is the ready status.
     *
     * @param status Status code to query.
     * @return {@code true} if the status is -1, {@code false} otherwise.
     */
    public static boolean isReadyStatus(int status) {
        return status == -1;
    }

}

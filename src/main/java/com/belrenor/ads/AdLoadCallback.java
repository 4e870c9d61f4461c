/*
 * Receives the load lifecycle for one ad ID and fans it out to several parts of the SDK. It stamps
 * times in LoadTimeTracker, queues install-check and offer tasks through TaskManager, and starts
 * an MRAID script download and a resource preload when the response names them. It then reports
 * the outcome and forwards to the delegate. The timing record gets its data time in onAdDataLoaded
 * and its finish time in whichever terminal callback runs, which reports it and then removes it. A
 * successful load writes the response, a view holder and the loaded flag onto the shared loader.
 */
package com.belrenor.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belrenor.adload.AdLoadObserver;
import com.belrenor.apptracking.AppInstallTracker;
import com.belrenor.apptracking.InstallCheckTask;
import com.belrenor.apptracking.InstalledAppTask;
import com.belrenor.apptracking.OfferTrackTask;
import com.belrenor.apptracking.OfferTracker;
import com.belrenor.apptracking.PendingInstallTask;
import com.belrenor.common.AdError;
import com.belrenor.common.EventInfo;
import com.belrenor.listener.AdLoadListener;
import com.belrenor.model.AdData;
import com.belrenor.mraid.MraidJsDownloadCallback;
import com.belrenor.mraid.MraidJsManager;
import com.belrenor.net.FileRequest;
import com.belrenor.preload.PreloadSettings;
import com.belrenor.preload.ResourcePreloader;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.stats.LoadReporter;
import com.belrenor.stats.LoadTimeTracker;
import com.belrenor.task.TaskManager;
import com.belrenor.tracking.AdUtils;
import com.belrenor.tracking.EventReporter;
import com.belrenor.utils.AppUtils;
import com.belrenor.utils.PrefUtils;

public final class AdLoadCallback implements AdLoadObserver {
    /**
     * Ad ID.
     */
    public final String adId;
    /**
     * Ad loader that triggers load/show operation.
     */
    public final AdLoader adLoader;
    /**
     * Ad loading listener to be called.
     */
    public final AdLoadListener delegate;

    /**
     * Constructs a tracking ad load callback.
     *
     * @param adLoader Perform ad loading.
     * @param adId     Ad ID
     * @param delegate Listener to call when ad events.
     */
    public AdLoadCallback(AdLoader adLoader, String adId, TrackingAdListener delegate) {
        this.adLoader = adLoader;
        this.adId = adId;
        // The delegate is typed as TrackingAdListener on construction but stored as the wider
        // AdLoadListener. It may be null, and each callback checks for that before forwarding.
        this.delegate = delegate;
    }

    /**
     * Called when the ad data has been received.
     *
     * @param adResponse Ad data.
     */
    @Override
    public final void onAdDataLoaded(AdData adResponse) {
        // Stamps when the data arrived; the same record later gets a finish time and is passed to
        // LoadReporter.
        LoadTimeTracker.getInstance().getRecord(adId).dataLoadedTime = System.currentTimeMillis();

        // Install checks run only when appCheckFlag is 1, and the generic InstallCheckTask is
        // queued whether or not the package is installed.
        if (adResponse.appCheckFlag == 1) {
            AppInstallTracker installTracker = AppInstallTracker.getInstance();
            TaskManager.getInstance().execute(new InstallCheckTask(installTracker));
            // For an installed package, an InstalledAppTask is queued only when reportFlag is 1
            // and clickType is 1 or 4. For example, clickType 2 queues nothing more.
            if (AppUtils.isInstalled(adLoader.appContext, adResponse.packageName)) {
                AppInstallTracker tracker = AppInstallTracker.getInstance();
                if (adResponse.reportFlag == 1) {
                    int clickType = adResponse.clickType;
                    if (clickType == 1 || clickType == 4) {
                        TaskManager.getInstance().execute(new InstalledAppTask(tracker, adResponse));
                    }
                }
            } else {
                // For a package that is not installed, the response is handed to a
                // PendingInstallTask instead.
                AppInstallTracker tracker = AppInstallTracker.getInstance();
                TaskManager.getInstance().execute(new PendingInstallTask(tracker, adResponse));
            }
        }

        // The delegate hears of the data before the MRAID download and the preload are started, so
        // it cannot assume either is done.
        if (delegate != null) {
            delegate.onAdDataLoaded();
        }
        if (!TextUtils.isEmpty(adResponse.mraidJsUrl)) {
            MraidJsManager mraidJsManager = MraidJsManager.getInstance();
            Context context = SDKContext.getInstance().getContext();
            String url = adResponse.mraidJsUrl;
            // Locking the manager makes the downloading check and its set to true one step, so two
            // responses handled here at once cannot both start a download.
            synchronized (mraidJsManager) {
                if (!mraidJsManager.downloading && (context != null && !TextUtils.isEmpty(url))) {
                    // Download only when the stored script differs from this one.
                    String storedUrl = PrefUtils.getString(context, "sdm_adx_rp_sdk", "mraid_js");
                    if (TextUtils.isEmpty(storedUrl) || !storedUrl.equals(url)) {
                        mraidJsManager.downloading = true;
                        try {
                            // If starting the request throws, downloading is reset below so a
                            // later response can try again.
                            new FileRequest(url).start(1, new MraidJsDownloadCallback(mraidJsManager, context, url));
                        } catch (Throwable throwable) {
                            mraidJsManager.downloading = false;
                        }
                    }
                }
            }
        }
        // Preloading uses the SDK-wide context rather than the loader's appContext.
        if (!TextUtils.isEmpty(adResponse.resourceUrl)) {
            String preloadDefault = PreloadSettings.DEFAULT;
            ResourcePreloader.INSTANCE.preload(SDKContext.getInstance().getContext(), adResponse.resourceUrl);
        }
    }

    /**
     * Called when an ad is loaded and ready to be displayed.
     *
     * @param adResponse Ad data.
     */
    @Override
    public final void onAdLoaded(AdData adResponse) {
        // Publishing the response and a fresh AdViewHolder on the loader lets getLoadStatus and
        // getBannerView use them without reading the cache.
        adLoader.adResponse = adResponse;
        adLoader.viewHolder = new com.belrenor.view.AdViewHolder(adResponse, adLoader.adRequest);
        String addNetworkFirmID = "";
        EventReporter.report(33, adResponse, new EventInfo(adLoader.adRequest, ""));
        LoadTimeTracker.getInstance().getRecord(adId).finishTime = System.currentTimeMillis();

        // networkFirmId is compared as a string, so only firm 0 adds a flag: allowCache true gives
        // "1" and false gives "0". Any other firm sends an empty string.
        if (TextUtils.equals(String.valueOf(adLoader.adRequest.networkFirmId), "0")) {
            addNetworkFirmID = adLoader.adRequest.allowCache ? "1" : "0";
        }

        // Reports the closed timing record as a success; the record is removed right after, so
        // this ID's timings are not reused.
        LoadReporter.report(
                adResponse,
                adLoader.adRequest,
                addNetworkFirmID,
                LoadTimeTracker.getInstance().getRecord(adId),
                true,
                AdUtils.getMaterialType(adResponse, adLoader.adRequest));
        LoadTimeTracker.getInstance().records.remove(adId);

        // The loader is marked ready only after reporting, so getLoadStatus can return -1 once its
        // earlier checks pass.
        adLoader.loaded = true;

        // The delegate is called last, after adResponse is set above; TrackingAdListener reads
        // that field when filling tracking params.
        if (delegate != null) {
            delegate.onAdLoaded();
        }

    }

    /**
     * Called when an ad load failure occurs.
     *
     * @param adResponse Ad data.
     * @param error      Error details.
     */
    @Override
    public final void onAdLoadFailed(AdData adResponse, AdError error) {
        // Failure closes the timing record with the same firm flag rule as success, and reports it
        // with success false.
        LoadTimeTracker.getInstance().getRecord(adId).finishTime = System.currentTimeMillis();
        String addNetworkFirmID = "";
        if (TextUtils.equals(String.valueOf(adLoader.adRequest.networkFirmId), "0")) {
            addNetworkFirmID = adLoader.adRequest.allowCache ? "1" : "0";
        }
        LoadReporter.report(adResponse, adLoader.adRequest, addNetworkFirmID, LoadTimeTracker.getInstance().getRecord(adId), false, AdUtils.getMaterialType(adResponse, adLoader.adRequest));
        LoadTimeTracker.getInstance().records.remove(adId);

        AdLoader loader = adLoader;
        AdLoadListener listener = delegate;
        // The failure event is sent only when a response exists, because adResponse may be null
        // here.
        if (adResponse != null) {
            EventReporter.report(34, adResponse, new EventInfo(loader.adRequest, ""));
        }

        // Any throwable while queuing offer tracking is swallowed, so the listener below is still
        // told of the error.
        try {
            OfferTracker offerTracker = OfferTracker.getInstance();
            Context context = SDKContext.getInstance().getContext();
            String offerId = loader.adRequest.offerId;
            TaskManager.getInstance().execute(new OfferTrackTask(offerTracker, context, offerId));
        } catch (Throwable ignored) {
        }

        if (listener != null) {
            listener.onAdError(error);
        }
    }
}

/*
 * Native ad that turns the first loaded entry into one NativeAdItem and delivers it to the load
 * listener through TaskExecutor. For ads with a download URL it also starts an ExposureTimer,
 * which reports download and install states back through a weakly held observer to apkListener.
 * Errors and timeouts pass the base reportError check and then go to an ErrorNotifier, which may
 * tell the listener and always calls release. release stops the timer, destroys every item kept in
 * adDataSet and drops all listeners.
 */
package cj.mobile.blk;

import android.text.TextUtils;

import cj.mobile.blk.api.AdError;
import cj.mobile.blk.api.AdRequest;
import cj.mobile.blk.api.ApkDownloadListener;
import cj.mobile.blk.api.NativeAdData;
import cj.mobile.blk.api.NativeAdLoadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeUnifiedAd extends BaseAd {
    /**
     * Holds only the item from the latest loadAds call; release clears it and sets it to null.
     */
    public ArrayList<NativeAdData> adDataList;
    public NativeAdLoadListener adLoadListener;
    /**
     * Receives download and install events forwarded by apkStateObserver; release sets it to null.
     */
    public ApkDownloadListener apkListener;

    public NativeUnifiedAd(AdRequest mediaPos, NativeAdLoadListener nativeAdListener) {
        super(mediaPos);
        this.status = AdStatus.AdStatusNone;
        this.adLoadListener = nativeAdListener;

        this.loadParams = new AdLoadParams(mediaPos, 1);
    }

    @Override
    public void onLoadSuccess(AdData adData, String adType) {

    }

    @Override
    public void failOnTimeout(AdError error) {
        // A timeout always tells the listener, tagged respond_timeout, but only once the base
        // check accepts the error.
        if (super.reportError(error, true,"respond_timeout")) TaskExecutor.execute(new ErrorNotifier(this, true, error));
    }

    @Override
    public void handleFailure(int responseCode, String msg, String debugMsg, AdLoadParams loadParams) {
        // Only the response code and message are passed on to handleError.
        handleError(responseCode, msg);
    }

    @Override
    public boolean reportError(AdError error, boolean isFromTimer,String ad_Type) {
        // The listener hears of the error only when it comes from the timer; otherwise the
        // notifier just releases the ad. This override always returns false, whatever the base
        // check decided.
        if (super.reportError(error, isFromTimer,ad_Type)) TaskExecutor.execute(new ErrorNotifier(this, isFromTimer, error));
        return false;
    }

    @Override
    public int getBidPrice() {
        // A price held by BidPriceHelper takes precedence over the base price.
        if (BidPriceHelper.hasBidPrice(this)) return BidPriceHelper.getBidPrice(this);
        return super.getBidPrice();
    }

    /**
     * Set once applyAdData accepts an entry and never reset in this class; volatile, so other
     * threads see the change.
     */
    public volatile boolean loaded = false;

    @Override
    public void loadAds(List<AdData> adList, AdLoadParams loadParams) {
        try {
            // Only the first entry is used; an empty or null list throws here, the catch below
            // logs it, and no callback fires.
            if (applyAdData(adList.get(0))) {
                loaded = true;
                // Built from the current adData field, sized by the load parameters' width and
                // height.
                NativeAdItem adItem = new NativeAdItem(this.adData, this, loadParams.adWidth, loadParams.adHeight, loadParams);
                this.adDataList = new ArrayList<>();
                this.adDataList.add(adItem);
                // Delivery and timer setup run in one callback, so adDataSet is filled before the
                // listener receives the list.
                TaskExecutor.execute(new TaskExecutor.Callback() {
                    @Override
                    public void callback(Exception e) {
                        if (adDataList != null && !adDataList.isEmpty()) {
                            adDataSet.addAll(adDataList);
                        }

                        if (adLoadListener != null) {
                            adLoadListener.onAdLoad(adDataList);
                        }

                        // Only ads with a download URL get a timer, and any earlier timer is
                        // stopped first so that just one runs.
                        if (adData != null && !TextUtils.isEmpty(adData.getDownloadUrl())) {
                            if (impressionTimer != null) {
                                impressionTimer.stop();
                                impressionTimer = null;
                            }

                            StatusListener adDownloadTimeout = apkStateObserver;
                            // The timer gets the weak observer rather than the ad itself, so this
                            // path holds the ad only weakly.
                            impressionTimer = new ExposureTimer(adDownloadTimeout, adData.getDownloadId());
                            impressionTimer.start();
                        }


                    }
                });
            }

        } catch (Throwable t) {
            Logger2.log(t);
        }

    }


    /**
     * Exceptions here are logged and reported, not thrown to the caller.
     */
    public void release() {
        try {
            if (impressionTimer != null) {
                impressionTimer.stop();
                impressionTimer = null;
            }

            // Only a playing ad moves to closed; every other status is left unchanged.
            if (this.status == AdStatus.AdStatusPlaying) this.status = AdStatus.AdStatusClose;

            if (this.adData != null) {
                this.adData.release();
                this.adData = null;
            }


            if (this.adDataList != null) {
                this.adDataList.clear();
                this.adDataList = null;
            }

            Logger2.log("GtNativeAd data release: " + adDataSet.size());
            // Walks adDataSet rather than adDataList, so items delivered by earlier loads are
            // destroyed too.
            for (NativeAdData adData : adDataSet) {
                if (adData != null) {
                    adData.destroy();
                }
            }
            adDataSet.clear();

            // After these lines, load and download events reach no listener.
            super.adCallback = null;
            adLoadListener = null;
            apkListener = null;

        } catch (Exception e) {

            Logger2.log(e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Every item handed to the listener, kept for release; items equal to one already stored are
     * kept once.
     */
    public final Set<NativeAdData> adDataSet = new HashSet<>();
    public ExposureTimer impressionTimer;


    /**
     * One observer shared by every timer this ad starts.
     */
    public final StatusListener apkStateObserver = new WeakDownloadListener(this);


    // 弱引用持有广告，把下载与安装状态转发给 apkListener
    public static final class WeakDownloadListener implements StatusListener {
        /**
         * Because the reference is weak, a callback that arrives after the ad is collected simply
         * returns.
         */
        public final WeakReference<NativeUnifiedAd> adRef;

        public WeakDownloadListener(NativeUnifiedAd ad) {
            adRef = new WeakReference<>(ad);
        }

        public final NativeUnifiedAd getNativeAd() {
            return adRef != null ? adRef.get() : null;
        }

        /**
         * Mapping: onComplete forwards to onInstallStart, onResult to onInstallEnd,
         * onCompleteWithDelay to onDownloadEnd and onResultWithDelay to onDownloadStart; the long
         * argument is only logged.
         */
        @Override
        public void onComplete(boolean success) {
            NativeUnifiedAd ad = getNativeAd();
            if (ad == null) return;
            Logger2.log("NativeUnifiedAd InstallAPKStart: " + success+" l:"+ad.apkListener);
            if (ad.apkListener != null) ad.apkListener.onInstallStart(success);
        }

        @Override
        public void onResult(boolean success) {
            NativeUnifiedAd ad = getNativeAd();
            if (ad == null) return;
            Logger2.log("NativeUnifiedAd InstallAPKEnd: " + success+" l:"+ad.apkListener);
            if (ad.apkListener != null) ad.apkListener.onInstallEnd(success);
        }

        @Override
        public void onCompleteWithDelay(boolean success, long l) {
            NativeUnifiedAd ad = getNativeAd();
            if (ad == null) return;
            Logger2.log("NativeUnifiedAd DownloadAPKEnd: " + success +" id: "+l+ " l:"+ad.apkListener);
            if (ad.apkListener != null) ad.apkListener.onDownloadEnd(success);
        }

        @Override
        public void onResultWithDelay(boolean success, long l) {
            NativeUnifiedAd ad = getNativeAd();
            if (ad == null) return;
            Logger2.log("NativeUnifiedAd DownloadAPKStart: " + success +" id: "+l+" l:"+ad.apkListener);
            if (ad.apkListener != null) ad.apkListener.onDownloadStart(success);
        }
    }

}

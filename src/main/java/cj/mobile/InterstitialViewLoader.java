/*
 * Turns the cached ad data for one slot key into an interstitial view inside the listener's
 * container and schedules it to be shown. loadAd reads the ad info, the slot and an optional
 * config from the shared AdCache by that key. It keeps everything it builds in a fresh AdState and
 * passes that state to the action callback and the show task. Every failure path reports an error
 * against the key to AdCache and ends with the listener's hide, except when there is no listener
 * at all.
 */
package cj.mobile;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

public final class InterstitialViewLoader {
    /**
     * Holds the state of the latest loadAd call only. The action callback and the show task get
     * this same object, so they see the failed flag and the tracker set here.
     */
    public AdState state;

    /**
     * Builds the interstitial view for the cached slot named by str and shows it, or reports and
     * hides on failure.
     */
    public final void loadAd(Activity activity, String str, AdContainer cjInterstitialListener) {
        // Always a fresh state, so nothing carries over from an earlier load.
        this.state = new AdState();
        this.state.advertHashCode = str;
        // Missing activity or listener reports the slot and evicts it; with no listener there is
        // nothing to hide.
        if (activity == null || cjInterstitialListener == null) {
            AdCache.getInstance().reportError(str, "资源异常");
            AdCache.getInstance().remove(str);
            if (cjInterstitialListener == null) {
                return;
            }
        } else {
            AdCache infoCache = AdCache.getInstance();
            // An empty key never reaches the cache lookups; each lookup yields null instead.
            this.state.advertInfo = TextUtils.isEmpty(str) ? null : infoCache.advertInfos.get(str);
            AdCache slotCache = AdCache.getInstance();
            this.state.adSlot = TextUtils.isEmpty(str) ? null : slotCache.adSlots.get(str);
            // Both ad info and slot must be cached, otherwise the data error path runs.
            if (!(this.state.advertInfo == null || this.state.adSlot == null)) {
                AdCache configCache = AdCache.getInstance();
                InterstitialConfig interstitialConfig = TextUtils.isEmpty(str) ? null : configCache.configs.get(str);
                if (interstitialConfig != null) {
                    // Without a config, the AdState defaults for screen type and mode remain.
                    this.state.screenType = interstitialConfig.screenType;
                    this.state.screenMode = interstitialConfig.screenMode;
                }
                // The listener learns the screen type before any view exists.
                cjInterstitialListener.setState(this.state.screenType);
                try {
                    // Any exception thrown while building or attaching the view lands in the catch
                    // below, including one from getContainer or from a null container.
                    this.state.adView = new AdView(activity);
                    this.state.adView.setScreenType(this.state.screenType);
                    this.state.adView.setScreenMode(this.state.screenMode);
                    this.state.adView.setAdvertInfo(this.state.advertInfo);
                    this.state.adView.setAdvertHashCode(this.state.advertHashCode);
                    this.state.adView.setInteractionCallback(cjInterstitialListener);
                    // The action callback receives the activity and the same state object, so its
                    // later work acts on what this load built.
                    this.state.adView.setAdvertActionCallback(new AdActionCallback(this.state, cjInterstitialListener, activity));
                    this.state.contentView = this.state.adView.buildContentView();
                    this.state.tracker = new AdViewModel(this.state.advertInfo, this.state.trackingConfig);
                    View view = this.state.contentView;
                    this.state.tracker.trackedView = view;
                    this.state.tracker.displayView = view;
                    ViewRegistry.register(view, view, null);
                    this.state.container = cjInterstitialListener.getContainer();
                    // The container is cleared so only this ad view is shown in it.
                    this.state.container.removeAllViews();
                    this.state.container.addView(this.state.adView);
                    // Showing is posted to the main handler so it runs after layout setup
                    // finishes.
                    MainHandler2.handler.post(new AdShowTask(this.state));
                    // On success hide is never called, because this return skips the shared hide
                    // at the end of the method.
                    return;
                } catch (Exception e) {
                    // The exception message is appended to the report text, so an exception
                    // without a message gives the text followed by null.
                    String str2 = "页面加载异常：" + e.getMessage();
                    try {
                        AdCache.getInstance().reportError(this.state.advertHashCode, str2);
                        // Marks the state failed before hide, so listeners can tell this hide came
                        // from an error.
                        this.state.failed = true;
                        cjInterstitialListener.hide();
                        // The tracker is torn down and its view and callback links cleared so the
                        // failed load keeps no views alive.
                        BaseAdViewModel tracker = this.state.tracker;
                        if (tracker != null) {
                            tracker.destroy();
                            tracker.trackedView = null;
                            tracker.displayView = null;
                            tracker.callback = null;
                            this.state.tracker = null;
                        }
                    } catch (Exception unused) {
                    }
                    // This return also stops the final hide from running a second time after the
                    // one inside the try above.
                    return;
                }
            } else {
                // Reached when either the ad info or the slot is missing, including for an empty
                // key. The final hide then runs.
                AdCache.getInstance().reportError(str, "数据加载异常");
            }
        }
        // Reached only on error paths that were not already handled above.
        cjInterstitialListener.hide();
    }
}

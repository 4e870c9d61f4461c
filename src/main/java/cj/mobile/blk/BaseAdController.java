/*
 * Base for an ad view controller that a host activity drives through the abstract lifecycle
 * callbacks. It owns a root RelativeLayout built on the application context. layoutView places a
 * centered container in it, sized for the ad, and exposes it through the public container field.
 * Events go out through Broadcaster under broadcastId, and release drops the listener and empties
 * the root layout.
 */
package cj.mobile.blk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public abstract  class BaseAdController {


    //生命周期调用
    public  abstract void onCreate(Bundle savedInstanceState);
    public  abstract void onStart();
    public  abstract void onResume();
    public  abstract void onPause();
    public  abstract void onStop();
    public  abstract void onDestroy();
    public  abstract void onConfigurationChanged(Configuration newConfig);
    public  abstract boolean isPlaying();




    public   Context context;
    public   final WeakReference<Activity> activityRef;
    public   String broadcastId;
    public RelativeLayout rootLayout;
    public AdListener adListener;
    /**
     * 视频大小   根据大小获取 16：9 比例
     */
    public AdSize adSize;
   public RelativeLayout container;
    /**
     * Keeps the application context for building views and reaches the activity only through a
     * weak reference, so the controller does not keep it reachable. activity must be non-null, or
     * the first line throws.
     */
    public BaseAdController(Activity activity, String broadcastId,AdListener adListener){

        this.context = activity.getApplicationContext();
        this.activityRef = new WeakReference<>(activity);
        this.broadcastId = broadcastId;
        this.adListener = adListener;
        this.rootLayout = new RelativeLayout(context);
    }

    public Activity getActivity() {

        // Prefers the activity found from rootLayout. It falls back to the weak reference, which
        // yields null once the activity has been collected.
        Activity activity = CacheCleaner.findActivity(rootLayout);
        if (activity != null) {
            return activity;
        }

        if (activityRef != null) {
            return activityRef.get();
        }

        return null;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Broadcast an event using our broadcast identifier.
     *
     * @param event Event to broadcast.
     */
    public void broadcastEvent(String event) {
        // Without a broadcast id the event is dropped and only a warning is logged.
        if (broadcastId != null) {
            Broadcaster.send(broadcastId, event);
        } else {
            Logger2.warn("Tried to broadcast a video event without a broadcast identifier to send to.");
        }
    }
    /**
     * After release, getAdListener returns null, so callers must check the listener before use.
     */
    public void release() {
        // Remove any callbacks
        adListener = null;

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
    }
    /**
     * Returns without any layout when extras is null, although extras is not otherwise read. Each
     * successful call replaces rootLayout's children with a new container, so any earlier
     * container is detached.
     */
    public void layoutView(Context context, int adType, Bundle extras, AdData adData) {
        if (extras == null){
            return;
        }
        try {
            int screenWidth = DensityUtil.getScreenWidth();
            int screenHeight = DensityUtil.getScreenHeight();
            RelativeLayout.LayoutParams layoutParams;
            // When adData does not ask for its own size, the size is 85% of the short screen side
            // at 9:16. For example, on a 1080x2340 screen the short side is 1080, videoWidth is
            // 918 and videoHeight is 16*918/9 = 1632. adType 6 passes the two values to AdSize in
            // the opposite order.
            if (adData != null && !adData.useAdSize) {
                if (adType == 6) {
                    int width = Math.min(screenWidth, screenHeight);
                    int videoWidth = width * 85 / 100;
                    int videoHeight = 16 * videoWidth / 9;
                    adSize = new AdSize(videoHeight, videoWidth);
                } else {
                    int width = Math.min(screenWidth, screenHeight);
                    int videoWidth = width * 85 / 100;
                    int videoHeight = 16 * videoWidth / 9;
                    adSize = new AdSize(videoWidth, videoHeight);
                }
                layoutParams = new RelativeLayout.LayoutParams(adSize.width, adSize.height);
            }
            else {
                layoutParams = new RelativeLayout.LayoutParams(screenHeight, screenHeight);
            }
            // When adData disallows full width, this overrides whatever size was chosen above with
            // the long side by the short side, for example 2340x1080.
            if (adData != null && !adData.useFullWidth) {
                layoutParams = new RelativeLayout.LayoutParams(
                        Math.max(screenWidth, screenHeight),
                        Math.min(screenWidth, screenHeight)
                );
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container = new RelativeLayout(context);
            container.setLayoutParams(layoutParams);
            rootLayout.removeAllViews();
            rootLayout.addView(container);

        } catch (Throwable e) {
            Logger2.error(" viewController exception", e);
        }
    }
}

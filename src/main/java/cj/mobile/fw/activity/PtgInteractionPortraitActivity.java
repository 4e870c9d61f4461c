/*
 * Full-screen portrait activity that shows an interstitial ad, keyed by a hash code passed in the
 * launching intent. onCreate makes the window transparent and edge-to-edge and registers an
 * ActivityHolder for this activity in the shared AdCache under that key. It then hands an
 * AdContainer to InterstitialViewLoader, which inflates the layout through setState and can close
 * the screen through hide or show. Lifecycle callbacks pause and restart the render's countdown
 * ticker and allow the back key only when the render is closable. On destroy the activity notifies
 * the dismiss listener, removes its cache entries and detaches ticker and video references. A
 * static helper picks a video or image URL from ad data and fetches it on a background thread.
 */
package cj.mobile.fw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cj.ad.ly.R;
import cj.mobile.AuxiliaryController;
import cj.mobile.AdData;
import cj.mobile.AdCache;
import cj.mobile.AdContainer;
import cj.mobile.InterstitialViewLoader;
import cj.mobile.AdMaterial;
import cj.mobile.AdTicker;
import cj.mobile.BitmapFetchTask;
import cj.mobile.DoodleImageLoader;
import cj.mobile.InteractionAdRender;
import cj.mobile.TaskScheduler;
import cj.mobile.VideoInfo;
import cj.mobile.VideoRender;
import cj.mobile.WindowHelper;
import cj.mobile.adsdk.lib.interf.PtgInteractionAd;
import cj.mobile.adsdk.lib.utils.TextUtil;
import cj.mobile.adsdk.lib.utils.ThreadUtil;
import cj.mobile.fw.component.video.PtgVideoView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PtgInteractionPortraitActivity extends Activity {
    public static final int defaultFlag = 0;
    /**
     * Read from the intent extra and used as the AdCache key for the holder, the dismiss listener
     * and removeAd; stays null when the activity finishes early in onCreate or the extra is
     * absent.
     */
    public String advertHashCode;
    /**
     * Null until the loader calls setState on the host, so getContainer returns null before then.
     */
    public FrameLayout advertLayout;
    /**
     * onDestroy removes finishTask from this handler so a pending finish posted here cannot run
     * after destruction.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final FinishTask finishTask = new FinishTask();
    public final ActivityHostImpl activityHost = new ActivityHostImpl();
    /**
     * Its render field holds the ticker and video state that onResume, onPause, onBackPressed and
     * onDestroy reach into; onDestroy sets it back to null.
     */
    public InterstitialViewLoader controller;
    public AuxiliaryController auxController;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; subclasses can override requestPortrait
        // to change this.
        requestPortrait();
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        WindowHelper.getInstance().setupWindow(window);

        // Navigation-bar styling is best effort; catching Throwable also absorbs errors such as a
        // method missing on the running platform.
        try {
            int SDK_INT = Build.VERSION.SDK_INT;
            int uiVis = window.getDecorView().getSystemUiVisibility();
            uiVis |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(uiVis);
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                // Called reflectively because setNavigationBarContrastEnforced exists only from
                // API 29 (Q); passing false stops the system from drawing a contrast scrim behind
                // the transparent bar.
                Window.class.getMethod("setNavigationBarContrastEnforced", boolean.class).invoke(window, false);
            }
        } catch (Throwable ignored) {}

        // A recreated instance finishes immediately instead of reloading the ad; advertHashCode is
        // still null here, so onDestroy finds no listener to notify.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        // 解析参数
        Intent intent = getIntent();
        if (null != intent) {
            advertHashCode = intent.getStringExtra("advert_hash_code_key");
            try {
                AdCache adCache = AdCache.getInstance();
                String hashCode = advertHashCode;
                ActivityHolder holder = new ActivityHolder(this);
                if (!TextUtils.isEmpty(hashCode)) {
                    // Any earlier entry under the same key is removed before this activity's
                    // holder is stored; a null or empty key registers nothing.
                    if (adCache.activityHolders.contains(hashCode)) {
                        adCache.activityHolders.remove(hashCode);
                    }
                    adCache.activityHolders.put(hashCode, holder);
                }
            } catch (Exception ignored) {
            }
        }

        // The loader receives activityHost and drives inflation and closing through it, so
        // advertLayout is set only once the loader calls setState.
        controller = new InterstitialViewLoader();
        controller.loadAd(this, advertHashCode, activityHost);
        auxController = new AuxiliaryController();
        auxController.init(this, new AuxiliaryCallback());
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (controller != null) {
            InteractionAdRender render = controller.render;
            if (render != null) {
                AdTicker ticker = render.ticker;
                if (ticker != null) {
                    // Restarts the countdown from render.countdown; each null link in the chain
                    // skips the restart.
                    ticker.start(render.countdown);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (controller != null) {
            InteractionAdRender render = controller.render;
            if (render != null) {
                AdTicker ticker = render.ticker;
                if (ticker != null) {
                    // Cancelling the ticker's task stops the countdown while the activity is
                    // paused; onResume starts it again.
                    TaskScheduler.cancel(ticker.task);
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches the activity itself, so taps outside
        // child views go no further.
        return true;
    }

    @Override
    public final void onBackPressed() {
        if (controller != null) {
            InteractionAdRender render = controller.render;
            // Back closes only when no render exists yet or render.closable is true; with a null
            // controller, back does nothing.
            boolean canClose = render == null || render.closable;
            if (canClose) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        mainHandler.removeCallbacks(finishTask);
        AdCache adCache = AdCache.getInstance();
        if (!TextUtils.isEmpty(advertHashCode) && adCache.activityHolders.contains(advertHashCode)) {
            adCache.activityHolders.remove(advertHashCode);
        }
        AdCache listenerCache = AdCache.getInstance();
        if (!TextUtils.isEmpty(advertHashCode)) {
            // The dismiss callback fires on every destroy that has a key, whether the close came
            // from back, hide or the system.
            PtgInteractionAd.AdInteractionListener listener = listenerCache.interactionListeners.get(advertHashCode);
            if (listener != null) {
                listener.onAdDismiss();
            }
        }
        AdCache.getInstance().removeAd(advertHashCode);
        if (controller != null) {
            InteractionAdRender render = controller.render;
            if (render != null) {
                AdTicker ticker = render.ticker;
                if (ticker != null) {
                    // The ticker is stopped, then its context, listener and callback are cleared,
                    // so the render no longer links back to this activity.
                    ticker.stop();
                    ticker.context = null;
                    ticker.listener = null;
                    ticker.callback = null;
                    render.ticker = null;
                }
                VideoRender videoRender = render.videoRender;
                if (videoRender != null) {
                    videoRender.listener = null;
                    PtgVideoView videoView = videoRender.videoView;
                    if (videoView != null) {
                        // The video view is released before its reference is dropped so playback
                        // resources are freed.
                        videoView.release();
                        videoRender.videoView = null;
                    }
                    videoRender.container = null;
                    render.videoRender = null;
                }
                render.adListener = null;
                controller.render = null;
            }
        }
        if (auxController != null) {
            auxController.destroy();
        }
    }

    /**
     * 子类可重写，强制竖屏（26版本除外）
     */
    public void requestPortrait() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finishes the activity unless it is already finishing; any exception is swallowed.
     */
    private class FinishTask implements Runnable {
        @Override
        public final void run() {
            try {
                if (!PtgInteractionPortraitActivity.this.isFinishing()) {
                    PtgInteractionPortraitActivity.this.finish();
                }
            } catch (Exception ex) {
            }
        }
    }

    private class ActivityHostImpl implements AdContainer {
        @Override
        public final FrameLayout getContainer() {
            return advertLayout;
        }

        @Override
        public final void setState(int state) {
            // The state argument is ignored; each call re-inflates the layout and rebinds
            // advertLayout to the root ad container.
            setContentView(R.layout.fw_activity_interaction);
            advertLayout = findViewById(R.id.ptgRootAdvertLayout);
        }

        @Override
        public final void show() {
            // Routed through onBackPressed, so this closes the screen only under the same closable
            // rule as the back key.
            PtgInteractionPortraitActivity.this.onBackPressed();
        }

        @Override
        public final void hide() {
            try {
                if (!PtgInteractionPortraitActivity.this.isFinishing()) {
                    PtgInteractionPortraitActivity.this.finish();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void loadResource(AdData adData, ResourceCallback callback) {
        try {
            // A null adData is reported through onError and nothing is fetched.
            if (null == adData) {
                callback.onError("资源对象为空!");
                return;
            }
            String resUrl;
            if (adData.isVideo()) {
                VideoInfo videoInfo = adData.getVideo();
                // Video ads prefer highQualityUrl and fall back to url when it is empty.
                resUrl = TextUtil.isNotEmpty(videoInfo.highQualityUrl) ? videoInfo.highQualityUrl : videoInfo.url;
            } else {
                List<AdMaterial> materials = adData.getMaterials();
                // Image ads use the first material's title as the URL; a null or empty list yields
                // "".
                resUrl = (null == materials || materials.isEmpty()) ? "" : materials.get(0).title;
            }

            AdResourceListener listener = new AdResourceListener(adData, callback);
            AtomicBoolean initialized = DoodleImageLoader.initialized;
            // With an empty URL nothing is fetched and neither callback method is called here.
            if (!TextUtil.isEmpty(resUrl)) {
                ThreadUtil.execute(new BitmapFetchTask(resUrl, listener));
            }
        } catch (Exception ex) {
            // Exceptions raised while choosing the URL or starting the fetch are reported as an
            // error message that includes the exception text.
            callback.onError("资源加载异常: " + ex.getMessage());
        }
    }

    public interface ResourceCallback {
        void onSuccess();

        void onError(String message);
    }

    public interface FinishCallback {
        void onFinish();
    }
}

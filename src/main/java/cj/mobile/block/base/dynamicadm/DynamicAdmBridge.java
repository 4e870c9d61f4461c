/*
 * Relays events from ad HTML running in a WebView to a host Callback. Each @JavascriptInterface
 * method wraps its work in dispatch, so the callback always runs on the main thread, whatever
 * thread the page calls from. Render-ready and reward are latched by flags, so repeated page calls
 * reach the callback at most once per bridge instance. Click, close and error pass through every
 * time. With a null callback, events are still logged but dropped.
 */
package cj.mobile.block.base.dynamicadm;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import cj.mobile.blk.Logger2;

/**
 * H5 与宿主 Java 的 JavaScript 通道，所有回调都切换到主线程执行。
 */
public class DynamicAdmBridge {
    private static final String TAG = "DynamicAdmBridge";

    public interface Callback {
        void onRenderReady();

        void onClose(boolean forced);

        void onClick(int x, int y);

        /**
         * 激励达成时回调，默认不处理。
         */
        default void onReward() {
        }

        void onError(String message);
    }

    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both latch flags are read and written only inside dispatched runnables, which run on the
     * main thread, so they need no locking.
     */
    private boolean renderReadyDispatched;
    private boolean rewardDispatched;

    public DynamicAdmBridge(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the work inline when already on the main looper. Otherwise it posts to the main
     * handler, so the event runs later, in the order it was posted.
     */
    private void dispatch(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @JavascriptInterface
    public void onClick(int x, int y) {
        dispatch(() -> {
            Logger2.debug(TAG + " onClick x=" + x + " y=" + y);
            if (callback != null) {
                callback.onClick(x, y);
            }
        });
    }

    @JavascriptInterface
    public void onClose(boolean forced) {
        dispatch(() -> {
            Logger2.debug(TAG + " onClose skip=" + forced);
            if (callback != null) {
                callback.onClose(forced);
            }
        });
    }

    /** 只分发一次 */
    @JavascriptInterface
    public void onReward() {
        dispatch(() -> {
            if (rewardDispatched) {
                return;
            }
            rewardDispatched = true;
            Logger2.debug(TAG + " onReward");
            if (callback != null) {
                callback.onReward();
            }
        });
    }

    /** 只分发一次 */
    @JavascriptInterface
    public void onRenderReady() {
        dispatch(() -> {
            if (renderReadyDispatched) {
                return;
            }
            renderReadyDispatched = true;
            Logger2.debug(TAG + " onRenderReady");
            if (callback != null) {
                callback.onRenderReady();
            }
        });
    }

    @JavascriptInterface
    public void onError(String message) {
        dispatch(() -> {
            Logger2.debug(TAG + " onError msg=" + message);
            if (callback != null) {
                // A null message from the page becomes an empty string, so the callback never
                // receives null here.
                callback.onError(message != null ? message : "");
            }
        });
    }
}

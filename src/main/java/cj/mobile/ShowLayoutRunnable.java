/*
 * Runs when the ad first becomes visible. It binds click handling on the container, reports the
 * show event at most once through showReported and notifies showHandler. It then starts a
 * countdown from videoDuration if none exists yet. CoverBitmapCallback and PlayerPreparedListener
 * both post it, guarded by layoutShown.
 */
package cj.mobile;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 显示广告布局并设置 - 统一处理布局显示逻辑的 Runnable
 */
public final class ShowLayoutRunnable implements Runnable {
    public final RewardVideoController controller;
    public final FrameLayout layout;
    public final Activity activity;

    public ShowLayoutRunnable(RewardVideoController controller, FrameLayout layout, Activity activity) {
        this.controller = controller;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ClickDispatcher.bind(layout, controller.adData);
        if (controller.showReported != null && controller.showReported.compareAndSet(false, true)) {
            AdEventReporter.getInstance().notifyAdShow(controller.adKey);
        }
        if (controller.showHandler != null) {
            controller.showHandler.onShow(activity);
        }
        // While videoDuration is still 0, no timer starts here, so another path must start one.
        if (controller.countdownTimer == null && controller.videoDuration > 0) {
            controller.countdownTimer = new RewardVideoController.CountdownTimer(controller, controller.videoDuration);
            controller.setCountdownRunning(true);
        }
    }
}

/*
 * Image-only display path. On a loaded bitmap it shows the cover and hides the loading view. It
 * then posts a task to the container that stamps the show time, binds clicks, reports the show
 * once, starts a fixed countdown and reports play start. A null bitmap instead ends playback,
 * reports error 10017, sets loadFailed and zeroes the countdown.
 */
package cj.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 图片加载回调 - 显示封面图、上报展示、启动倒计时等
 */
public final class CoverImageLoadCallback implements BitmapCallback {
    public final RewardVideoController controller;
    public final Activity activity;

    public CoverImageLoadCallback(RewardVideoController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            FrameLayout layout = controller.adContainer;
            // Without a container or cover view, a loaded bitmap is dropped: nothing is shown,
            // timed or reported.
            if (layout != null && controller.coverImage != null) {
                controller.coverImage.setImageBitmap(bitmap);
                if (controller.loadingView != null) {
                    controller.loadingView.setVisibility(View.GONE);
                }
                // View.post queues the show work on the container's UI thread; it runs after the
                // current call returns, not inline.
                layout.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (controller.adData != null) {
                            controller.adData.showTime = System.currentTimeMillis();
                        }
                        ClickDispatcher.bind(layout, controller.adData);
                        // compareAndSet lets the show event fire at most once per controller, even
                        // though ShowLayoutRunnable uses the same flag.
                        if (controller.showReported != null && controller.showReported.compareAndSet(false, true)) {
                            AdEventReporter.getInstance().notifyAdShow(controller.adKey);
                        }
                        if (controller.countdownTimer == null) {
                            // A fixed length is used here because an image has no video duration;
                            // PlayerPreparedListener passes the player's duration instead.
                            int duration = 10000;
                            controller.countdownTimer = new RewardVideoController.CountdownTimer(controller, duration);
                            controller.setCountdownRunning(true);
                        }
                        // Unlike the show event, play start is reported each time this task runs.
                        AdEventReporter.getInstance().notifyPlayStart(controller.adKey);
                        if (controller.showHandler != null) {
                            controller.showHandler.onShow(activity);
                        }
                    }
                });
            }
        } else {
            if (controller.loadingView != null) {
                controller.loadingView.setVisibility(View.GONE);
            }
            // On failure the order is: finish playback, report the error, mark loadFailed, then
            // set the countdown to zero.
            controller.finishPlayback();
            AdEventReporter.getInstance().notifyError(controller.adKey, 10017, "load image error!");
            controller.loadFailed = true;
            controller.setCountdown(0);
        }
    }
}

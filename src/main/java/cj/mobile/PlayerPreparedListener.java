/*
 * Runs when the video is prepared. It applies the mute setting, hides the loading view, records
 * the duration and schedules the cover to hide after 500 ms. It posts the layout once, sharing the
 * layoutShown flag with CoverBitmapCallback. It may start a countdown sized to the video, then
 * posts a play-start report to the main handler.
 */
package cj.mobile;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 视频准备完毕监听 - 获取时长、隐藏封面、启动倒计时、报告开始播放事件
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RewardVideoController controller;
    public final Activity activity;

    public PlayerPreparedListener(RewardVideoController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // A muteSetting of 0 means muted; any other value plays with sound.
        controller.setMuted(controller.muteSetting == 0);
        if (controller.loadingView != null) {
            controller.loadingView.setVisibility(View.GONE);
        }
        // Duration falls back to 0 when there is no player; the cast truncates it to int.
        controller.videoDuration = controller.videoPlayer != null ? (int) controller.videoPlayer.getDuration() : 0;
        if (controller.coverImage != null) {
            controller.coverImage.postDelayed(new HideCoverRunnable(controller), 500L);
        }
        if (!controller.layoutShown.get()) {
            controller.layoutShown.set(true);
            FrameLayout layout = controller.adContainer;
            if (layout != null) {
                layout.post(new ShowLayoutRunnable(controller, layout, activity));
            }
        }
        // The timer starts here only when the ad data asks for autoCountdown. Otherwise the
        // ShowLayoutRunnable posted above runs after this method and still starts a timer if the
        // duration is positive.
        if (controller.countdownTimer == null && controller.adData != null && controller.adData.autoCountdown) {
            controller.countdownTimer = new RewardVideoController.CountdownTimer(controller, controller.videoDuration);
            controller.setCountdownRunning(true);
        }
        MainHandler.handler.post(new Runnable() {
            @Override
            public final void run() {
                AdEventReporter.getInstance().notifyPlayStart(controller.adKey);
            }
        });
    }
}

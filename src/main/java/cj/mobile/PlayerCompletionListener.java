/*
 * On video completion it reports the completion event, sets playCompleted and calls
 * finishPlayback, in that order. This order sets the flag before playback is finished.
 */
package cj.mobile;

import android.media.MediaPlayer;

/**
 * 视频播放完成监听 - 标记播放结束
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RewardVideoController controller;

    public PlayerCompletionListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AdEventReporter.getInstance().notifyVideoComplete(controller.adKey);
        controller.playCompleted = true;
        controller.finishPlayback();
    }
}

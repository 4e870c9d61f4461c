/*
 * Forwards each progress update to AdEventReporter.notifyProgress, tagged with the controller's ad
 * key. The position and duration are passed on unchanged.
 */
package cj.mobile;

/**
 * 视频播放进度回调 - 向 AdEventReporter 报告播放进度事件
 */
public final class PlayerProgressListener implements PlayerListeners.ProgressCallback {
    public final RewardVideoController controller;

    public PlayerProgressListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onProgress(long currentPosition, long duration) {
        AdEventReporter.getInstance().notifyProgress(currentPosition, duration, controller.adKey);
    }
}

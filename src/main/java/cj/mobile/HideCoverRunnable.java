/*
 * Hides the controller's cover image when run. PlayerPreparedListener posts it with a 500 ms
 * delay, and it does nothing if the cover view is null.
 */
package cj.mobile;

import android.view.View;

/**
 * 封面图延迟隐藏 - 视频真正开始播放后 0.5s 隐藏封面
 */
public final class HideCoverRunnable implements Runnable {
    public final RewardVideoController controller;

    public HideCoverRunnable(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.coverImage != null) {
            controller.coverImage.setVisibility(View.GONE);
        }
    }
}

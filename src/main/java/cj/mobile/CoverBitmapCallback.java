/*
 * Handles a loaded cover bitmap: it stamps the ad's show time, puts the bitmap in the cover view
 * and hides the loading view. On the first success it posts a ShowLayoutRunnable to the ad
 * container. The layoutShown flag is shared with PlayerPreparedListener, so whichever succeeds
 * first posts the layout and the other does not.
 */
package cj.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 封面图异步加载回调 - 加载成功后显示封面图和 UI
 */
public final class CoverBitmapCallback implements BitmapCallback {
    public final RewardVideoController controller;
    public final Activity activity;

    public CoverBitmapCallback(RewardVideoController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            if (controller.adData != null) {
                controller.adData.showTime = System.currentTimeMillis();
            }
            if (controller.coverImage != null) {
                controller.coverImage.setImageBitmap(bitmap);
            }
            if (controller.loadingView != null) {
                controller.loadingView.setVisibility(View.GONE);
            }
            // This is a check followed by a set, not a single atomic step.
            if (!controller.layoutShown.get()) {
                controller.layoutShown.set(true);
                FrameLayout layout = controller.adContainer;
                if (layout != null) {
                    layout.post(new ShowLayoutRunnable(controller, layout, activity));
                }
            }
        } else {
            // A null bitmap clears layoutShown, so a later successful load or a prepared video can
            // still post the layout.
            controller.layoutShown.set(false);
        }
    }
}

/*
 * Flips the controller's mute state by passing the opposite of its muted field to setMuted. The
 * activity argument is accepted but not stored.
 */
package cj.mobile;

import android.app.Activity;
import android.view.View;

/**
 * 静音按钮点击切换
 */
public final class PlayToggleClickListener implements View.OnClickListener {
    public final RewardVideoController controller;

    public PlayToggleClickListener(RewardVideoController controller, Activity activity) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        controller.setMuted(!controller.muted);
    }
}

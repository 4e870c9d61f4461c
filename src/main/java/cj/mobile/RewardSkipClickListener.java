/*
 * Handles the skip button. It reads the remaining seconds from the countdown view's tag. When none
 * remain, it tracks the action with the seconds watched and closes the ad through the activity
 * callback. While time remains, it shows one CountdownDialog saying how many more seconds earn the
 * reward. That dialog gets a dismiss listener that clears the controller's reference and a key
 * listener that blocks back.
 */
package cj.mobile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cj.mobile.adsdk.lib.tracking.ActionTrackManager;
import cj.mobile.fw.activity.PtgRewardVideoPortraitActivity$AdCallback;

/**
 * 跳过按钮点击 - 倒计时期间弹出确认对话框，结束后允许跳过
 */
public final class RewardSkipClickListener implements View.OnClickListener {
    public final RewardVideoController controller;
    public final RewardCallback callback;
    public final Activity activity;

    public RewardSkipClickListener(RewardVideoController controller, PtgRewardVideoPortraitActivity$AdCallback callback, Activity activity) {
        this.controller = controller;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int remaining = 0;
        if (controller.countdownView != null) {
            Object countdownObj = controller.countdownView.getTag();
            // A missing or non-Integer tag counts as 0, and negative values are clamped to 0, so
            // either case lets the user skip.
            int countdown = (countdownObj instanceof Integer) ? ((Integer) countdownObj).intValue() : 0;
            remaining = countdown >= 0 ? countdown : 0;
        }
        // The static playedMillis is truncated to whole seconds; for example, 12900 ms becomes 12.
        long watchDurationSeconds = (long)((float) RewardVideoController.playedMillis / 1000.0F);
        if (remaining == 0) {
            ActionTrackManager.getInstance().track(ActionUrlBuilder.build(controller.adData), watchDurationSeconds);
            // The constructor only accepts the activity's AdCallback, so casting the stored
            // RewardCallback back to it cannot fail.
            if (callback != null) {
                ((PtgRewardVideoPortraitActivity$AdCallback) callback).this$0.closeAd();
            }
        } else {
            String dialogText = "再看" + remaining + "秒可领奖励";
            // Only one dialog exists at a time. Repeat clicks while it is open do nothing until
            // DialogDismissListener clears the field.
            if (controller.countdownDialog == null) {
                controller.countdownDialog = new CountdownDialog(activity);
                controller.countdownDialog.message = dialogText;
                // The text is kept in the message field and, when messageView already exists, also
                // written into it directly.
                TextView messageView = controller.countdownDialog.messageView;
                if (messageView != null) {
                    messageView.setText(dialogText);
                }
                controller.countdownDialog.setOnDismissListener(new DialogDismissListener(controller));
                CountdownDialog dialog = controller.countdownDialog;
                dialog.callback = new CountdownDialogCallback(controller, watchDurationSeconds, callback);
                dialog.setOnKeyListener(new BackKeyBlocker());
                controller.countdownDialog.show();
            }
        }
    }
}

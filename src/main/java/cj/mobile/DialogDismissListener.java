/*
 * Clears the controller's countdownDialog when the dialog is dismissed. RewardSkipClickListener
 * builds a dialog only while that field is null, so this lets the next click show a new one.
 */
package cj.mobile;

import android.content.DialogInterface;

/**
 * 对话框关闭监听 - 清空对话框引用
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final RewardVideoController controller;

    public DialogDismissListener(RewardVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        controller.countdownDialog = null;
    }
}

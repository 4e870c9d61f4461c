/*
 * Keeps at most one loading dialog in a static field: show dismisses any current dialog before
 * building a new one, and dismiss closes it and clears the field.
 */
package cj.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 加载对话框管理器
 */
public final class LoadingDialogManager {

    public static MessageDialog dialog;

    public static void show(Activity activity, String msg, DownloadDialogClickListener listener) {

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // With no usable activity the listener still gets a callback, BUTTON_NEGATIVE with a
            // null dialog, so listener must not be null.
            listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(activity);


        dialog.message = msg;
        // The message goes on the dialog and, if its text view already exists, onto that view too.
        TextView messageView = dialog.messageView;
        if (messageView != null) {
            messageView.setText(msg);
        }
        dialog.setOnDismissListener(new DismissListener(listener));
        dialog.cancelListener = new CancelListener(listener);
        // BackKeyListener stops the back key from closing the loading dialog.
        dialog.setOnKeyListener(new BackKeyListener());
        dialog.show();
    }


    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (!dialog.isShowing()) {
                return;
            }
            Context context = dialog.getContext();
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                // 所在的activity已经finish了，忽略dismiss调用
            } else {// 所在的activity还正常，关闭掉loading对话框
                dialog.dismiss();
            }
        } catch (Exception ignore) {
        } finally {
            // The field is cleared even after an exception or the early return, so the next show
            // starts fresh.
            dialog = null;
        }
    }


}

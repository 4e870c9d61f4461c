/*
 * Consumes back-key events whose repeat count is zero, so back cannot close the dialog. Other keys
 * and auto-repeats return false and pass on.
 */
package cj.mobile;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 拦截返回键 - 倒计时期间不允许退出对话框
 */
public final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}

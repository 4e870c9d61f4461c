/*
 * Consumes back-key events whose repeat count is 0 by returning true, so back does not close the
 * dialog; every other key returns false.
 */
package cj.mobile;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框返回键监听器
 * <p>
 * 拦截返回键，使对话框不能通过返回键关闭
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {


    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }



}

/*
 * Shows an ad-styled dialog that fills the screen width, wraps its content height and dims
 * whatever lies behind it. It sits either centered or pinned at a top offset given at
 * construction. init runs from onCreate, so these window attributes are applied once the dialog is
 * created. setSize can later change the width and height while applying the same placement rule.
 * Back presses are ignored while a counter taken from ApiManager is still nonzero.
 */
package cj.mobile.zf.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import cj.ad.ly.R;
import cj.mobile.zf.api.ApiManager;

public class AdDialog extends Dialog {
    private int touchValue = 0;
    /**
     * Minus one means no offset, and any value of zero or below centers the dialog.
     */
    private int mTopY = -1;

    public AdDialog(Context context) {
        super(context, R.style.ZFCJInsertDialogStyle);
    }

    public AdDialog(Context context, int mTopY) {
        super(context, R.style.ZFCJInsertDialogStyle);
        this.mTopY = mTopY;
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (mTopY > 0) {
            lp.gravity = Gravity.TOP;
            lp.y = mTopY;
        } else {
            lp.gravity = Gravity.CENTER;
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
    }

    public void setSize(int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        if (mTopY > 0) {
            lp.gravity = Gravity.TOP;
            lp.y = mTopY;
        } else {
            lp.gravity = Gravity.CENTER;
        }
        getWindow().setAttributes(lp);
    }

    public void noChannelSetTouch() {
        touchValue = ApiManager.dialogTouchKeenValue();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed until touchValue counts down to zero
        if (touchValue == 0) {
            super.onBackPressed();
        }
        // The counter drops on every press. A value of 2 ignores two presses (2 to 1, 1 to 0) and
        // closes the dialog on the third.
        touchValue--;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setDimAmount(float dimAmount) {
        try {
            // A negative amount leaves the current dim unchanged. Amounts from 0 to 0.1 are raised
            // to 0.1, so the dim behind never fully disappears.
            if (dimAmount < 0) {
                return;
            }
            if (dimAmount <= 0.1f) {
                dimAmount = 0.1f;
            }
            getWindow().setDimAmount(dimAmount);
        } catch (Throwable e) {
        }
    }
}

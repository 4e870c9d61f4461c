/*
 * Abstract overlay layout whose subclasses supply the gesture and animation hooks, while this base
 * adds a shared text hint placed near its bottom edge.
 */
package cj.mobile.blk;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class SwipeHintView extends RelativeLayout {

    /**
     * 添加手势
     */
    public abstract void addGesture();

    /**
     * 添加动画
     */
    public abstract void addAnimation();

    /**
     * 开始播放动画
     */
    public abstract void playAnimation();

    public SwipeHintView(Context context) {
        super(context);
    }

    public void setTextHint(String hint) {
        TextView textView = new TextView(getContext());
        textView.setText(hint);
        textView.setTextColor(0xffdddddd);
        textView.setBackgroundColor(0x55000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Posting defers the work to a later pass of the view's message queue, so
        // getMeasuredHeight can reflect a completed layout.
        post(new Runnable() {
            @Override
            public void run() {
                // If the view was detached before the runnable ran, the hint is dropped and never
                // added.
                if (!isAttachedToWindow() || getContext() == null) {
                    return;
                }

                Logger2.log("-----getMeasuredHeight: " + getMeasuredHeight());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The top margin is the measured height minus 20dp: a 300px view at density 3
                // gives 300 - 60 = 240px.
                layoutParams.setMargins(0, getMeasuredHeight() - DensityUtil.dip2px(20.0F), 0, 0);

                addView(textView, layoutParams);
                textView.setGravity(Gravity.CENTER);
            }
        });
    }
}

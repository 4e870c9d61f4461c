/*
 * Shows a centred outline with a shake icon and rocks the icon with a rotation animator, rerunning
 * it after a pause while animation is on. The animating flag links the parts: startAnimation sets
 * it, the end listener reads it to post restartTask, and stopAnimation, release and detaching
 * clear it. The animator is built only once the view has a size, so onSizeChanged creates it and
 * starts it if animation was already requested.
 */
package cj.mobile.blk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cj.ad.ly.R;

/**
 * 摇一摇手势提示控件
 * 使用 ObjectAnimator 旋转图标实现左右摇晃效果
 * 摇晃左右摆动18°，每轮1.2秒，两轮之间间隔300毫秒
 * 
 * 特性：
 * - 支持播放完成回调
 * - 尺寸变化时重新创建动画
 */
public class ShakeView extends SwipeHintView {
    public ImageView icon;
    public ObjectAnimator rotationAnimator;
    public Runnable completionListener;
    public int completedCycles = 0;
    public boolean animating;
    
    /**
     * Runs 300 ms after a cycle ends and rechecks the flag, animator and attachment because stop,
     * release or detach may have come during the delay; if detached it does not start, and the
     * chain waits for onSizeChanged.
     */
    public final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!animating) return;
                if (rotationAnimator == null) return;
                if (isAttachedToWindow()) {
                    rotationAnimator.start();
                }
            } catch (Throwable e) {
                Logger2.log(e);
            }
        }
    };
    
    // 构造函数
    public ShakeView(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * 初始化视图组件
     */
    public final void initViews() {
        // 创建并添加圆形轮廓
        CircleOutlineView circle = new CircleOutlineView(this.getContext());
        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT.
        circleParams.addRule(13);
        this.addView(circle, circleParams);
        
        // 创建摇一摇图标
        int iconSize = DensityUtil.dp2px(45.0f);
        this.icon = new ImageView(this.getContext());
        Drawable iconDrawable = this.getResources().getDrawable(R.drawable.cj_shake_new);
        this.icon.setImageDrawable(iconDrawable);
        this.icon.setScaleType(ImageView.ScaleType.FIT_XY);  // 拉伸填满图标区域

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(13);
        this.addView(this.icon, iconParams);
        
        this.getViewTreeObserver().addOnGlobalLayoutListener(
            new ShakeLayoutListener(this)
        );
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ShakeLayoutListener(this)
            );
            // Rebuilds the animator for the new size; this is also how a startAnimation made
            // before layout takes effect.
            createAnimator();
            if (animating && rotationAnimator != null) {
                rotationAnimator.cancel();
                rotationAnimator.start();
            }
        } catch (Throwable e) {
            Logger2.log(e);
        }
    }

    @Override
    public void release() {
        try {
            animating = false;
            removeCallbacks(restartTask);
            if (rotationAnimator != null) {
                rotationAnimator.removeAllListeners();
                rotationAnimator.cancel();
                rotationAnimator = null;
            }
        } catch (Throwable e) {
            Logger2.log(e);
        }
    }

    @Override
    public void stopAnimation() {
        // Cleared before cancel because cancelling a running animator still delivers
        // onAnimationEnd, which would otherwise post restartTask again.
        animating = false;
        removeCallbacks(restartTask);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    public void startAnimation() {
        try {
            // Before layout the size is 0 and nothing is built, yet animating still becomes true;
            // the !animating check keeps repeat calls from restarting a running cycle.
            if (rotationAnimator == null && icon != null && getWidth() > 0 && getHeight() > 0) {
                createAnimator();
            }
            if (rotationAnimator != null && !animating) {
                rotationAnimator.start();
            }
            animating = true;
        } catch (Throwable e) {
            Logger2.log(e);
        }
    }
    
    /**
     * 创建摇晃旋转动画
     * rotation 值在 -18° 到 18° 之间摆动
     */
    public final void createAnimator() {
        if (icon == null) return;
        // 重置状态
        removeCallbacks(restartTask);
        if (rotationAnimator != null) {
            // Listeners go first so the old animator's end callback neither counts a cycle nor
            // schedules a restart.
            rotationAnimator.removeAllListeners();
            rotationAnimator.cancel();
        }
        // 创建摇晃动画：0 -> 18 -> 0 -> -18 -> 0 -> 18 -> 0 -> -18 -> 0 -> 18 -> 0 (左右摇晃18度)
        rotationAnimator = ObjectAnimator.ofFloat(icon, "rotation", new float[]{0.0F, 18.0F, 0.0F, -18.0F, 0.0F, 18.0F, 0.0F, -18.0F, 0.0F, 18.0F, 0.0F});
        rotationAnimator.setInterpolator(new LinearInterpolator());  // 摇晃使用线性插值
        // 注册动画结束监听器
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Ignores ends from an animator that has since been replaced.
                if (animator != rotationAnimator) return;
                completedCycles++;
                if (completionListener != null) {
                    completionListener.run();
                }
                if (animating) {
                    removeCallbacks(restartTask);
                    postDelayed(restartTask, 300L);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // 设置动画持续1.2秒
        rotationAnimator.setDuration(1200L);
    }
    
    @Override
    public void onDetachedFromWindow() {
        // Cleared before release so no callback reaches a detached owner.
        completionListener = null;
        release();
        super.onDetachedFromWindow();
    }

    /**
     * 设置播放完成回调
     * 
     * @param listener 当一轮播放完成时调用
     */
    public void setOnAnimationCompleteListener(Runnable listener) {
        this.completionListener = listener;
    }
}

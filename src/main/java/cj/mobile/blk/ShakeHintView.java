/*
 * Builds a shake prompt: a 90dp ring holding a phone icon, with a rounded hint label centred below
 * it. Gyroscope progress from SensorHelper is forwarded to callback, but the sensor is registered
 * only when enabled is true and the window gains focus, and unregistered on focus loss or detach.
 * enabled starts false and is a public field, so it has to be set true before focus arrives for
 * the sensor to run. startRotation spins the icon until the view is detached.
 */
package cj.mobile.blk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cj.ad.ly.R;

public class ShakeHintView extends RelativeLayout {
    public ProgressListener2 callback;
    public SensorHelper sensorHelper;
    public boolean enabled = false;

    public final TextView hintText;

    public final ImageView phoneImage;

    public ObjectAnimator animator;

    public ShakeHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Button ring
        RelativeLayout phoneContainer = new RelativeLayout(context);
        phoneContainer.setId(RelativeLayout.generateViewId());
        phoneContainer.setBackgroundResource(R.drawable.cj_icon_shake_bottom);
        RelativeLayout.LayoutParams phoneContainerParams = new RelativeLayout.LayoutParams(DensityUtil.dp(90), DensityUtil.dp(90));
        // -1 is RelativeLayout.TRUE, so the ring is centred horizontally; the same value serves
        // the other boolean rules below.
        phoneContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        addView(phoneContainer, phoneContainerParams);
        // Icon inside ring
        phoneImage = new ImageView(context);
        phoneImage.setImageResource(R.drawable.cj_icon_rotate_phone);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        phoneContainer.addView(phoneImage, params);
        // Hint text
        hintText = new TextView(context);
		
        hintText.setTextColor(getResources().getColor(R.color.cj_color_white));
        hintText.setTextSize(16);
        hintText.setGravity(Gravity.CENTER);
        
        hintText.setText("扭一扭打开广告");
		
        GradientDrawable r = new GradientDrawable();
        r.setShape(GradientDrawable.RECTANGLE);
        r.setCornerRadius(DensityUtil.dp(8));
        r.setColor(0x66000000);
        hintText.setBackground(r);
		
        hintText.setPadding(DensityUtil.dp(10), DensityUtil.dp(6), DensityUtil.dp(10), DensityUtil.dp(6));
        LayoutParams hintTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        hintTextParams.topMargin = DensityUtil.dp(10);
        // The label is placed below the ring by its id, which is why the ring gets a generated id.
        hintTextParams.addRule(RelativeLayout.BELOW, phoneContainer.getId());
        addView(hintText, hintTextParams);

        initSensor();
    }

    public final void initSensor() {
        sensorHelper = new SensorHelper(getContext());
        // The listener reads callback when each event arrives, so setCallback works before or
        // after construction, and events are dropped while callback is null.
        sensorHelper.callback = new ProgressListener2() {
            @Override
            public void onProgress(int progress, int offsetX, int offsetY, long duration) {
                if (callback != null) {
                    callback.onProgress(progress, offsetX, offsetY, duration);
                }
            }
        };
    }
	

    public final void startRotation() {
        // Calling again while the animation runs keeps the current one instead of stacking a
        // second animator.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // Each cycle turns the icon 180 degrees about Y and back over 1.5 s, repeating until
        // cancelled.
        animator = ObjectAnimator.ofFloat(phoneImage, RelativeLayout.ROTATION_Y, 0f, 180f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1500);
        animator.start();
    }


    public ProgressListener2 getCallback() {
        return callback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animation and unregisters the sensor so neither keeps running after
        // the view leaves the window; sensor errors are swallowed.
        if (animator != null) {
            animator.cancel();
        }
        if (sensorHelper != null) {
            try {
                if (sensorHelper.sensorManager != null) {
                    sensorHelper.sensorManager.unregisterListener(sensorHelper);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // While disabled, focus changes neither register nor unregister the sensor.
        if (!enabled) {
            return;
        }
        if (hasWindowFocus) {
            if (sensorHelper != null) {
                try {
                    if (sensorHelper.sensorManager != null) {
                        // Gyroscope updates arrive at game rate only while the window has focus.
                        sensorHelper.sensorManager.registerListener(sensorHelper,
                                sensorHelper.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                                SensorManager.SENSOR_DELAY_GAME);
                    }
                } catch (Throwable ignored) {
                }
            }
        } else {
            if (sensorHelper != null) {
                try {
                    if (sensorHelper.sensorManager != null) {
                        sensorHelper.sensorManager.unregisterListener(sensorHelper);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * The parameter is not used; the hint text is reset to its fixed value.
     */
    public void setData(boolean disabled) {

         hintText.setText("扭一扭打开广告");
		
    }

    public void setTextColor(int color) {
        hintText.setTextColor(color);
    }

    public void setCallback(ProgressListener2 callback) {
        this.callback = callback;
    }

    // A negative value falls back to a 10 s cooldown
    public void setCooldownMs(long ms) {
        // Has effect only when sensorHelper exists, which the constructor always creates through
        // initSensor.
        if (sensorHelper != null) {
            sensorHelper.cooldownMs = (ms < 0) ? 10_000L : ms;
        }
    }
}

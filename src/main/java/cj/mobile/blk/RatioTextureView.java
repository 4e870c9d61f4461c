/*
 * Measures a TextureView from the ad's own size: when targetWidth, adWidth and adHeight are all
 * positive it takes targetWidth wide with a proportional height, or the whole screen for the
 * full-screen case; otherwise it measures as a normal TextureView.
 */
package cj.mobile.blk;

import android.content.Context;
import android.view.TextureView;

/**
 * 横向为主的比例调整的TextureView，比如广告的大小为320*100，就设定targetWidth为320，会自动按比例调整高度为100
 */

public class RatioTextureView extends TextureView {

    public int targetWidth = 0;
    public int adHeight = 0;
    public int adWidth = 0;

    public AdUnit adUnit;

    public RatioTextureView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adHeight > 0 && adWidth > 0 && targetWidth > 0) {
            final int measuredWidth;
            final int measuredHeight;

            // Full-screen units with a ratio between 1 and 2 fill the whole screen
            boolean isFullFiller = adUnit != null
                            && adUnit.isFullScreenVideo()
                            && adWidth > adHeight
                            && adHeight > 0
                            && adWidth / adHeight == 1;
            if (isFullFiller) {
                int screenW = DensityUtil.getScreenWidth();
                int screenH = DensityUtil.getScreenHeight();
                measuredWidth = screenW;
                measuredHeight = screenH;
            } else {
                // Integer division truncates the height: 320x100 with targetWidth 300 gives
                // 30000/320 = 93.
                measuredWidth = targetWidth;
                // Height is adHeight*targetWidth/adWidth, e.g. 320x100 with targetWidth 320 gives
                // 100.
                measuredHeight = adHeight * targetWidth / adWidth;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Zero or negative widths are ignored, so the last positive value is kept.
     */
    public void setTargetWidth(int value) {
        if (value > 0) {
            targetWidth = value;
        }
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void setRotation(float rotation) {
        // Re-layout is requested only when the rotation actually changes, skipping a layout pass
        // for repeated equal values.
        if (rotation != getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}

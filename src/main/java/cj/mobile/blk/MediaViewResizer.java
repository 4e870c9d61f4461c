package cj.mobile.blk;

import android.view.ViewGroup;

/**
 * MediaViewResizer.java
 * Description: 按比例设置媒体容器的宽高，未给出比例时按 16:9 计算。
 */
public class MediaViewResizer implements Runnable {

    public final ViewGroup container;
    public final int ratioWidth;
    public final int ratioHeight;

    public final int maxWidth;

    public MediaViewResizer(ViewGroup container, int ratioWidth, int ratioHeight, int maxWidth) {
        this.container = container;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.maxWidth = maxWidth;
    }

    @Override
    public void run() {
        if (null == container) {
            return;
        }

        try {
            int width;
            int height;

            // The default is 16:9, so height = width * 9 / 16 with integer truncation; a measured
            // width of 1080 gives 607. Before layout the measured width can be 0, which gives 0.
            int defaultHeight = (container.getMeasuredWidth() * 9) / 16;

            // Both ratio parts must be non-zero, because ratioHeight is used as a divisor here and
            // ratioWidth below.
            if (ratioWidth != 0 && ratioHeight != 0) {
                defaultHeight = (container.getMeasuredWidth() * ratioWidth) / ratioHeight;
            }
            height = defaultHeight;
            // The cap applies only when maxWidth is positive; 0 or a negative value means no
            // limit.
            if (maxWidth > 0 && height > maxWidth) {
                height = maxWidth;
            }

            width = (int) (height * 16 / 9);

            if (ratioWidth != 0 && ratioHeight != 0) {
                width = ratioHeight * height / ratioWidth;
            }

            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
        } catch (Exception ex) {
            Logger2.log("-------bindMediaView:Exception  " + ex.getMessage());
        }
    }

}

/*
 * Shows a finished image request's result in an ImageView, using a placeholder resource whenever
 * no bitmap arrives.
 */
package cj.mobile;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageViewBitmapCallback implements ResultCallback {

    public final ImageView imageView;
    public final int placeholderRes;

    public ImageViewBitmapCallback(ImageView imageView, int placeholderRes) {
        this.imageView = imageView;
        this.placeholderRes = placeholderRes;
    }

    @Override
    public final void onResult(Object result) {
        if (result instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) result);
        } else {
            // Any non-Bitmap result, null included, lands here.
            imageView.setImageResource(placeholderRes);
        }
    }
}

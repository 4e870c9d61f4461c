/*
 * Puts the SDK-configured ad logo into views. A configured bitmap that is not recycled wins over a
 * resource id. With neither, applyLogo leaves the view untouched and getLogoDrawable returns null.
 * Every failure is logged and swallowed, so callers never get an exception while fetching the
 * logo.
 */
package cj.mobile.blk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cj.mobile.blk.api.CJADSdkConfig;

public final class AdLogoUtil {
    public static void applyLogo(ImageView logo) {
        try {
            CJADSdkConfig cfg = CJADSdk.getInstance().getSdkConfig();
            // A recycled bitmap cannot be drawn, so it falls through to the resource id instead.
            if (cfg != null && cfg.adLogoBitmap != null && !cfg.adLogoBitmap.isRecycled()) {
                logo.setImageBitmap(cfg.adLogoBitmap);
                resizeLogoView(logo);
                return;
            }
            // A resource id of 0 means none is configured, and a null context also leaves the view
            // unchanged.
            if (cfg != null && cfg.adLogoResId != 0) {
                Context context = CJADSdk.getInstance().getContext();
                if (context != null) {
                    logo.setImageDrawable(context.getDrawable(cfg.adLogoResId));
                    resizeLogoView(logo);
                }
            }
        } catch (Throwable t) {
            Logger2.logThrowable(t);
        }
    }

    public static Drawable getLogoDrawable(Context context) {
        try {
            CJADSdkConfig cfg = CJADSdk.getInstance().getSdkConfig();
            if (cfg == null) return null;
            // The separate try blocks let an error reading the bitmap still fall back to the
            // resource id.
            try {
                Bitmap bmp = cfg.adLogoBitmap;
                if (bmp != null && !bmp.isRecycled()) {
                    return new BitmapDrawable(context.getResources(), bmp);
                }
            } catch (Throwable t) {
                Logger2.logThrowable(t);
            }
            try {
                int resId = cfg.adLogoResId;
                if (resId != 0) {
                    return context.getDrawable(resId);
                }
            } catch (Throwable t) {
                Logger2.logThrowable(t);
            }
        } catch (Throwable t) {
            Logger2.logThrowable(t);
        }
        return null;
    }

    /**
     * Forces a 50x20 dp size converted to pixels. A view that has no layout params yet keeps its
     * size.
     */
    public static void resizeLogoView(View logo) {
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        if (params != null) {
            params.width = DensityUtil.dpToPx(50.0F);
            params.height = DensityUtil.dpToPx(20.0F);
            logo.setLayoutParams(params);
        }
    }
}

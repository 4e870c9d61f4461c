/*
 * Builds a filled rectangle drawable with a semi-transparent dark grey fill and strongly rounded
 * corners.
 */
package cj.mobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class SolidBackground implements BackgroundFactory {
    @Override
    public final GradientDrawable createDrawable(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The 100 dp radius is scaled by display density, so at density 3.0 it is 300 px. A radius
        // this large turns small views into pill or circle shapes.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, dm));
        // ARGB value: alpha 0x99 is 153 of 255, about 60% opaque.
        drawable.setColor(0x99333333);
        return drawable;
    }
}

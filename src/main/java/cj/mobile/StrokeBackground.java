/*
 * Builds a rounded drawable with a translucent grey fill and a thin translucent white outline.
 */
package cj.mobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class StrokeBackground implements BackgroundFactory {
    @Override
    public final GradientDrawable createDrawable(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        GradientDrawable drawable = new GradientDrawable();
        // The shape stays at the GradientDrawable default of a rectangle, and the 100 dp radius is
        // scaled by display density.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, dm));
        drawable.setColor(0x70424242);
        // The 2 dp stroke width is truncated to whole pixels; at density 2.75 it is 5.5 and
        // becomes 5 px. Alpha 0x70 makes both stroke and fill about 44% opaque.
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm), 0x70FFFFFF);
        return drawable;
    }
}

/*
 * Mutable pair of an enabled flag and FrameLayout layout parameters, with no behaviour of its own.
 */
package cj.mobile;

import android.widget.FrameLayout;

public final class LayoutHolder {
    public boolean enabled;
    public FrameLayout.LayoutParams layoutParams;
}

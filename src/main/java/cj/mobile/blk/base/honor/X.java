/*
 * Exposes one native call, and enabled copies LibraryState.loaded once, when the class
 * initializes.
 */
package cj.mobile.blk.base.honor;

import android.app.Activity;

import cj.mobile.blk.LibraryState;

public class X {
    public static final boolean enabled = LibraryState.loaded;

    public static native String x(Activity activity, String str);
}

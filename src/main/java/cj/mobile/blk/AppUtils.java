/*
 * Caches the app's package name in a static field after the first lookup.
 */
package cj.mobile.blk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * app
 *
 */
public class AppUtils {

    public static String packageName;

    public static PackageInfo packageInfo;

    public static String appName;

    public static String appVersion;

    public static String getPackageName(Context context) {
        if (context == null) {
            return null;
        }

        // A null context returns null even after the name is cached. An empty cached name is
        // looked up again.
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        packageName = context.getPackageName();

        return packageName;
    }
}

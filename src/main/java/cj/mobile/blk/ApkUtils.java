/*
 * Reports whether a package is installed by asking the PackageManager for its PackageInfo and
 * treating any non-null result as installed. Any exception during the lookup is logged as a
 * warning and counts as not installed.
 */
package cj.mobile.blk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * @Description: Apk 相关工具类
 */
public class ApkUtils {

    private static final String TAG = "ApkUtil";

    /**
     * 判断应用是否已安装
     *
     * @param context     Context
     * @param packageName 应用包名
     * @return true为安装, false为没有安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // An empty package name or a null context returns false before any system call is made.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        String msg = "getPackageInfo Exception";
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            msg = "getPackageInfo NameNotFoundException";
            Log.w(TAG, msg);
        } catch (Exception ignore) {
            Log.w(TAG, msg);
        }
        // packageInfo stays null if the manager is null or the lookup throws, so each of those
        // paths returns false.
        return packageInfo != null;
    }
}

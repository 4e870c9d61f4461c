/*
 * Wraps two native calls, and each one runs only when LibraryState.loaded is set. One reports
 * whether a system service is available. The other passes a URL and package name to a native
 * deeplink call and returns its int status. Both catch any Throwable from the native side and fall
 * back to false or -7, so callers never receive an exception.
 */
package cj.mobile.blk.base.honor;

import android.content.Context;

import cj.mobile.blk.LibraryState;
import cj.mobile.blk.Logger2;

public class HRC {
    public static boolean isHonorSystemServiceAvailable(Context context) {
        if (!LibraryState.loaded) {
            return false;
        }
        try {
            boolean nativeIsHonorSystemServiceAvailable = nativeIsHonorSystemServiceAvailable(context);
            Logger2.debug("HRC system service available=" + nativeIsHonorSystemServiceAvailable);
            return nativeIsHonorSystemServiceAvailable;
        } catch (Throwable t) {
            Logger2.debug("HRC Check system service error: " + t.getMessage());
            return false;
        }
    }

    public static int callRemoteDeeplink(Context context, String url, String pkg) {
        Logger2.debug("HRC callRemoteDeeplink: url=" + url + ", pkg=" + pkg);
        if (!LibraryState.loaded) {
            // The same -7 comes back when the library is not loaded and when the native call
            // throws, so callers cannot tell these cases apart.
            return -7;
        }
        try {
            return nativeCallRemoteDeeplink(context, url, pkg);
        } catch (Throwable t) {
            Logger2.debug("HRC callRemoteDeeplink exception" + t);
            return -7;
        }
    }

    private static native boolean nativeIsHonorSystemServiceAvailable(Context context);

    private static native int nativeCallRemoteDeeplink(Context context, String url, String pkg);
}

/*
 * Starts one background HandlerThread when the class is first loaded and exposes its Looper for
 * posting work off the main thread.
 */
package cj.mobile.blk;

import android.os.HandlerThread;
import android.os.Looper;

public final class LooperHolder {

    public static final Looper looper;

    static {
        HandlerThread looperThread = new HandlerThread("ThreadLooperProvider");
        looperThread.start();
        looper = looperThread.getLooper();
    }
}

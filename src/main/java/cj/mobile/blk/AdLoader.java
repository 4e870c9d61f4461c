/*
 * Declares an empty Listener interface next to a loader built from a request queue and a listener.
 */
package cj.mobile.blk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AdLoader {

    public interface Listener {
    }

    public AdLoader(RequestQueue queue, Listener listener) {
        new HashMap<>();
        new HashMap<>();

        new Handler(Looper.getMainLooper());
    }
}

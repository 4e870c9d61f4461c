/*
 * Handler bound to a given looper, holding a delay (default 100) and an enabled flag (default
 * true).
 */
package cj.mobile.blk;

import android.os.Handler;
import android.os.Looper;

public class DelayHandler extends Handler {

    public DelayHandler(Looper mainLooper) {
        super(mainLooper);
    }

    public long delayMillis = 100;
    public boolean enabled = true;
}

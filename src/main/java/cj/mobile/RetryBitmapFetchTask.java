/*
 * Fetches a bitmap synchronously in up to two non-lazy attempts of 3000 ms each, then posts the
 * first bitmap, or null, to the callback on the main thread.
 */
package cj.mobile;

import android.graphics.Bitmap;

import cj.mobile.adsdk.lib.doodle.Doodle;

public final class RetryBitmapFetchTask implements Runnable {

    public final BitmapCallback callback;
    public final String url;
    public final int timeoutMillis;
    public final int retryCount;

    public RetryBitmapFetchTask(BitmapCallback callback, String url) {
        this.retryCount = 2;
        this.url = url;
        this.timeoutMillis = 3000;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap result = null;
        // The loop stops at the first non-null bitmap, so success on try one skips try two, and
        // two failures leave result null.
        for (int i = 0; i < retryCount; i++) {
            DoodleRequest req = Doodle.load(url);
            req.lazy = false;
            result = req.getBitmap(timeoutMillis);
            if (result != null)
                break;
        }
        final Bitmap finalResult = result;
        DoodleImageLoader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBitmapLoaded(finalResult);
                }
            }
        });
    }
}

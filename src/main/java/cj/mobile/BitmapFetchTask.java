/*
 * Fetches one bitmap synchronously with a non-lazy Doodle request and a 3000 ms limit, then passes
 * the result, possibly null, to the callback on the main thread.
 */
package cj.mobile;

import android.graphics.Bitmap;

import cj.mobile.adsdk.lib.doodle.Doodle;

public final class BitmapFetchTask implements Runnable {

    public final String url;
    public final BitmapCallback callback;

    public BitmapFetchTask(String url, BitmapCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DoodleRequest req = Doodle.load(url);
        req.lazy = false;
        final Bitmap bmp = req.getBitmap(3000L);
        DoodleImageLoader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback drops the result without any notice.
                if (callback != null) {
                    callback.onBitmapLoaded(bmp);
                }
            }
        });
    }
}

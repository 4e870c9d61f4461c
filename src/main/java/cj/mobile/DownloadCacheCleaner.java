/*
 * Runnable that deletes every stored download task whose URL key matches the given URL and that
 * has not completed, so finished downloads keep their database records.
 */
package cj.mobile;

import android.content.Context;
import android.text.TextUtils;

import cj.mobile.adsdk.lib.utils.KeyUtil;

public final class DownloadCacheCleaner implements Runnable {
    public final Context context;
    public final String url;

    public DownloadCacheCleaner(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        final Context context = this.context.getApplicationContext();
        String key = KeyUtil.toKey(url);

        if (context != null && !TextUtils.isEmpty(key)) {
            DownloadDatabase _database = DownloadDatabase.getInstance(context);
            for (DownloadTask info : _database.getTasksByUrlKey(key)) {
                // Only unfinished rows are removed, so after a failed start a completed earlier
                // download of the same URL is still found by later lookups.
                if (!info.completed) {
                    _database.delete(info.id);
                }
            }
        }
    }
}

/*
 * Passes download-service events to the ad SDK's app-download listeners. Each event posts a
 * main-thread task that finds the listeners registered for the result's URL, forwards the event
 * and logs it. On completion the class also looks up the stored download task, first by the key
 * given at construction and otherwise by the result URL's key. It then hands that task's id and
 * the downloaded file path to DownloadListenerRegistry.handleCompleted on the calling thread.
 */
package cj.mobile;

import android.content.Context;
import android.text.TextUtils;

import cj.mobile.adsdk.lib.interf.PtgAppDownloadListener;
import cj.mobile.adsdk.lib.utils.KeyUtil;
import cj.mobile.adsdk.lib.utils.Logger;
import cj.mobile.adsdk.lib.utils.ThreadUtil;
import cj.mobile.fw.download.DownloadResult;

public final class ServiceDownloadCallback implements DownloadCallback {
    public final AdData request;
    public final Context context;
    /**
     * DownloadStartTask passes the saved task's id here, or null; it is the first key tried on
     * completion.
     */
    public final String url;

    public ServiceDownloadCallback(Context context, AdData request, String url) {
        this.request = request;
        this.context = context;
        this.url = url;
    }

    @Override
    public void onDownloadCompleted(final DownloadResult result) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PtgAppDownloadListener downloadListener : DownloadListenerRegistry.getListeners(result.url))
                    downloadListener.onDownloadFinished(result.name);
                Logger.d("DownloadManager completed [" + result.name + "]");
            }
        });

        // Completion is recorded whenever both the request and the result are present.
        if (request != null && result != null) {
            // The given key is kept only when it finds a task that is still active. Otherwise the
            // task matching the result URL's key is used, and firstKey becomes its id, or null if
            // none is found.
            String firstKey = url;
            DownloadTask savedTask = DownloadDatabase.getInstance(context).getTask(firstKey);
            if (savedTask == null || !savedTask.active) {
                savedTask = DownloadTaskHelper.getTaskByUrlKey(context, KeyUtil.toKey(result.url));
                firstKey = savedTask == null ? null : savedTask.id;
            }

            // This runs on the calling thread, not the main thread, and can receive a null key
            // when neither lookup finds a task.
            DownloadListenerRegistry.handleCompleted(context, firstKey, result.filePath);
        }
    }

    @Override
    public void onDownloadFailed(final DownloadResult result, Throwable e) {
        // A missing exception or an empty message falls back to "download failed".
        final String message = e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "download failed";

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PtgAppDownloadListener l : DownloadListenerRegistry.getListeners(result.url))
                    l.onDownloadFailed(message);
                Logger.d("DownloadManager error [" + result.name + "]");
            }
        });
    }

    @Override
    public void onDownloadPaused(final DownloadResult result, int status) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PtgAppDownloadListener l : DownloadListenerRegistry.getListeners(result.url))
                    l.onDownloadPaused(result.totalBytes, result.currentBytes, result.name);
                Logger.d("DownloadManager pause [" + result.name + "]");
            }
        });
    }

    @Override
    public void onDownloadIdle(final DownloadResult r) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PtgAppDownloadListener l : DownloadListenerRegistry.getListeners(r.url))
                    l.onIdle();
                Logger.d("DownloadManager waiting [" + r.name + "]");
            }
        });
    }

    @Override
    public void onDownloadActive(final DownloadResult result, int status) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PtgAppDownloadListener l : DownloadListenerRegistry.getListeners(result.url))
                    l.onDownloadActive(result.totalBytes, result.currentBytes, result.name);
                Logger.d("DownloadManager downloading [" + result.name + "]");
            }
        });
    }

    @Override
    public void onDownloadStarted(final DownloadResult result) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The start is reported through onDownloadActive, the same listener method used
                // for progress updates.
                for (PtgAppDownloadListener l : DownloadListenerRegistry.getListeners(result.url))
                    l.onDownloadActive(result.totalBytes, result.currentBytes, result.name);
                Logger.d("DownloadManager start [" + result.name + "]");
            }
        });
    }

    @Override
    public void onDownloadStopped(final DownloadResult result) {
        // The stopped event is handed to StoppedNotifier on the main thread instead of looping
        // over listeners here.
        ThreadUtil.runOnMainThread(new StoppedNotifier(result));
    }
}

/*
 * Starts a single APK download through the download service. run reads the saved task for the ad
 * on the calling thread, then posts work to the main thread. That work builds a RequestInfo with a
 * ServiceDownloadCallback, adds it to DownloadManager's shared pendingRequests map and flushes the
 * whole map. During the flush each request's callback is attached to a TaskEntry in taskEntries,
 * and the last recorded event is replayed to it. Requests with a messenger whose URL was not
 * already running are sent together in one intent, and the map is cleared afterwards.
 */
package cj.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cj.mobile.adsdk.lib.PtgAdSdk;
import cj.mobile.adsdk.lib.model.AppInfo;
import cj.mobile.adsdk.lib.utils.KeyUtil;
import cj.mobile.adsdk.lib.utils.Logger;
import cj.mobile.adsdk.lib.utils.ThreadUtil;
import cj.mobile.fw.download.DownloadResult;
import cj.mobile.fw.download.DownloadService;
import cj.mobile.fw.download.beans.RequestInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadStartTask implements Runnable {
    public final Context context;
    public final AdData request;
    public final String url;
    public final String fileName;
    public final String extension;

    public DownloadStartTask(Context context, AdData request, String url, String fileName) {
        this.context = context;
        this.request = request;
        this.url = url;
        this.fileName = fileName;
        // The extension is fixed to ".apk"; no constructor argument changes it.
        extension = ".apk";
    }

    @Override
    public void run() {
        DownloadTask taskInfo = DownloadTaskHelper.getTask(context, request);
        DownloadTask savedTask = taskInfo != null ? DownloadTaskHelper.getTaskById(context, taskInfo.id) : null;
        // The saved task's id, or null when no task is stored; the callback tries it first when
        // the download completes.
        final String key = savedTask != null ? savedTask.id : null;

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the SDK's global context when none was given.
                Context appContext = context != null ? context.getApplicationContext() : PtgAdSdk.getContext();
                String appName;
                if (request != null) {
                    AppInfo appInfo = request.appInfo;
                    // The app name is an empty string when the request has no usable name, but
                    // null when there is no request at all.
                    appName = appInfo != null && !TextUtils.isEmpty(appInfo.getName()) ? request.appInfo.getName() : "";
                } else {
                    appName = null;
                }
                DownloadManager manager = DownloadManager.instance;
                ServiceDownloadCallback callback = new ServiceDownloadCallback(appContext, request, key);
                RequestInfo requestInfo = new RequestInfo(fileName);
                requestInfo.status = 10;
                requestInfo.callback = callback;
                // The download URL is stored in name, while fileName goes to the constructor and
                // keys the pending map.
                requestInfo.name = url;
                requestInfo.extension = extension;
                // By the constructor's order, fileName becomes the info's url, the download URL
                // becomes its referer, and the userAgent is an empty string.
                requestInfo.taskInfo = new DownloadTaskInfo(fileName, null, "", url, extension, null);
                // A single request is skipped during the flush if its URL already has a running
                // entry.
                requestInfo.single = true;
                requestInfo.appName = appName;
                HashMap map = DownloadManager.pendingRequests;
                // Keyed by the file name's key, so a second start for the same file name before a
                // flush replaces the first request instead of adding another.
                map.put(KeyUtil.toKey(fileName), requestInfo);
                // hand every pending request to the download service
                synchronized (manager) {
                    if (!map.isEmpty()) {
                        Intent intent = new Intent(appContext, DownloadService.class);
                        ArrayList list = new ArrayList<>();
                        for (RequestInfo pending : (Collection<RequestInfo>) map.values()) {
                            boolean running;
                            if (pending != null) {
                                ConcurrentHashMap entries = DownloadManager.taskEntries;
                                DownloadManager.TaskEntry entry;
                                synchronized (entries) {
                                    entry = (DownloadManager.TaskEntry) entries.get(KeyUtil.toKey(pending.url));
                                }
                                // running is decided before this request registers anything, so an
                                // entry created further down for it does not count as running.
                                running = entry != null && entry.running;
                            } else {
                                running = false;
                            }
                            // A skipped request never gets its callback registered, and the clear
                            // at the end drops it, so it is not retried on a later flush.
                            if (pending.single && running) {
                                Logger.d("skip single download task");
                                continue;
                            }
                            DownloadCallback pendingCallback = pending.callback;
                            if (pendingCallback != null) {
                                String entryKey = KeyUtil.toKey(pending.url);
                                ConcurrentHashMap entries = DownloadManager.taskEntries;
                                Messenger messenger;
                                synchronized (entries) {
                                    DownloadManager.TaskEntry entry = (DownloadManager.TaskEntry) entries.get(entryKey);
                                    // A missing or stopped entry is replaced. Its old last event
                                    // is removed first, so the new callback is not told the
                                    // outcome of an earlier download of the same URL.
                                    if (entry == null || !entry.running) {
                                        DownloadManager.lastEvents.remove(entryKey);
                                        entry = new DownloadManager.TaskEntry(pending.url);
                                        entries.put(entryKey, entry);
                                    }
                                    synchronized (entry.callbacks) {
                                        entry.callbacks.add(pendingCallback);
                                    }
                                    // replay the last known state to the new callback
                                    DownloadManager.LastEvent lastEvent = (DownloadManager.LastEvent) DownloadManager.lastEvents.get(entryKey);
                                    if (lastEvent != null) {
                                        // The replay is posted to DownloadManager's handler rather
                                        // than called inline, so the callback runs after this
                                        // locked block has finished.
                                        DownloadManager.handler.post(new LastEventDispatcher(lastEvent, pendingCallback));
                                    }
                                    // The request takes its entry's messenger; a request without
                                    // one is registered for callbacks but not sent to the service.
                                    messenger = pending.messenger = entry.messenger;
                                }
                                if (messenger != null && !running) {
                                    list.add(pending);
                                }
                            }
                        }
                        if (!list.isEmpty()) {
                            // All eligible requests travel in one intent as a parcelable list.
                            intent.putParcelableArrayListExtra("service_intent_extra", list);
                            try {
                                appContext.startService(intent);
                            } catch (Exception e) {
                                // If the service cannot start, each batched request's entry is
                                // told it failed, with a zero-byte DownloadResult. A background
                                // DownloadCacheCleaner then removes the unfinished stored tasks
                                // for that URL.
                                for (RequestInfo failed : (ArrayList<RequestInfo>) list) {
                                    String failedUrl = failed.url;
                                    ConcurrentHashMap entries = DownloadManager.taskEntries;
                                    DownloadManager.TaskEntry entry;
                                    synchronized (entries) {
                                        entry = (DownloadManager.TaskEntry) entries.get(KeyUtil.toKey(failed.url));
                                    }
                                    if (entry != null) {
                                        entry.notifyFailed(new DownloadResult(failed.name, 0L, 0L, failed.url, null), e);
                                    }
                                    ThreadUtil.runInBackground(new DownloadCacheCleaner(appContext, failedUrl));
                                }
                            }
                        }
                        // The map is cleared even when nothing was sent, so each flush handles a
                        // request at most once.
                        DownloadManager.pendingRequests.clear();
                    }
                }
            }
        });
    }
}

/*
 * Resumes an ad's APK download in two steps. On the calling thread it finds the stored task for
 * the ad data and sets its status to 10. On the main thread it sends the download service a resume
 * intent carrying a DownloadTaskInfo built from the URL, file, ad id, file name and app name.
 */
package cj.mobile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cj.mobile.adsdk.lib.model.AppInfo;
import cj.mobile.adsdk.lib.utils.Logger;
import cj.mobile.adsdk.lib.utils.ThreadUtil;
import cj.mobile.fw.download.DownloadService;

import java.io.File;

public final class DownloadResumeTask implements Runnable {
    public final Context context;
    public final AdData request;
    public final String url;
    public final File file;
    public final String fileName;

    public DownloadResumeTask(Context context, AdData request, String url, File file, String fileName) {
        this.context = context;
        this.request = request;
        this.url = url;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        DownloadTask taskInfo = DownloadTaskHelper.getTask(context, request);
        // The task is read a second time by id, so the status is written only for a record that is
        // actually stored; a null first lookup skips both steps.
        DownloadTask savedTask = taskInfo == null ? null : DownloadTaskHelper.getTaskById(context, taskInfo.id);

        if (savedTask != null) DownloadTaskHelper.updateStatus(context, savedTask.id, 10, null);

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String id = String.valueOf(request.id);
                AppInfo info = request.appInfo;
                // The app name falls back to an empty string when the app info or its name is
                // missing.
                String appName = info != null && !TextUtils.isEmpty(info.getName()) ? request.appInfo.getName() : "";
                if (context != null && url != null) {
                    // ask the download service to resume this download
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.setAction(context.getPackageName() + ".ptg.action.download.resume");
                    // The arguments follow the constructor order (url, file, userAgent, referer,
                    // extension, appName), so the ad id fills the userAgent slot and the file name
                    // fills the referer slot.
                    intent.putExtra("download_extra", new DownloadTaskInfo(url, file, id, fileName, ".apk", appName));
                    // startService can throw, for example under Android background-start limits;
                    // the failure is only logged and the stored status stays at 10.
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        Logger.d("download control startService fail: " + e.getMessage());
                    }
                }
            }
        });
    }
}

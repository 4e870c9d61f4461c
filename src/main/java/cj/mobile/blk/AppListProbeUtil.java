/*
 * Checks, one package per tick on the main-thread handler, which whitelisted packages are
 * installed, and keeps the installed ones in a list that is persisted encrypted. startProbeSession
 * merges configured or local fallback package names into a queue, registers an activity lifecycle
 * listener and, if the app is in the foreground, starts scheduleProbe. Each posted task claims the
 * next queued name, checks it, updates the installed list and reschedules itself after the
 * configured interval. Going to the background pauses the chain, and a later activity resume
 * continues it. All this state is static and shared, and the session fields are changed inside
 * synchronized (lock) blocks.
 */
package cj.mobile.blk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cj.mobile.CJADSdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppListProbeUtil {

    /**
     * Guards probeIndex, pendingPackages, probedPackages, pendingRunnable, sessionActive and
     * paused; finishProbe, pauseProbe and takePendingRunnable are only called here while it is
     * held.
     */
    public static final Object lock = new Object();

    /**
     * 已安装的应用包名集合
     */
    public static final CopyOnWriteArrayList<String> installedPackages = new CopyOnWriteArrayList<>();

    /**
     * 已经探测过的包名（已安装或未安装）
     */
    public static final Set<String> probedPackages = new HashSet<>();

    /**
     * 待探测的包名队列
     */
    public static final ArrayList<String> pendingPackages = new ArrayList<>();

    /**
     * 是否已从缓存中加载已安装包名列表
     */
    public static final AtomicBoolean cacheLoaded = new AtomicBoolean(false);

    /**
     * Position of the next name to probe in pendingPackages. It is never reset, so entries before
     * it stay processed across sessions.
     */
    public static int probeIndex = 0;

    /**
     * The single probe task currently posted to the handler; replacing or finishing takes it out
     * so it can be removed from the handler.
     */
    public static Runnable pendingRunnable;

    /**
     * Filled lazily by getHandler; volatile so the double-checked read sees a fully published
     * value.
     */
    public static volatile Handler sharedHandler;

    public static ProbeActivityListener listener;

    /**
     * Activity生命周期监听器是否已注册
     */
    public static volatile boolean listenerRegistered = false;

    /**
     * True from a successful startProbeSession until finishProbe; while false, scheduled tasks
     * return without probing.
     */
    public static boolean sessionActive = false;

    /**
     * Set when the app leaves the foreground mid-session; scheduleProbe does nothing until
     * resumeProbing clears it.
     */
    public static boolean paused = false;

    /**
     * 准备探测流程，注册Activity生命周期监听器，当应用从后台切换到前台时，继续探测
     */
    public static void startProbeSession() {
        // The cache is loaded first so that probe results update the persisted list instead of
        // replacing it with a partial one.
        try {
            if (!cacheLoaded.get()) {
                loadInstalledCache();
            }
        } catch (Throwable throwable) {
            Logger2.error(throwable);
        }
        // 从 AppConfig 读取白名单列表，为空时使用本地备用包名
        AppConfig appConfig = AppConfig.getInstance();
        ArrayList<String> whitelist = new ArrayList<>();
        ArrayList<AppListItem> appItems = appConfig.appItems;
        if (appItems != null && !appItems.isEmpty()) {
            for (AppListItem item : appConfig.appItems) {
                if (!TextUtils.isEmpty(item.packageName)) {
                    whitelist.add(item.packageName);
                }
            }
        }
        if (whitelist.isEmpty()) {
            whitelist.addAll(AppConfig.localPackages);
            Logger2.debug("getAppList use local fallback packages, size = " + whitelist.size());
        }
        // Both the server list and the local fallback can be empty, in which case no listener is
        // registered and nothing is queued.
        if (whitelist.isEmpty()) {
            Logger2.debug("AppListProbeUtil: whitelist is empty");
            return;
        }

        long intervalMs = getProbeIntervalMs();

        boolean shouldStartProbe = true;
        synchronized (lock) {
            // The listener is registered at most once per process, even when the session is
            // started repeatedly.
            if (!listenerRegistered) {
                if (listener == null) {
                    listener = new ProbeActivityListener();
                }
                ActivityMonitor.getInstance().addListener(listener);
                listenerRegistered = true;
            }

            // The queue only grows: names already probed or already queued are skipped. For
            // example, after [a, b] were probed (probeIndex 2), a new whitelist [a, b, c] appends
            // only c at index 2, and probing continues from it.
            for (String pkg : whitelist) {
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                pkg = pkg.trim();
                // 已探测过的直接跳过
                if (probedPackages.contains(pkg)) {
                    continue;
                }
                boolean pending = false;
                for (String existing : pendingPackages) {
                    if (TextUtils.equals(existing, pkg)) {
                        pending = true;
                        break;
                    }
                }
                if (!pending) {
                    pendingPackages.add(pkg);
                }
            }

            // If no name was added, the session is left as it was and no task is posted.
            if (pendingPackages.isEmpty() || probeIndex >= pendingPackages.size()) {
                Logger2.debug("AppListProbeUtil: no pending packages to probe");
                return;
            }

            sessionActive = true;
            Logger2.debug("AppListProbeUtil: probe session ready, pending = " + (pendingPackages.size() - probeIndex) + ", intervalMs = " + intervalMs);

            // In the background the session is marked paused, and onActivityResumed later calls
            // resumeProbing to post the first task.
            if (ActivityMonitor.getInstance().isForeground()) {
                paused = false;
            } else {
                paused = true;
                Logger2.debug("AppListProbeUtil: app in background, wait for foreground");
                shouldStartProbe = false;
            }
        }
        if (shouldStartProbe) {
            scheduleProbe(0L);
        }
    }

    /**
     * Reads the interval in seconds and returns milliseconds, for example "5" gives 5000. An
     * empty, zero, negative or unparsable value falls back to 2000.
     */
    public static long getProbeIntervalMs() {
        try {
            String intervalSec = AppConfig.getInstance().getConfigString("install_check_interval");

            Logger2.debug( " server install_check_interval (sec) = " + intervalSec);

            if (!TextUtils.isEmpty(intervalSec)) {
                long val = Long.parseLong(intervalSec.trim());
                if (val > 0) {
                    return val * 1000L;
                }
            }
        } catch (Throwable e) {
            Logger2.warn("AppListProbeUtil getProbeIntervalMs parse error: ", e);
        }
        return 2000L;
    }

    /**
     * 延迟调度下一次探测任务 在主线程中执行
     *
     * @param delayMs 延迟时间（毫秒），0 表示立即执行
     */
    public static void scheduleProbe(long delayMs) {
        // Only one probe task is kept posted at a time. The previous one is taken out under the
        // lock and removed from the handler after the lock is released.
        Runnable oldRunnable;
        Runnable probeTask;
        synchronized (lock) {
            if (paused || !sessionActive) {
                return;
            }
            // Leaving the foreground without a pause callback is caught here too, so no task is
            // posted while the app is in the background.
            if (!ActivityMonitor.getInstance().isForeground()) {
                pauseProbe();
                return;
            }
            if (probeIndex >= pendingPackages.size()) {
                finishProbe();
                return;
            }
            oldRunnable = takePendingRunnable();
            probeTask = new Runnable() {
                @Override
                public void run() {
                    String packageName = null;
                    Runnable pauseCancel = null;
                    Runnable finishCancel = null;
                    // State is checked again because the task runs after a delay, and a pause,
                    // finish or new schedule may have happened since it was posted.
                    synchronized (lock) {
                        if (paused || !sessionActive) {
                            return;
                        }
                        if (!ActivityMonitor.getInstance().isForeground()) {
                            pauseCancel = pauseProbe();
                        } else if (probeIndex >= pendingPackages.size()) {
                            finishCancel = finishProbe();
                        } else {
                            // The name is claimed and the index advanced under the lock before the
                            // slow check runs, so no other task can probe the same name.
                            packageName = pendingPackages.get(probeIndex);
                            probeIndex++;
                            probedPackages.add(packageName);
                        }
                    }
                    // Removing callbacks happens outside the lock; both values are null unless the
                    // state changed above.
                    cancelCallback(pauseCancel);
                    cancelCallback(finishCancel);
                    if (packageName == null) {
                        return;
                    }

                    try {
                        // The installed check and cache writes run without the lock;
                        // installedPackages is a copy-on-write list, so the lock is not needed for
                        // it.
                        boolean isInstalled = AppListUtil.isPackageInstalled(packageName);

                        if (isInstalled) {
                            // 已安装，更新已安装包名列表
                            Logger2.debug("AppListProbeUtil: installed pkg === " + packageName);
                            if (!TextUtils.isEmpty(packageName)) {
                                // The cache is rewritten only when the list actually changes,
                                // whether a package is added here or removed below.
                                if (!installedPackages.contains(packageName)) {
                                    installedPackages.add(packageName);
                                    saveInstalledCache();
                                }
                            }
                        } else {
                            // 未安装，从已安装包名列表中删除
                            Logger2.debug("AppListProbeUtil: not installed pkg = " + packageName);
                            if (!TextUtils.isEmpty(packageName)) {
                                if (installedPackages.remove(packageName)) {
                                    saveInstalledCache();
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        Logger2.error(throwable);
                    }
                    long intervalMs = getProbeIntervalMs();
                    Runnable finishCancel2 = null;
                    // After the check, the session may have been paused or finished on the main
                    // thread; only an active, unpaused session continues.
                    synchronized (lock) {
                        if (paused || !sessionActive) {
                            return;
                        }
                        if (probeIndex >= pendingPackages.size()) {
                            finishCancel2 = finishProbe();
                        }
                    }
                    cancelCallback(finishCancel2);
                    // Reschedules with the interval read just above. When the queue is exhausted,
                    // the session is finished instead and the chain stops.
                    if (finishCancel2 == null) {
                        scheduleProbe(intervalMs);
                    }
                }
            };
            pendingRunnable = probeTask;
        }
        cancelCallback(oldRunnable);

        Handler handler = getHandler();
        // A delay of zero or less posts the task to run right away; any other value posts it with
        // that delay.
        if (delayMs <= 0) {
            handler.post(probeTask);
        } else {
            handler.postDelayed(probeTask, delayMs);
        }
    }

    /**
     * 从 Handler 中移除指定的 Runnable
     *
     * @param runnable 要移除的 Runnable
     */
    public static void cancelCallback(Runnable runnable) {
        if (runnable != null) {
            getHandler().removeCallbacks(runnable);
        }
    }

    /**
     * Looks the main handler up once from ThreadManager and keeps it for later calls.
     */
    public static Handler getHandler() {
        if (sharedHandler == null) {
            synchronized (AppListProbeUtil.class) {
                if (sharedHandler == null) {
                    sharedHandler = ThreadManager.getInstance().mainHandler;
                }
            }
        }
        return sharedHandler;
    }

    /**
     * Clears the slot as it returns the task, so a posted task is handed out for removal only
     * once.
     */
    public static Runnable takePendingRunnable() {
        Runnable callback = pendingRunnable;
        pendingRunnable = null;
        return callback;
    }

    /**
     * 检查是否开启应用安装检查
     *
     * @return true 表示开启应用安装检查，false 表示不开启应用安装检查
     */
    public static boolean isInstallCheckEnabled() {
        try {
            String installCheckEnable = AppConfig.getInstance().getConfigString("install_check_enable");

            Logger2.debug( " server install_check_enable = " + installCheckEnable);

            if (!TextUtils.isEmpty(installCheckEnable)) {
                int val = Integer.parseInt(installCheckEnable.trim());
                return val == 1;
            }
        } catch (Throwable e) {
            Logger2.warn("AppListProbeUtil isInstallCheckEnabled parse error: ", e);
        }
        return true;
    }

    /**
     * 从缓存中加载已安装包名列表
     */
    public static void loadInstalledCache() {
        // getAndSet makes this run at most once per process, even if reading or parsing below
        // fails.
        if (cacheLoaded.getAndSet(true)) {
            return;
        }
        try {
            String key = "metadata_list";
            String data = SharedPrefsUtil.getString2(key);
            // The stored string is passed through CipherUtil.crypt with the app secret and split
            // on the same separator that saveInstalledCache joins with.
            String decodedData = CipherUtil.crypt(data, CJADSdk.getInstance().getAppSecret(), false);

            String[] split = null;
            if (!TextUtils.isEmpty(decodedData)) {
                split = decodedData.split("-----");
            }

            if (split == null) {
                return;
            }

            ArrayList<String> list = new ArrayList<>();
            for (String item : split) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item.trim());
                }
            }
            // An empty result keeps whatever is already in installedPackages rather than clearing
            // it.
            if (!list.isEmpty()) {
                installedPackages.clear();
                installedPackages.addAll(list);
                Logger2.debug("AppListProbeUtil: loaded from sp = " + list);
            }
        } catch (Throwable throwable) {
            Logger2.error(throwable);
        }
    }

    /**
     * 将已安装包名列表加密后写入缓存
     */
    public static void saveInstalledCache() {
        try {
            // A snapshot copy is joined and stored, so later changes to installedPackages do not
            // affect the value being written.
            ArrayList<String> list = new ArrayList<>(installedPackages);
            Logger2.debug("AppListProbeUtil: sp cache put = " + list);
            SharedPrefsUtil.putString2("metadata_list", CipherUtil.encrypt(TextUtils.join("-----", list), CJADSdk.getInstance().getAppSecret()));
        } catch (Throwable throwable) {
            Logger2.error(throwable);
        }
    }

    public static final class ProbeActivityListener implements ActivityMonitor.ActivityLifecycleListener {

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming is posted to the shared handler rather than run inside the lifecycle
            // callback, so it runs on the same handler as the probe tasks.
            Runnable resumeTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        resumeProbing();
                    } catch (Throwable throwable) {
                        Logger2.error(throwable);
                    }
                }
            };
            try {
                getHandler().post(resumeTask);
            } catch (Throwable throwable) {
                Logger2.error(throwable);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only a pause that leaves the app out of the foreground schedules a pause, so
            // switching between activities does not stop probing.
            if (!ActivityMonitor.getInstance().isForeground()) {
                Runnable pauseTask = new PauseProbeTask();
                try {
                    getHandler().post(pauseTask);
                } catch (Throwable throwable) {
                    Logger2.error(throwable);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Ends the session without resetting probeIndex or the queue, and returns the posted task so
     * the caller can remove it after releasing the lock.
     */
    public static Runnable finishProbe() {
        Runnable callback = takePendingRunnable();
        sessionActive = false;
        paused = false;
        Logger2.debug("AppListProbeUtil: probe finished, installed = " + installedPackages);
        return callback;
    }


    /**
     * Does nothing and returns null if the session is inactive or already paused, so repeated
     * background signals are harmless.
     */
    public static Runnable pauseProbe() {
        if (!sessionActive || paused) {
            return null;
        }
        paused = true;
        Runnable callback = takePendingRunnable();
        Logger2.debug("AppListProbeUtil: paused at index " + probeIndex);
        return callback;
    }

    /**
     * Runs only for an active, paused session while in the foreground. If the queue was used up,
     * it finishes; otherwise it unpauses and posts a task immediately.
     */
    public static void resumeProbing() {
        Runnable finishCancel = null;
        synchronized (lock) {
            if (!sessionActive || !paused) {
                return;
            }
            if (!ActivityMonitor.getInstance().isForeground()) {
                // 立即返回后台时被暂停，resume 不能启动探测
                return;
            }
            if (probeIndex >= pendingPackages.size()) {
                finishCancel = finishProbe();
            } else {
                paused = false;
                Logger2.debug("AppListProbeUtil: resumed at index " + probeIndex);
            }
        }
        cancelCallback(finishCancel);
        if (finishCancel == null) {
            scheduleProbe(0L);
        }
    }
}

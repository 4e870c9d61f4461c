/*
 * Manages the download-complete receiver held by DownloadService through a shared reference count
 * under DownloadService.lock, together with a 120 s fallback timer on the main thread.
 * startMonitor adds a reference, registers the receiver once, and arms the timer.
 * checkPendingInstall hands a package to the PendingInstallChecker singleton and rearms the timer.
 * stopMonitor and stopIfIdle cancel the timer once no install is pending and the service is idle.
 * If the timer fires, release runs an install check, forces the count to zero and unregisters the
 * receiver.
 */
package cj.mobile.blk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 安装监听器（自动释放兜底）
 *
 * 兜底机制：
 *   - startMonitor() 启动时设一个 120 秒的定时器
 *   - 定时器到期未被取消时，自动释放
 *   - checkPendingInstall() 被调用时重置定时器到 120 秒
 *   - stopMonitor() / stopIfIdle() 如果两者都空闲，取消定时器
 */
public final class InstallMonitor {

    /**
     * Every arm and cancel of the fallback timer goes through this handler with the same runnable,
     * so calling removeCallbacks before postDelayed leaves at most one release pending.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long AUTO_RELEASE_MS = 120_000L; // 2 分钟自动释放

    /**
     * A single static instance is needed because removeCallbacks matches by identity, and a new
     * lambda per call could never be cancelled.
     */
    public static final Runnable releaseRunnable = InstallMonitor::release;

    /**
     * 自动释放：执行一次安装检测，并释放 DownloadService 监听
     */
    public static void release() {
        try {
            Context ctx = CJADSdk.getInstance().getContext();
            // Without an SDK context this returns early, and the count and receiver stay
            // untouched.
            if (ctx == null) return;

            Logger2.debug("DownloadInstallMonitor auto release");

            // 立即执行一次安装检测
            PendingInstallChecker.checkPending();

            // 释放 DownloadService
            try {
                Context appContext = ctx.getApplicationContext();
                synchronized (DownloadService.lock) {
                    // The count is forced to zero instead of decremented, which drops all
                    // outstanding starts at once. A later stopMonitor then sees 0, keeps it at 0,
                    // and unregisters again.
                    DownloadService.refCount = 0;
                    DownloadService.unregister(appContext);
                }
            } catch (Throwable e) {
                Logger2.error(e);
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }

    /**
     * 开始监听
     * 启动兜底定时器：120 秒后自动释放
     */
    public static void startMonitor() {
        Context ctx = CJADSdk.getInstance().getContext();
        // Without a context, neither the count nor the timer changes.
        if (ctx == null) return;

        try {
            // 引用计数加一，并注册 DownloadService 广播监听
            Context appContext = ctx.getApplicationContext();
            synchronized (DownloadService.lock) {
                // Each start adds a reference even when the receiver is already registered. For
                // example, two starts give refCount 2: the first stopMonitor leaves the receiver
                // registered and the second unregisters it.
                DownloadService.refCount++;
                DownloadService service = (DownloadService) ServiceRegistry.get("download_service");
                if (!service.monitorRegistered) {
                    try {
                        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
                        ReceiverCompat.registerReceiver(appContext, service.downloadReceiver, filter, true);
                    } catch (Throwable e) {
                        Logger2.error(e);
                    }
                    service.monitorRegistered = true;
                    Logger2.debug("DownloadService download monitor registered");
                }
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }

        // 启动兜底定时器：2 分钟后自动释放
        try {
            // Removing before posting restarts the 120 s countdown instead of stacking a second
            // release.
            mainHandler.removeCallbacks(releaseRunnable);
            mainHandler.postDelayed(releaseRunnable, AUTO_RELEASE_MS);
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }

    /**
     * 停止监听：引用计数减一，归零时释放 DownloadService 监听
     */
    public static void stopMonitor() {
        Context ctx = CJADSdk.getInstance().getContext();
        if (ctx == null) return;

        try {
            Context appContext = ctx.getApplicationContext();
            synchronized (DownloadService.lock) {
                // The count is decremented only while above zero, so extra stops never make it
                // negative. When it reaches zero the receiver is unregistered; for example, 1
                // becomes 0 and triggers the unregister.
                int count = DownloadService.refCount;
                if (count > 0) {
                    count--;
                    DownloadService.refCount = count;
                }
                if (DownloadService.refCount <= 0) {
                    DownloadService.refCount = 0;
                    DownloadService.unregister(appContext);
                }
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }

        try {
            // The fallback timer is cancelled only when nothing is pending and the download
            // service is not running; otherwise it stays armed.
            if (!PendingInstallChecker.hasPending() && !DownloadService.isRunning()) {
                mainHandler.removeCallbacks(releaseRunnable);
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }

    /**
     * 执行一次安装检测，两个服务都空闲时取消兜底定时器
     */
    public static void stopIfIdle() {
        Context ctx = CJADSdk.getInstance().getContext();
        if (ctx == null) return;

        PendingInstallChecker.checkPending();

        try {
            if (!PendingInstallChecker.hasPending() && !DownloadService.isRunning()) {
                mainHandler.removeCallbacks(releaseRunnable);
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }

    /**
     * 启动安装检测
     * 同时启动 PendingInstallChecker 监听
     *
     * @param pkg 安装包名
     */
    public static void checkPendingInstall(String pkg) {
        if (CJADSdk.getInstance().getContext() == null) return;
        // Null and empty package names both return here, before any checker state or timer
        // changes.
        if (pkg == null || pkg.isEmpty()) return;

        // 交给 PendingInstallChecker 负责监听和检测，180 秒后超时
        try {
            if (!TextUtils.isEmpty(pkg)) {
                Context ctx = CJADSdk.getInstance().getContext();
                if (ctx != null) {
                    PendingInstallChecker checker;
                    // Under the checker lock the singleton is created on first use, and its
                    // package and deadline are overwritten, so only the latest package is tracked.
                    synchronized (PendingInstallChecker.lock) {
                        if (PendingInstallChecker.instance == null) {
                            PendingInstallChecker.instance = new PendingInstallChecker();
                        }
                        checker = PendingInstallChecker.instance;
                        checker.pendingPackage = pkg;
                        // Both the deadline and the timeout are 180 000 ms, which is 60 s longer
                        // than the 120 s fallback release.
                        checker.deadline = System.currentTimeMillis() + 180000L;
                        // The flag makes the ActivityMonitor registration happen only once per
                        // checker instance.
                        if (!checker.lifecycleRegistered) {
                            ActivityMonitor.getInstance().register(checker);
                            checker.lifecycleRegistered = true;
                        }
                        // Removing the old timeout first restarts the 180 s window on every call.
                        checker.handler.removeCallbacks(checker.timeoutRunnable);
                        checker.handler.postDelayed(checker.timeoutRunnable, 180000L);
                        Logger2.debug("PendingInstallChecker start: " + pkg);
                    }
                    // This runs after the synchronized block, so the install check does not hold
                    // PendingInstallChecker.lock.
                    checker.checkInstalled(ctx.getApplicationContext());
                }
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }

        // 重置 120 秒兜底定时器
        try {
            // The 120 s fallback is rearmed on every accepted call, even if the checker setup
            // above threw.
            mainHandler.removeCallbacks(releaseRunnable);
            mainHandler.postDelayed(releaseRunnable, AUTO_RELEASE_MS);
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }
}

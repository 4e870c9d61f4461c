/*
 * preloadFromConfig fetches the PreConfig and, if redirects are allowed, calls preload. preload
 * claims the work by moving state from 0 to 1, stops early if Doodle already holds the image,
 * otherwise runs preloadImage, then reports the final state and this thread's result code.
 * preloadImage checks the cache file, id and expiry, asks Doodle to preload, and stores the
 * outcome. isReady requires both a finished load and the cacheOnly flag.
 */
package cj.mobile;

import android.content.Context;

import cj.mobile.adsdk.lib.PtgAdSdk;
import cj.mobile.adsdk.lib.doodle.Doodle;
import cj.mobile.adsdk.lib.provider.arb.ArbitraryManger;
import cj.mobile.adsdk.lib.utils.TextUtil;

import java.io.File;

/**
 * 预加载资源的加载管理器
 */
public final class PreloadManager {


    /**
     * 状态
     * 0、未加载
     * 1、加载中
     * 2、完成加载
     * 3、加载失败
     */
    public static volatile int state = 0;

    /**
     * 预加载配置中的标志，为false时不视为就绪
     */
    public static volatile boolean cacheOnly = false;

    /**
     * 结果码
     */
    public static final ZeroThreadLocal resultCode = new ZeroThreadLocal();

    /**
     * 返回0的线程局部变量
     */
    public static final class ZeroThreadLocal extends ThreadLocal {

        /**
         * Each thread starts at 0; every return path of preloadImage sets a code, so preload never
         * reads one left over from an earlier call.
         */
        @Override
        public final Object initialValue() {
            return Integer.valueOf(0);
        }
    }

    /**
     * 预加载当前配置的预加载文件
     *
     * @param context    上下文
     * @param preConfig 预加载配置
     */
    public static synchronized void preload(Context context, PreConfig preConfig) {
        if (context == null) {
            return;
        }
        // Only state 0 goes on. States 2 and 3 stay in place, while the failure paths in
        // preloadImage that set state 0 allow a later retry.
        if (state != 0) {
            return;
        }
        state = 1;
        int result_code;
        try {
            // With noPreload, state drops back to 0, cached images are unloaded and the flow stops here.
            if (preConfig.noPreload) {
                state = 0;
                unloadOverdueImgCache(PtgAdSdk.getContext(), "");
                // Returning inside try still runs the finally block but skips the report below.
                return;
            }

            boolean imageLoaded;
            try {
                SdkState.load();
                // An image Doodle already holds counts as done, with no report; any error in this
                // check counts as not loaded.
                imageLoaded = SdkState.ready && Doodle.isImageLoaded(preConfig.id);
            } catch (Throwable e) {
                imageLoaded = false;
            }
            if (imageLoaded) {
                state = 2;
                return;
            }
            preloadImage(context, preConfig);
            result_code = (Integer) resultCode.get();
        } catch (Throwable e) {
            // Any Throwable, including one from preloadImage or a null config, marks failure with
            // code -4.
            state = 3;
            result_code = -4;
        } finally {
            if (state == 1) {//未能处理完的情况，回到未加载状态
                state = 0;
            }
        }
        try {
            // Example: a missing cache file leaves state 0 and code 113, and that pair is what
            // gets reported.
            PreloadReporter.report(preConfig, state, result_code);
        } catch (Throwable e) {// 不管哪里抛出异常，都不理
        }
    }

    /**
     * 加载预加载资源
     *
     * @param context   上下文
     * @param preConfig 预加载配置
     */
    public static synchronized void preloadImage(Context context, PreConfig preConfig) {
        // preload reads the config before calling this, so a null config reaches here only through
        // a direct call.
        if (preConfig == null) {
            resultCode.set(110);
            state = 0;
            return;
        }
        // cacheOnly feeds isReady, so a config with skipAppStore false is never ready, even after
        // a successful preload.
        cacheOnly = preConfig.skipAppStore;
        if (!cacheOnly) {
            resultCode.set(112);
        }
        File cacheFile = Doodle.getCacheFile(preConfig.url);
        if (cacheFile != null && cacheFile.exists()) {
            String imgCachePath = cacheFile.getPath();
            String id = preConfig.id;
            String param = preConfig.params;
            if (TextUtil.isEmpty(id) || TextUtil.isEmpty(imgCachePath)) {
                resultCode.set(114);
                state = 0;
                return;
            }
            // An expireTime of 0 or less means no expiry. Once it has passed, the id's cached
            // image is unloaded and state stays 1, which preload's finally turns back to 0.
            long valiableTime = preConfig.expireTime;
            if (valiableTime > 0 && System.currentTimeMillis() >= valiableTime) {//设置了过期时间且已过期
                resultCode.set(111);
                unloadOverdueImgCache(context, id);
                return;
            }


            ArbitraryManger.identifyPlatform();
            // Starting at -4 means an exception from SdkState.load or imagePreload is recorded as
            // -4; -3 marks an SDK that is not ready.
            int code = -4;
            try {
                SdkState.load();
                if (SdkState.ready) {
                    code = Doodle.imagePreload(context, id, imgCachePath,param);
                } else {
                    code = -3;
                }
            } catch (Throwable e) {
            }
            if (code == 0) {//预加载成功
                resultCode.set(0);
                state = 2;
            } else {//预加载失败
                resultCode.set(code);
                state = 3;
            }
        } else {//缓存文件不存在
            resultCode.set(113);
            state = 0;
        }
    }

    /**
     * 卸载过时的资源
     *
     * @param context 上下文
     * @param id      id
     */
    private static void unloadOverdueImgCache(Context context, String id) {
        // Failures are swallowed so unloading never interrupts preloading. The noPreload path
        // passes an empty id.
        try {
            SdkState.load();
            if (SdkState.ready) {
                Doodle.imageUnload(context, id, "");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 加载文件预加载的配置，满足条件就预加载
     *
     * @param context 上下文
     */
    public static void preloadFromConfig(Context context) {
        if (PreloadManager.state != 0) {// 不是未加载状态就退出
            return;
        }
        // This state check runs without a lock; preload checks again inside its synchronized body.
        PreConfig preConfig = PreConfigLoader.getConfig();
        if (preConfig == null) {
            return;
        }

        if (!preConfig.allowRedirect) {
            return;
        }
        preload(context, preConfig);
    }

    /**
     * 预加载是否就绪
     *
     * @return boolean
     */
    public static boolean isReady() {
        // Example: state 2 with skipAppStore false gives false.
        return PreloadManager.state == 2 && PreloadManager.cacheOnly;
    }




}

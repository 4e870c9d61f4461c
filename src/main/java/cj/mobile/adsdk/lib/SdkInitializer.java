package cj.mobile.adsdk.lib;

import android.content.Context;

import cj.mobile.InitListener;
import cj.mobile.InitRequest;
import cj.mobile.Listener;
import cj.mobile.ConfigHolder;
import cj.mobile.InitTimeEvent;
import cj.mobile.SdkConfigRunnable;
import cj.mobile.SdkLauncher;
import cj.mobile.SdkRegistry;
import cj.mobile.ActionTrackHelper;
import cj.mobile.SdkSwitch;
import cj.mobile.adsdk.lib.provider.AdProvider;
import cj.mobile.adsdk.lib.provider.PtgAdNative;
import cj.mobile.adsdk.lib.provider.ProviderRegistry;
import cj.mobile.adsdk.lib.tracking.ActionTrackManager;
import cj.mobile.adsdk.lib.utils.Logger;
import cj.mobile.adsdk.lib.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告 SDK 初始化控制器。
 *
 * <p>每次初始化都会完成 Ad 层环境初始化、开启 {@link SdkSwitch}，
 * 并把 {@link ProviderRegistry} 中的受控 ID 与渠道配置同步到 {@link ConfigHolder}；
 * 渠道初始化、事件上报和配置加载通过 {@code started} 标志只执行一次。
 */
public final class SdkInitializer implements SdkLauncher {

    public final Context context;
    public final Listener sdkEnv;
    public final ProviderRegistry providerRegistry;
    public final PtgAdNative adProvider;
    public final PtgSDKConfig config;

    /**
     * 防重复初始化标志。应用生命周期内只允许 CAS 成功一次。
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 构造初始化控制器。
     *
     * @param context          应用 Context
     * @param sdkEnv           SDK 各层的环境配置来源
     * @param providerRegistry 受控 ID 和渠道配置来源
     * @param adProvider       广告渠道统一入口，负责各渠道初始化
     * @param config           运行期配置对象，持有初始化时间等状态
     */
    public SdkInitializer(Context context,
                          Listener sdkEnv,
                          ProviderRegistry providerRegistry,
                          AdProvider adProvider,
                          PtgSDKConfig config) {
        this.context = context;
        this.sdkEnv = sdkEnv;
        this.providerRegistry = providerRegistry;
        this.adProvider = adProvider;
        this.config = config;
    }

    /**
     * 初始化日志回调，不做处理。
     *
     * @param log 初始化日志文本
     */
    @Override
    public final void onProgress(String log) {}

    /**
     * 初始化日志回调，不做处理。
     *
     * @param log 初始化日志文本
     */
    @Override
    public final void onLog(String log) {}

    /**
     * 初始化错误回调：输出错误日志，并把受控 ID 与渠道配置同步到 {@link ConfigHolder}。
     *
     * @param log 初始化过程中的错误日志
     */
    @Override
    public final void onError(String log) {
        // The error path repeats the same ID and provider sync as startInit, but it does not open
        // the switch or touch started.
        Logger.e(log);
        ConfigHolder holder = ConfigHolder.INSTANCE;
        HashMap map = providerRegistry.idMap;
        Set ids;
        // A null idMap is treated as an empty set so the sync below still runs.
        if (map == null) {
            ids = Collections.emptySet();
        } else {
            ids = map.keySet();
        }
        // Clearing first makes adIds match the registry exactly rather than accumulate across
        // calls; a null idMap leaves it empty.
        holder.adIds.clear();
        if (ids != null) {
            holder.adIds.addAll(ids);
        }
        ProviderRegistry registry = providerRegistry;
        ArrayList providers = new ArrayList<>();
        providers.addAll(registry.providerMap.values());
        holder.providers.clear();
        holder.providers.addAll(providers);
    }

    /**
     * 执行广告初始化。
     *
     * <p>执行步骤：
     * <ol>
     *   <li>调用 {@link PtgAdSdk#mergeCustomController()} 合并自定义控制器</li>
     *   <li>调用 {@link AdInitHelper#setup} 完成 Ad 层环境初始化</li>
     *   <li>调用 {@link SdkSwitch#set} 开启 SDK 总闸</li>
     *   <li>向 {@link ConfigHolder} 写入受控 ID 集合和渠道配置（来自 {@link #providerRegistry}）</li>
     *   <li>用 {@code started.compareAndSet(false, true)} 保证以下步骤只执行一次</li>
     *   <li>调用 {@code adProvider.init(context)} 初始化各广告渠道</li>
     *   <li>记录初始化结束时间，并发送 {@link InitTimeEvent} 上报初始化耗时</li>
     *   <li>调用 {@link ActionTrackManager#trackGameNameAndRegion()} 触发游戏名和地区命中</li>
     *   <li>在线程池中执行 {@link SdkConfigRunnable} 加载 SDK 配置</li>
     * </ol>
     *
     * @param request  初始化请求
     * @param listener 初始化结果回调
     */
    @Override
    public final void startInit(InitRequest request, InitListener listener) {
        PtgAdSdk.mergeCustomController();
        AdInitHelper.setup(context, sdkEnv);
        AdInitHelper.setup(sdkEnv);
        // The switch is turned on at every call, before the holder is filled, and is never turned
        // off here.
        SdkSwitch.set(true);
        ConfigHolder holder = ConfigHolder.INSTANCE;
        HashMap map = providerRegistry.idMap;
        Set ids;
        if (map == null) {
            ids = Collections.emptySet();
        } else {
            ids = map.keySet();
        }
        holder.adIds.clear();
        if (ids != null) {
            holder.adIds.addAll(ids);
        }
        ProviderRegistry registry = providerRegistry;
        // Provider configs are copied into a list before the holder's list is cleared, so
        // holder.providers ends up holding exactly the registry's current values.
        ArrayList providers = new ArrayList<>();
        providers.addAll(registry.providerMap.values());
        holder.providers.clear();
        holder.providers.addAll(providers);
        // Only the first call that flips started from false to true runs the steps below; every
        // later call still repeats the environment setup, the switch and the ConfigHolder sync
        // above.
        if (started.compareAndSet(false, true)) {
            adProvider.init(context);
            // The end time must be set before getInitTime is read, so the reported duration
            // includes adProvider.init.
            config.setInitEndTime(); // ← 记录初始化结束时间
            ActionTrackHelper tracker = ActionTrackHelper.getInstance();
            long initTime = config.getInitTime();
            // The tracker is prepared before the timing event and the game name and region
            // tracking are posted.
            tracker.prepare();
            ThreadUtil.post(new InitTimeEvent(initTime));
            ActionTrackManager.getInstance().trackGameNameAndRegion();
            Context appContext = context;
            // 读取静态字段以触发 SdkRegistry 的类加载
            ArrayList initializers = SdkRegistry.initializers;
            // Config loading is posted last and receives the listener, so the init result reaches
            // the caller from this runnable, not from startInit itself.
            ThreadUtil.post(new SdkConfigRunnable(appContext, listener));
        }
    }
}

/*
 * Loads ads for one placement by running three sources side by side on a scheduler: a network
 * request, a local cache read, and a server-to-server response carried inside the request. loadAds
 * stores the config and schedules a LoadRunnable, which registers the three tasks and waits on a
 * latch of three until each task has released it. It then picks one result and posts it through
 * CallbackHandler to the listener. The HTTP and cache tasks race through a shared TaskDispatcher,
 * where the first one to produce ads cancels the other. AdFactory builds each ad with its own copy
 * of the trace.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.dalrilor.fusion.asnp.adn.ad.model.impl.db.AdvertCacheDBModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.AdResponseModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.ad.AdItemModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.ext.ResponseExtModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.ad3.s2s.S2SAdVerifyModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.cfg.root.ConfigResponseModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.cfg.root.strategy.StrategyModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.resp.cfg.root.strategy.cache.AdCacheModel;
import com.dalrilor.fusion.asnp.adn.ad.model.impl.trace.AdTraceModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 广告请求管理类
 */
public final class AdRequestManager extends BaseAdRequest implements AdRequestCallback {
    /**
     * Asset path that HttpTask reads in place of a network request when test mode is on; an empty
     * value turns that path off.
     */
    private static String testAssetPath = "";
    /**
     * Scheduler looked up from ComponentRegistry. When it is null, loadAds schedules nothing and
     * the runnable registers no tasks, so no source runs.
     */
    private final AdHolder taskScheduler;
    /**
     * Maps the tags "RunHttp" and "RunLocal" to the racing tasks of a load. TaskDispatcher clears
     * the map when one task cancels the other.
     */
    private final Map taskMap;
    private final SpaceInfo spaceInfo;
    /**
     * Carries results from the worker thread to the ResultListener as Messages.
     */
    private final CallbackHandler messageHandler;
    /**
     * Set by loadAds. findCacheConfig and the inner tasks read this field, so loadAds must run
     * before any task is built.
     */
    private RequestParams requestParams;
    private InitConfig initConfig;

    public AdRequestManager(Context context, SpaceInfo info) {
        super(context);
        messageHandler = new CallbackHandler(context);
        taskMap = new ArrayMap();
        spaceInfo = info;
        taskScheduler = (AdHolder) ComponentRegistry.getInstance().get(this.context);
    }

    /**
     * Returns the cache settings of the strategy whose spaceID equals the current request's space
     * ID. A null config, no match or a null list entry yields null, which isCacheEnabled treats as
     * disabled.
     */
    private AdCacheModel findCacheConfig(final ConfigResponseModel config) {
        StrategyModel strategy = null;
        if (config != null) {
            strategy = (StrategyModel) ListUtils.find(
                config.getStrategyList(), requestParams.getSpaceId(), new Predicate() {
                    public boolean matches(StrategyModel item, String condition) {
                        if (item != null) {
                            String spaceId = item.getSpaceID();
                            return condition.equals(spaceId);
                        }
                        return false;
                    }

                    // Untyped entry point called by ListUtils.find; it casts both arguments and
                    // delegates to matches.
                    @Override
                    public boolean fetch(Object item, Object condition) {
                        return matches((StrategyModel) item, (String) condition);
                    }
                });
        }
        if (strategy != null) {
            return strategy.getAdCache();
        }
        return null;
    }

    @Override
    public void setResultListener(ResultListener listener) {
        messageHandler.setListener(listener);
    }

    @Override
    public void loadAds(
        InitConfig initConfig,
        ConfigResponseModel config,
        RequestParams requestParams,
        AdTraceModel trace) {
        // initConfig must be assigned before the LoadRunnable is built, because its constructor
        // binds it into the trace.
        this.initConfig = initConfig;
        this.requestParams = requestParams;
        LoadRunnable load = new LoadRunnable(config, requestParams, trace);
        if (taskScheduler != null) {
            taskScheduler.schedule(load);
        }
    }

    /**
     * True when the request carries a ResponseHolder. The HTTP and cache tasks then exit at once,
     * and only S2sTask can supply ads.
     */
    private boolean isValidParams(RequestParams params) {
        return params != null && params.getResponseHolder() != null;
    }

    /**
     * Builds one AdInfo per item. Each ad gets a deep copy of the base trace bound to its own bid,
     * so trace updates for one ad do not reach the others or the shared trace.
     */
    private List buildAds(List adItems, RequestParams requestParams, AdTraceModel baseTrace) {
        List results = new ArrayList();
        for (Iterator iter = adItems.iterator(); iter.hasNext(); ) {
            AdItemModel item = (AdItemModel) iter.next();
            AdTraceModel trace = baseTrace.deepCopy();
            trace.bindBidModelInfo(item);
            AdInfo ad = AdFactory.instance.create(context, item, requestParams, trace);
            results.add(ad);
        }
        return results;
    }

    /**
     * Passes the response's black list to the CrashUploader, but only when the extra response and
     * the uploader both exist.
     */
    private void handleExtraResponse(AdResponseModel model) {
        if (model != null && model.getExtraResponse() != null) {
            CrashUploader crash = (CrashUploader) ServiceLocator.getInstance().get(context);
            if (crash != null) {
                crash.addBlackList(model.getExtraResponse().getBlackList());
            }
        }
    }

    private List buildAdsFromResponse(AdResponseModel model, RequestParams requestParams, AdTraceModel baseTrace) {
        List adItems = getAdItems(model);
        return buildAdsFromList(adItems, requestParams, baseTrace);
    }

    private List getAdItems(AdResponseModel model) {
        return model != null ? model.getAdItemList() : null;
    }

    /**
     * A null or empty list becomes null rather than an empty list, so callers can treat "no items"
     * with one null check.
     */
    private List buildAdsFromList(List adItems, RequestParams requestParams, AdTraceModel baseTrace) {
        if (adItems == null || adItems.isEmpty()) {
            return null;
        }
        return buildAds(adItems, requestParams, baseTrace);
    }

    /**
     * The cache counts as enabled only when the flag is exactly 1; null settings mean disabled.
     */
    private boolean isCacheEnabled(AdCacheModel cacheModel) {
        if (cacheModel != null && cacheModel.getEnable() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the listener and unpacks Messages: what 1 carries a List of ads and what 0 carries a
     * DefaultSessionManager error. A message that arrives before a listener is set, or that has
     * another payload type, is dropped.
     */
    private static class CallbackHandler extends BaseHandler {
        private ResultListener pendingListener;

        private CallbackHandler(Context context) {
            super(context);
        }

        private void setListener(ResultListener listener) {
            pendingListener = listener;
        }

        @Override
        public void onMessage(Message message) {
            if (message != null && pendingListener != null) {
                switch (message.what) {
                    case 1:
                        Object loadedAds = message.obj;
                        if (loadedAds instanceof List) {
                            pendingListener.onLoaded((List) loadedAds);
                        }
                        break;
                    case 0:
                        Object error = message.obj;
                        if (error instanceof DefaultSessionManager) {
                            pendingListener.onFailed((DefaultSessionManager) error);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs one load on the scheduler thread: it creates the three tasks, blocks until all of them
     * have released the completion latch, then turns their results into exactly one success or
     * failure message.
     */
    private class LoadRunnable implements Runnable {
        private final RequestParams requestParams;
        private final ConfigResponseModel config;
        private final EventReporter reporter;
        private final AdTraceModel trace;

        private LoadRunnable(ConfigResponseModel config,
                             RequestParams requestParams,
                             AdTraceModel baseTrace) {
            // Copies the base trace so that the init info and start time stay local to this load.
            // All three tasks share this copy.
            trace = baseTrace.deepCopy();
            trace.bindInitConfigInfo(initConfig);
            trace.setRequestStartTs(System.currentTimeMillis());
            this.config = config;
            this.requestParams = requestParams;
            this.reporter = (EventReporter) ReporterRegistry
                .getInstance()
                .get(context);
        }

        /**
         * Chooses the outcome once every task has released. The priority is HTTP, then cache, then
         * S2S. For example, with HTTP null, 2 cached ads and 1 S2S ad, the cached ads win and the
         * trace is marked as served from cache. With no results at all, an HTTP error is reported
         * before an S2S error, and no-fill is reported otherwise.
         */
        private void dispatchResults(HttpTask httpTask, CacheTask cacheTask, S2sTask s2sTask) {
            List httpResult = (List) httpTask.getResult();
            List cacheResult = (List) cacheTask.getResult();
            List s2sResult = (List) s2sTask.getResult();
            if (httpResult == null && cacheResult == null && s2sResult == null) {
                if (httpTask.getError() != null) {
                    onFailed(httpTask.getError());
                } else if (s2sTask.getError() != null) {
                    onFailed(s2sTask.getError());
                } else {
                    onFailed(DefaultSessionManager.ERROR_NO_FILL);
                }
                return;
            }
            List finalResult;
            boolean usingCache;
            if (httpResult != null) {
                finalResult = httpResult;
                usingCache = false;
            } else if (cacheResult != null) {
                trace.setByCacheAd(true);
                finalResult = cacheResult;
                usingCache = true;
            } else {
                finalResult = s2sResult;
                usingCache = false;
            }
            // When the result did not come from the cache, the cache task's loaded list is handed
            // to cacheStore.save. That list is null if the cache was never read.
            if (!usingCache) {
                cacheTask.saveCachedAds();
            }
            // An empty list is reported as no-fill rather than as loaded.
            if (!finalResult.isEmpty()) {
                onLoaded(finalResult);
            } else {
                onFailed(DefaultSessionManager.ERROR_NO_FILL);
            }
        }

        @Override
        public void run() {
            CrashUploader crash = (CrashUploader) ServiceLocator.getInstance().get(context);
            crash.recordEvent(requestParams.getSpaceId(), ReportCodes.EVENT_REPORT_LOAD_CODE);
            reporter.report(ReportCodes.EVENT_REPORT_REQUEST_CODE, trace);
            // completion needs one release from each of the three tasks. loadDone lets the cache
            // task stop waiting early when HTTP fails or times out, or when the cache task itself
            // is cancelled.
            CountDownLatch completion = new CountDownLatch(3);
            CountDownLatch loadDone = new CountDownLatch(1);
            HttpTask httpTask = new HttpTask(context, config, trace, requestParams, completion, loadDone);
            CacheTask cacheTask = new CacheTask(context, config, trace, requestParams, completion, loadDone);
            S2sTask s2sTask = new S2sTask(context, config, trace, requestParams, completion);
            // Only the HTTP and cache tasks take part in mutual cancellation; S2sTask gets no
            // dispatcher.
            taskMap.put("RunHttp", httpTask);
            taskMap.put("RunLocal", cacheTask);
            TaskDispatcher dispatcher = new TaskDispatcher(taskMap);
            httpTask.setDispatcher(dispatcher);
            cacheTask.setDispatcher(dispatcher);
            if (taskScheduler != null) {
                // The HTTP task goes through registerHttp, and the other two through register.
                taskScheduler.registerHttp(httpTask);
                taskScheduler.register(cacheTask);
                taskScheduler.register(s2sTask);
            }
            // If the wait is interrupted, results are dispatched from whatever the tasks have set
            // by then.
            try {
                completion.await();
            } catch (InterruptedException e) {
                InternalLog.e(e);
            }
            dispatchResults(httpTask, cacheTask, s2sTask);
        }

        /**
         * Reports success on the trace, then posts what 1 with the ad list to CallbackHandler.
         */
        private void onLoaded(List result) {
            reporter.report(ReportCodes.EVENT_REPORT_REQUEST_SUCCESS_CODE, trace);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = result;
            messageHandler.sendMessage(message);
        }

        /**
         * Stores the error in the trace before the failure report, then posts what 0 with the
         * error.
         */
        private void onFailed(DefaultSessionManager error) {
            trace.setRequestFailInfo(error);
            reporter.report(ReportCodes.EVENT_REPORT_REQUEST_FAIL_CODE, trace);
            Message message = Message.obtain();
            message.what = 0;
            message.obj = error;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Cancels the rival task by tag. Clearing the map after the first cancel means any later call
     * finds nothing, so only the first task to produce ads cancels its rival. The lock serializes
     * two racers that call at the same time.
     */
    private static class TaskDispatcher {
        private final Map taskMap;
        private final Object lock = new Object();

        private TaskDispatcher(Map taskMap) {
            this.taskMap = taskMap;
        }

        private void cancelTask(String tag) {
            synchronized (lock) {
                if (taskMap != null) {
                    BaseTask task = (BaseTask) taskMap.get(tag);
                    if (task != null) {
                        task.cancel();
                        taskMap.clear();
                    }
                }
            }
        }
    }

    /**
     * Common base for the three sources. Each task counts the shared completion latch down at most
     * once, because release nulls it. cancel also releases, so a cancelled task's later release
     * does nothing.
     */
    private abstract static class BaseTask implements Runnable {
        protected AdTraceModel trace;
        protected volatile boolean cancelled = false;
        protected CountDownLatch latch;
        protected Context context;
        protected RequestParams requestParams;
        protected ConfigResponseModel config;
        private Object result;
        private TaskDispatcher dispatcher;
        private DefaultSessionManager error;

        BaseTask(Context context,
                 ConfigResponseModel config,
                 AdTraceModel baseTrace,
                 RequestParams requestParams,
                 CountDownLatch latch) {
            this.context = context;
            this.config = config;
            this.trace = baseTrace;
            this.requestParams = requestParams;
            this.latch = latch;
        }

        void setDispatcher(TaskDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        Object getResult() {
            return result;
        }

        void dispatch() {
            if (dispatcher != null) {
                // A local task cancels the HTTP task, and the HTTP task cancels the local one.
                String tag = isLocal() ? "RunHttp" : "RunLocal";
                dispatcher.cancelTask(tag);
            }
        }

        protected synchronized void cancel() {
            cancelled = true;
            release();
        }

        protected void release() {
            if (latch != null) {
                latch.countDown();
                latch = null;
            }
        }

        /**
         * Once a task is cancelled, results are ignored, so the losing task cannot put ads into
         * dispatchResults.
         */
        protected synchronized void setResult(Object result) {
            if (!cancelled) {
                this.result = result;
            }
        }

        void setError(DefaultSessionManager error) {
            this.error = error;
        }

        DefaultSessionManager getError() {
            return error;
        }

        protected abstract boolean isLocal();
    }

    /**
     * Reads stored ads for the placement. It first waits, up to getWaitTime, for HTTP to fail or
     * time out, and then offers the cached ads only if it has not been cancelled.
     */
    private class CacheTask extends BaseTask {
        private final AdCacheModel cacheConfig;
        private final CacheStore cacheStore;
        private final CountDownLatch loadedLatch;
        private List cachedAds;

        CacheTask(Context context, ConfigResponseModel config,
                  AdTraceModel baseTrace, RequestParams requestParams,
                  CountDownLatch latch,
                  CountDownLatch loaded) {
            super(context, config, baseTrace, requestParams, latch);
            this.loadedLatch = loaded;
            this.cacheConfig = findCacheConfig(config);
            this.cacheStore = (CacheStore) CacheRegistry.getInstance().get(context);
        }

        /**
         * The wait is capped by the request timeout minus the advance time, and waits under 200 ms
         * become 0. For example, local 1000, advance 500 and timeout 3000 give min(1000, 2500) =
         * 1000. With timeout 400 the difference is -100, so local 1000 is kept. A local value of
         * 150 gives 0.
         */
        private long getWaitTime() {
            long localWaitTime = cacheConfig.getLocalWaitTime();
            long loadTime = cacheConfig.getAdvanceTime();
            long requestTime = requestParams.getTimeout() - loadTime;
            if (requestTime > 0 && localWaitTime >= 0) {
                localWaitTime = Math.min(localWaitTime, requestTime);
            }
            if (localWaitTime < 200) {
                localWaitTime = 0;
            }
            return localWaitTime;
        }

        private void saveCachedAds() {
            cacheStore.save(cachedAds);
        }

        /**
         * setResult(null) must run before super.cancel sets cancelled, since setResult ignores
         * writes after that. Counting down loadedLatch wakes this task if it is still waiting.
         */
        @Override
        protected synchronized void cancel() {
            setResult(null);
            super.cancel();
            loadedLatch.countDown();
        }

        @Override
        protected void release() {
            super.release();
        }

        @Override
        public void run() {
            // A request that carries an S2S response is not served from the cache.
            if (isValidParams(requestParams)) {
                release();
                return;
            }
            if (!isCacheEnabled(cacheConfig)) {
                release();
                return;
            }
            long waitTime = getWaitTime();
            // With a wait of 0 the cache loads immediately and races HTTP directly.
            if (waitTime > 0) {
                try {
                    loadedLatch.await(waitTime, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // 忽略中断异常
                }
            }
            // A cancel may have arrived during the wait; in that case nothing is loaded and
            // cachedAds stays null.
            if (!cancelled) {
                cachedAds = cacheStore.load(requestParams);
                List adItems = parseCachedAds(cachedAds);
                List ads = buildAdsFromList(adItems, requestParams, trace);
                if (ads != null && !ads.isEmpty()) {
                    setResult(ads);
                    dispatch();
                }
            }
            release();
        }

        /**
         * Skips null entries, empty data, text that does not parse as JSON, and items that report
         * a parse exception. If every entry is skipped, the result is an empty list, which
         * buildAdsFromList maps to null.
         */
        private List parseCachedAds(List cached) {
            if (cached == null || cached.isEmpty()) {
                return null;
            }
            List adItems = new ArrayList();
            for (Iterator iter = cached.iterator(); iter.hasNext(); ) {
                AdvertCacheDBModel cache = (AdvertCacheDBModel) iter.next();
                if (cache == null) {
                    continue;
                }
                String data = cache.getCacheData();
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                JSONObject json = JsonUtils.parse(data);
                if (json == null) {
                    continue;
                }
                ParseableModel item = new AdItemModel(json);
                if (item.hasParseException()) {
                    continue;
                }
                adItems.add(item);
            }
            return adItems;
        }

        @Override
        protected boolean isLocal() {
            return true;
        }
    }

    /**
     * Fetches ads over the network, or from a test asset. A timer bounds the request, and on
     * failure or timeout the task counts down the shared loadLatch so the cache task can proceed.
     */
    private class HttpTask extends BaseTask {
        private final CountDownLatch loadLatch;
        private TimeoutTimer timeoutTimer;

        HttpTask(Context context, ConfigResponseModel config,
                 AdTraceModel baseTrace, RequestParams requestParams,
                 CountDownLatch latch, CountDownLatch loaded) {
            super(context, config, baseTrace, requestParams, latch);
            this.loadLatch = loaded;
            // The timer is created here but only started in run, just before the request is built.
            startTimeout(requestParams);
        }

        @Override
        public void run() {
            if (isValidParams(requestParams)) {
                release();
                return;
            }
            // Test mode builds the response from a bundled asset, skips the network and the timer,
            // and finishes synchronously.
            if (initConfig.isTestEnabled() && !TextUtils.isEmpty(testAssetPath)) {
                try {
                    String text = StreamUtils.read(context.getAssets().open(testAssetPath));
                    JSONObject jsonObj = JsonUtils.parse(text);
                    AdResponseModel resp = new AdResponseModel(jsonObj);
                    handleExtraResponse(resp);
                    applySwitchInfo(resp);
                    List results = buildAdsFromResponse(resp, requestParams, trace);
                    setResult(results);
                    dispatch();
                    release();
                    return;
                } catch (IOException e) {
                    // Read failures surface as an unchecked exception on the scheduler thread.
                    throw new RuntimeException(e);
                }
            }
            if (timeoutTimer != null) {
                timeoutTimer.start();
            }
            String baseUrl = buildBaseUrl(config);
            String url = UrlBuilder.build(baseUrl, initConfig.getHost());
            RequestBuilder builder = new RequestBuilder(context);
            builder.build(requestParams,
                initConfig,
                spaceInfo,
                trace.getRequestTracSessionID(),
                trace.getStrategyMD5());
            HttpCallback callback = new HttpCallback(context);
            sendRequest(url, builder, callback);
        }

        /**
         * Refreshes the stored config only when the server's update time is newer. For example,
         * local 100 and response 120 trigger a refresh, while 120 and 120 do not.
         */
        private void updateConfigIfNeeded(AdResponseModel resp) {
            if (resp == null || resp.getExtraResponse() == null) {
                return;
            }
            ResponseExtModel updateInfo = resp.getExtraResponse();
            if (!updateInfo.isUpdateConfig()) {
                return;
            }
            ConfigStore store = (ConfigStore) ConfigRegistry
                .getInstance()
                .get(context);
            if (store != null) {
                long currVer = store.getVersion();
                long newVer = updateInfo.getUpdateTime();
                if (currVer < newVer) {
                    store.refresh();
                }
            }
        }

        /**
         * A non-positive timeout falls back to 5000 ms. On expiry the task records a timeout
         * error, releases the completion latch and wakes the cache task, but it is not marked
         * cancelled.
         */
        private void startTimeout(RequestParams requestParams) {
            if (requestParams != null) {
                long timeout = requestParams.getTimeout();
                if (timeout <= 0) {
                    timeout = 5000;
                }
                timeoutTimer = new TimeoutTimer(timeout) {
                    @Override
                    protected void onTimeout() {
                        setError(DefaultSessionManager.ERROR_REQUEST_TIME_OUT);
                        timeoutTimer.reset();
                        release();
                        loadLatch.countDown();
                    }
                };
            }
        }

        private void applySwitchInfo(AdResponseModel resp) {
            if (resp != null && resp.getExtraResponse() != null) {
                trace.setSwitch4VInfo(
                    resp.getExtraResponse().getSwitchBack());
            }
        }

        /**
         * If the cache already won, the task was cancelled, so the response is not turned into ads
         * but is saved through saveResponse. Release happens before the config check, so
         * completion is not held up by a refresh.
         */
        private void onResponse(AdResponseModel resp, DefaultSessionManager error) {
            if (resp != null) {
                handleExtraResponse(resp);
                applySwitchInfo(resp);
                if (cancelled) {
                    CacheStore cacheService = (CacheStore) CacheRegistry.getInstance().get(context);
                    if (cacheService != null) {
                        cacheService.saveResponse(
                            requestParams.getSpaceId(), resp);
                    }
                } else {
                    List ads = buildAdsFromResponse(resp, requestParams, trace);
                    if (ads != null && !ads.isEmpty()) {
                        setResult(ads);
                        dispatch();
                    }
                }
            } else {
                setError(error);
            }
            release();
            updateConfigIfNeeded(resp);
        }

        @Override
        protected boolean isLocal() {
            return false;
        }

        private class HttpCallback extends HttpRequest {
            public HttpCallback(Context context) {
                super(context);
            }

            @Override
            protected void onSuccess(AdResponseModel resp, DefaultSessionManager[] errors) {
                onResponse(resp, errors[0]);
            }

            @Override
            protected void onFailure(HttpError error) {
                setError(DefaultSessionManager.ERROR_REQUEST_FAILED);
                loadLatch.countDown();
                release();
            }
        }
    }

    /**
     * Takes ads from the response the caller already placed in RequestParams, instead of fetching
     * them.
     */
    private class S2sTask extends BaseTask {
        S2sTask(Context context, ConfigResponseModel config,
                AdTraceModel baseTrace, RequestParams requestParams,
                CountDownLatch latch) {
            super(context, config, baseTrace, requestParams, latch);
        }

        /**
         * Matches only when the response's S2S ad type is non-empty and equals the space ID from
         * the request's SpaceInfo.
         */
        private boolean isS2sTypeMatched(AdResponseModel resp) {
            if (resp != null) {
                String s2sType = null;
                S2SAdVerifyModel verify = resp.getS2SAdVerify();
                if (verify != null) {
                    s2sType = verify.getS2sAdType();
                }
                String spaceId = null;
                if (requestParams != null) {
                    SpaceInfo spaceInfo = requestParams.getSpaceInfo();
                    if (spaceInfo != null) {
                        spaceId = spaceInfo.getSpaceId();
                    }
                }
                return !TextUtils.isEmpty(s2sType)
                    && !TextUtils.isEmpty(spaceId)
                    && s2sType != null && s2sType.equals(spaceId);
            }
            return false;
        }

        @Override
        public void run() {
            // With no holder the task sets neither a result nor an error, so dispatchResults
            // treats this source as absent.
            ResponseHolder holder = requestParams.getResponseHolder();
            if (holder != null) {
                AdResponseModel resp = holder.getResponse();
                if (resp.hasParseException()) {
                    setError(DefaultSessionManager.ERROR_RESPONSE_PARSE_FAILED);
                } else if (isS2sTypeMatched(resp)) {
                    List ads = buildAdsFromResponse(resp, requestParams, trace);
                    if (ads != null && !ads.isEmpty()) {
                        // setResult is used without dispatch, so S2S ads never cancel the other
                        // sources; they are picked only when HTTP and cache both have nothing.
                        setResult(ads);
                    } else {
                        setError(DefaultSessionManager.ERROR_NO_FILL);
                    }
                } else {
                    setError(DefaultSessionManager.ERROR_S2S_EXPRESS_TYPE_ERROR);
                }
            }
            release();
        }

        @Override
        protected boolean isLocal() {
            return true;
        }
    }
}

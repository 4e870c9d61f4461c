/*
 * Queues report URLs and sends each one as an HTTP GET in the background. enqueue and report turn
 * URLs into RequestBean batches on an unbounded queue. A daemon consumer thread, started when the
 * class is first loaded, takes each batch and hands every non-null request to a bounded pool as a
 * RequestRunnable. sendRequest only contacts URLs that start with the primary or backup prefix
 * cached in SdkUtils, and it follows redirects, when ConfigHolder enables that, only to targets
 * passing the same check, within a hop limit and one total time budget. Every failure ends that
 * request silently.
 */
package cj.mobile;

import android.text.TextUtils;

import cj.mobile.adsdk.lib.core.net.RequestBean;
import cj.mobile.adsdk.lib.utils.SdkUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上报任务调度工具类
 */
public final class ReportUtils {

    // ====== 队列 ======
    public static final LinkedBlockingQueue<List<RequestBean>> reportQueue = new LinkedBlockingQueue<>();

    // 上报专用线程池
    public static final ReportExecutor reportExecutor =
            new ReportExecutor(
                    4, 10, 60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(60),
                    new ThreadFactory() {
                        // Shared by every thread the pool creates, so the names run
                        // ReportNetUtils-1, -2 and so on.
                        public final AtomicInteger threadNumber = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "ReportNetUtils-" + threadNumber.getAndIncrement());
                            // Daemon threads do not keep the JVM alive while waiting for reports.
                            t.setDaemon(true);
                            return t;
                        }
                    },
                    new ThreadPoolExecutor.CallerRunsPolicy()
            );

    // 每次执行任务前允许核心线程空闲超时回收
    public static final class ReportExecutor extends ThreadPoolExecutor {
        public ReportExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                              BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                              RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }

        @Override
        public final void beforeExecute(Thread thread, Runnable runnable) {
            super.beforeExecute(thread, runnable);
            // Lets the 4 core threads also end after 60 s idle. It repeats on every task but only
            // changes anything the first time, and it is legal here because the keep-alive is
            // above zero.
            allowCoreThreadTimeOut(true);
        }
    }

    // ====== 消费线程 ======
    static {
        Thread reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only once the interrupt flag is set; any other error just moves on
                // to the next batch.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // 阻塞等待下一批上报任务
                        List<RequestBean> requests = reportQueue.take();
                        for (RequestBean request : requests) {
                            // 将网络操作提交给上报线程池
                            if (request != null) {
                                // The pool grows to 4 threads, then queues up to 60 tasks, then
                                // grows to 10 threads. Past that, CallerRunsPolicy makes this
                                // consumer thread run sendRequest itself, so no further batches
                                // are taken until that request finishes.
                                reportExecutor.execute(new RequestRunnable(request));
                            }
                        }
                    } catch (InterruptedException ie) {
                        // Restores the flag that take() cleared, so the while condition sees it
                        // and the thread exits.
                        Thread.currentThread().interrupt();
                    } catch (Throwable ignore) {
                        // 不中断主循环
                    }
                }
            }
        }, "Report_Thread");
        reportThread.setDaemon(true);
        reportThread.start();
    }

    /**
     * Defers enqueue to whichever thread runs it; a null URL list becomes an empty list, which
     * queues an empty batch.
     */
    public static final class BatchRunnable implements Runnable {
        public final List<String> urls;
        public final HashMap<String, String> headers;

        public BatchRunnable(List<String> urls, HashMap<String, String> headers) {
            this.urls = (urls == null) ? Collections.<String>emptyList() : urls;
            this.headers = headers;
        }

        @Override
        public void run() {
            ReportUtils.enqueue(urls, headers);
        }
    }

    /**
     * A null list queues nothing. Each request gets its own HashMap copy of the headers, so later
     * changes to the caller's map are not sent.
     */
    public static void enqueue(List<String> urls, HashMap<String, String> headers) {
        if (urls == null) return;
        List<RequestBean> requests = new ArrayList<>();
        for (String url : urls) {
            RequestBean request = new RequestBean(url);
            Random random = SdkUtils.random;
            if (headers != null && headers.size() > 0) {
                request.headers = new HashMap<>(headers);
            }
            requests.add(request);
        }
        // The queue is unbounded, so offer never blocks and always accepts the batch.
        reportQueue.offer(requests);
    }



    /**
     * The loop allows hop counts 0 through 10, so up to 11 requests: the first URL plus 10
     * redirects.
     */
    private static final int MAX_HOPS = 10;// 最多跟 N 次跳转
    private static final long TOTAL_TIMEOUT_MS = 15000;// 总超时（连接+读取+全部重定向）
    private static final int PER_HOP_TIMEOUT_MS = 10000; // 单跳超时上限

    // ====== 发送请求并跟随重定向（逐跳校验地址前缀）======
    public static void sendRequest(RequestBean request) {
        // A null request or empty URL returns before any check or network call.
        if (request == null || TextUtils.isEmpty(request.url)) return;
        String backupPrefix = "";String primaryPrefix = "";
        // The prefix comes from SdkUtils; when that is empty, a value is built by XOR-ing
        // characters with 0x7a and stored there for later calls.
        if (TextUtils.isEmpty(SdkUtils.primaryPrefix)) {
            StringBuilder sb = new StringBuilder();
            for (char c : primaryPrefix.toCharArray()) {
                sb.append((char) (c ^ 0x7a));
            }
            SdkUtils.primaryPrefix = sb.toString();
            primaryPrefix = SdkUtils.primaryPrefix;
        } else {
            primaryPrefix = SdkUtils.primaryPrefix;
        }

        // The URL must start with the primary prefix or, failing that, the backup prefix (built
        // the same way with 0x61); otherwise nothing is sent.
        if (!request.url.startsWith(primaryPrefix)) {
            if (TextUtils.isEmpty(SdkUtils.backupPrefix)) {
                StringBuilder sb = new StringBuilder();
                for (char c : backupPrefix.toCharArray()) {
                    sb.append((char) (c ^ 0x61));
                }
                SdkUtils.backupPrefix = sb.toString();
                backupPrefix = SdkUtils.backupPrefix;
            } else {
                backupPrefix = SdkUtils.backupPrefix;
            }
            if (!request.url.startsWith(backupPrefix)) return;
        }
        // Read once per call, so a config change during a redirect chain is not seen until the
        // next request.
        final boolean follow = ConfigHolder.instance.enabled;

        // One deadline covers every hop. For example, if the first hop takes 9 s, 6 s remain for
        // everything after it.
        final long deadline = System.currentTimeMillis() + TOTAL_TIMEOUT_MS;
        String currentUrl = request.url;

        int hops = 0;

        while (hops <= MAX_HOPS) {
            final long remain = deadline - System.currentTimeMillis();
            if (remain <= 0) return; // 总预算耗尽

            HttpURLConnection conn = null;
            try {
                URL url = new URL(currentUrl);
                conn = (HttpURLConnection) url.openConnection();

                // 自行控制是否跟随重定向（仅白名单可跟）
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("GET");

                // Each hop gets min(10000, remain): with 15000 ms left it gets 10000, with 3200
                // left it gets 3200. The cast cannot overflow because the value is at most 10000.
                int perHop = (int) Math.min(PER_HOP_TIMEOUT_MS, remain);
                conn.setConnectTimeout(perHop);
                conn.setReadTimeout(perHop);

                conn.setRequestProperty("Connection", "Keep-Alive");
                // The same headers go on every hop; entries with an empty key or value are
                // skipped.
                HashMap<String,String> headers = request.headers;
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        String key = e.getKey();
                        String value = e.getValue();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            conn.setRequestProperty(key, value);
                        }
                    }
                }

                // This call sends the request; the response body is never read, only the status
                // and headers.
                int code = conn.getResponseCode();
                // 301, 302, 303, 307 and 308 are handled the same way: the next hop is always
                // another GET. Any other code, or a redirect while following is off, ends the
                // request.
                if (follow && (code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_SEE_OTHER
                        || code == 307 /* TEMP_REDIRECT */
                        || code == 308 /* PERM_REDIRECT */)) {

                    String location = conn.getHeaderField("Location");
                    // A redirect without a Location header ends the chain.
                    if (TextUtils.isEmpty(location)) return;


                    // 支持相对地址
                    location = new URL(new URL(currentUrl), location).toString();

                    // The prefixes are read from SdkUtils again, so the redirect target passes the
                    // same primary-then-backup check as the first URL.
                    if (!TextUtils.isEmpty(SdkUtils.primaryPrefix)) {
                        primaryPrefix = SdkUtils.primaryPrefix;
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (char c : "".toCharArray()) {
                            sb.append((char) (c ^ 0x7a));
                        }
                        SdkUtils.primaryPrefix = sb.toString();
                        primaryPrefix = SdkUtils.primaryPrefix;
                    }

                    if (!location.startsWith(primaryPrefix)) {
                        if (!TextUtils.isEmpty(SdkUtils.backupPrefix)) {
                            backupPrefix = SdkUtils.backupPrefix;
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (char c : "".toCharArray()) {
                                sb.append((char) (c ^ 0x61));
                            }
                            SdkUtils.backupPrefix = sb.toString();
                            backupPrefix = SdkUtils.backupPrefix;
                        }

                        if (!location.startsWith(backupPrefix)) {
                            // 新地址不在白名单，丢弃
                            return;
                        }
                    }

                    // 跟进到新地址，继续循环
                    currentUrl = location;
                    // continue still runs the finally block, so this connection is closed before
                    // the next hop opens.
                    hops++;
                    continue;
                }
                // 非重定向状态，或未开启重定向跟随
                return;
            } catch (Throwable ignore) {
                // 任何网络异常：静默丢弃
                return;
            } finally {
                // Runs on every exit path: return, continue or exception.
                if (conn != null) conn.disconnect();
            }
        }


    }


    /**
     * Queues a single URL as its own batch with no extra headers; a null URL is ignored.
     */
    public static void report(String url) {
        if (url == null) return;
        List<String> list = new ArrayList<>();
        list.add(url);
        enqueue(list, null);
    }
}

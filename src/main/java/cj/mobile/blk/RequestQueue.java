/*
 * Runs each added request as a NetworkTask on a thread pool, handing it the network and delivery
 * given at construction. The pool's work queue refuses tasks while all threads are busy and the
 * pool can still grow. The executor then adds threads up to the maximum before it starts queuing.
 */
package cj.mobile.blk;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    public PoolAwareQueue queue;
    public ThreadPoolExecutor executor;

    public final Network network;

    public final ResponseDelivery delivery;

    public final Set<Request<?>> requests;
    public final List<Object> pending;

    public static class PoolAwareQueue extends LinkedBlockingQueue {
        public ThreadPoolExecutor executor;

        public void setExecutor(ThreadPoolExecutor executor){
            this.executor = executor;
        }

        // Refuses to queue while every thread is busy and the pool may still grow,
        // so the executor starts a new thread instead.
        @Override
        public boolean offer(Object o) {
            Runnable task = (Runnable) o;

            // Example: core 2, max 4, both threads active: 2 >= 2 and 2 < 4, so offer returns
            // false and the executor starts a third thread; with four threads the task is queued.
            if (executor != null && executor.getActiveCount() >= executor.getPoolSize()
                    && executor.getPoolSize() < executor.getMaximumPoolSize()) {
                return false;
            }
            return super.offer(task);
        }
    }
    public RequestQueue(Network network, int defaultPoolSize,int maxPoolSize,ResponseDelivery delivery) {
        new AtomicInteger();
        this.network = network;
        requests = new HashSet<>();
        queue = new PoolAwareQueue();
        pending = new ArrayList<>();
        executor=null;
        this.delivery = delivery;
        // Threads above the core size end after 60 seconds idle. The queue is created before the
        // executor it inspects, so setExecutor must follow; until it runs, offer queues normally.
        executor = new ThreadPoolExecutor(defaultPoolSize, maxPoolSize, 60L, TimeUnit.SECONDS, queue,new RequestThreadFactory(),new ThreadPoolExecutor.DiscardOldestPolicy());
        queue.setExecutor(executor);
    }

    public <T> Request<T> add(Request<T> request) {
        // Requests with a null or empty URL are never run, and the caller gets null instead of the
        // request.
        if(TextUtils.isEmpty(request.getUrl())){
            return null;
        }
        try {
            // Submission failures are logged rather than thrown, and the request is still
            // returned.
            executor.submit(new NetworkTask(network, request, delivery));
        }catch (Exception e) {
            Log.e("GT-Volley", LogHelper.format("add request error"),e);
        }
        return request;
    }
}

/*
 * Holds process-wide threading state. A fixed thread pool is created at class load. The IoExecutor
 * singleton, on first use, starts a HandlerThread named ioThread and stores a Handler on its
 * looper in mainHandler. IoExecutor.execute runs tasks on the shared pool, not on ioThread.
 */
package cj.mobile.blk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
  public static ExecutorService threadPool;
  public static Handler mainHandler;
  public static HandlerThread ioThread;

  static {

    int processors = Runtime.getRuntime().availableProcessors();
    // One thread per core plus one, so 8 cores give a pool of 9 threads.
    int corePoolSize = processors + 1;
    TimeUnit timeUnit = TimeUnit.SECONDS;

    new Handler(Looper.getMainLooper());
    threadPool = Executors.newFixedThreadPool(corePoolSize, new NamedThreadFactory());
  }

  public static Handler setMainHandler(Handler handler) {
    mainHandler = handler;
    return handler;
  }

  public static HandlerThread getIoThread() {
    return ioThread;
  }

  public static HandlerThread setIoThread(HandlerThread thread) {
    ioThread = thread;
    return thread;
  }

  public static ExecutorService getThreadPool() {
    return threadPool;
  }

  public static ExecutorService getExecutor() {
    return getThreadPool();
  }

  public static class IoExecutor {

    public static IoExecutor instance;

    public final ExecutorService executor;

    /**
     * Takes the class lock only while instance is null, then checks again inside the lock so
     * concurrent first callers build a single instance.
     */
    public static IoExecutor getInstance() {
      if (instance == null) {
        synchronized (IoExecutor.class) {
          if (instance == null) {
            instance = new IoExecutor();
          }
        }
      }
      return instance;
    }

    public IoExecutor() {
      new LinkedBlockingQueue<>();
      executor = getThreadPool();
      setIoThread(new HandlerThread("ioThread"));
      // The thread must be started before getLooper, which returns null for a thread that has not
      // been started.
      getIoThread().start();
      setMainHandler(new Handler(getIoThread().getLooper()));
    }

    /**
     * Errors from submit, such as a rejected task, are swallowed, so the runnable may silently not
     * run.
     */
    public void execute(Runnable runnable) {
      try {
        executor.submit(runnable);
      } catch (Throwable ignored) {
      }
    }


  }
}

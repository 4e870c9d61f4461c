package cj.mobile.blk;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 深度链接回调防重工具类
 */
public final class DpCallbackGuard {

    public static final Map<String, Long> lastCallTimes = new ConcurrentHashMap<>();

    /**
     * 同一requestId在1秒内的重复回调将被忽略
     * @return 是否需要处理本次回调
     */
    public static boolean shouldProcess(AdUnit unit) {
        try {
            if (unit == null) return true;
            String requestId = unit.requestId;
            if (TextUtils.isEmpty(requestId)) return true;

            // The lock makes the read and the write one step, so two concurrent callbacks with the
            // same id cannot both pass.
            synchronized (lastCallTimes) {
                long now = System.currentTimeMillis();
                Long lastTime = lastCallTimes.get(requestId);
                // Only gaps of 0 to 999 ms are dropped; a clock moving backwards
                // lets the callback through and resets the stored time.
                if (lastTime != null && now - lastTime >= 0 && now - lastTime < 1000) {
                    Logger2.debug("DpCallbackGuard ignored within 1000ms, requestid = " + requestId);
                    return false;
                }
                lastCallTimes.put(requestId, now);
                return true;
            }
        } catch (Throwable t) {
            Logger2.printError(t);
            return true;
        }
    }
}

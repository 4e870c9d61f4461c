/*
 * Runs ReportUtils.sendRequest for one stored request on the calling thread, swallowing any
 * Throwable so callers never see network or redirect failures.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.core.net.RequestBean;

/**
 * 在当前线程直接对给定的 RequestBean 执行 sendRequest（含重定向处理等）。
 */
public final class ReportRunnable implements Runnable {
    public final RequestBean request;

    public ReportRunnable(RequestBean request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            ReportUtils.sendRequest(request);
        } catch (Throwable ignore) {
            // 任何异常静默不影响主流程
        }
    }
}

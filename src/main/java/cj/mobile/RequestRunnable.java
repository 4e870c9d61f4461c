/*
 * Pool task that sends one request through ReportUtils.sendRequest, swallowing any Throwable so
 * worker threads never see failures.
 */
package cj.mobile;

import cj.mobile.adsdk.lib.core.net.RequestBean;

public final class RequestRunnable implements Runnable {
    public final RequestBean request;
    public RequestRunnable(RequestBean request) { this.request = request; }
    @Override public void run() {
        try { ReportUtils.sendRequest(request); } catch (Throwable ignore) {}
    }
}

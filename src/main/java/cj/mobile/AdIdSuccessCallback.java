/*
 * Runs on the main thread to pass the read advertising ID to the connection's callback, then
 * unbinds the fetcher so another request may start.
 */
package cj.mobile;

public final class AdIdSuccessCallback implements Runnable {
    public final AdIdReadTask task;
    public final String adId;

    public AdIdSuccessCallback(AdIdReadTask task, String adId) {
        this.task = task;
        this.adId = adId;
    }

    @Override
    public final void run() {
        AdIdServiceConnection taskConn = task.connection;
        StringCallback taskCallback = taskConn.callback;
        if (taskCallback != null) {
            taskCallback.onResult(adId);
        }
        task.connection.fetcher.unbind();
    }
}

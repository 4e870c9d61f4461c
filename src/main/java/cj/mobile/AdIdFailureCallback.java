/*
 * Delivers an empty string to the connection's callback when reading the advertising ID fails,
 * then ends the request by unbinding the fetcher.
 */
package cj.mobile;

public final class AdIdFailureCallback implements Runnable {
    public final AdIdReadTask task;

    public AdIdFailureCallback(AdIdReadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        AdIdServiceConnection taskConn = task.connection;
        StringCallback taskCallback = taskConn.callback;
        if (taskCallback != null) {
            taskCallback.onResult("");
        }
        // Unbinding clears the fetcher's connection field, so a later requestAdId can bind again.
        task.connection.fetcher.unbind();
    }
}

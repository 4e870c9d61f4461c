/*
 * Sends a tracking URL as a cacheable network request with a clamped retry count and a fixed
 * priority of 100. On success it reads the callback under the request's lock and treats it as a
 * TrackingSender.SendCallback. If the tracked record has an id, its row is deleted from the
 * "tracks" table through DbExecutor.instance, and the callback's listener then gets the record and
 * the response. Failures are logged with the URL before the base class handles them.
 */
package cj.mobile.blk;

public class TrackingRequest extends NetRequest {
    public final TrackingCallback callback;

    public TrackingRequest(String url, int retryCount, int timeout, TrackingCallback callback) {
        super(0, url, callback);
        this.callback = callback;
        // Retry count is clamped to the range 0..3.
        if (retryCount < 0) {
            retryCount = 0;
        } else if (retryCount > 3) {
            retryCount = 3;
        }
        setShouldCache(true);
        // A retryCount of 7 is clamped to 3 and -2 to 0 before the value reaches RetrySettings.
        setRetryPolicy(new RetrySettings(timeout, timeout, retryCount, 0.0F));
    }

    @Override
    public void deliverResponse(Object response) {
        ClientContext result = (ClientContext) response;
        TrackingCallback callback;
        synchronized (lock) {
            callback = this.callback;
        }
        if (Logger2.debugEnabled) {
            Logger2.debug("\n  send tracking: 4  success   url = " + getUrl() + " \n");
        }
        if (callback != null) {
            // Any callback that is not a TrackingSender.SendCallback makes this cast throw.
            TrackingSender.SendCallback sendCallback = (TrackingSender.SendCallback) callback;
            TrackRecord record = sendCallback.record;
            // A delivered track no longer needs to be kept in the local database.
            if (record.id != null) {
                try {
                    Logger2.info("deleteDB  id = " + record.id);
                    // Single quotes in the id are doubled so it stays one SQL string literal: an
                    // id of a'b gives id ='a''b'.
                    String where = "id ='" + String.valueOf(record.id).replace("'", "''") + "'";
                    DbExecutor executor;
                    synchronized (DbExecutor.class) {
                        executor = DbExecutor.instance;
                    }
                    executor.delete(TrackDatabase.helper.getWritableDatabase(), "tracks", where, new TrackDeleteCallback(record));
                } catch (Throwable e) {
                    Logger2.error(" deleteDB e = " + e.getMessage());
                }
            }
            TrackingSender.ResultListener listener = sendCallback.listener;
            if (listener != null) {
                listener.onTracked(sendCallback.record, result);
            }
        }
    }

    @Override
    public NetResponse<ClientContext> parseNetworkResponse(ClientContext response) {
        return new NetResponse<>(response);
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public void deliverError(ServiceBase error) {
        Logger2.error("send tracking: 1 fail url = " + getUrl());
        super.deliverError(error);
    }

    public interface TrackingCallback
            extends NetResponse.Listener {
    }
}

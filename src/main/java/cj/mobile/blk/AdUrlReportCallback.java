/*
 * Turns an HTTP callback into a BooleanCallback: a successful response becomes true, and any other
 * response becomes false.
 */
package cj.mobile.blk;

public class AdUrlReportCallback implements HttpRequest.Callback {
    public final BooleanCallback listener;

    public AdUrlReportCallback(AdUrlReporter reporter, BooleanCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response) {
        Logger2.log("AdUrlReportRequest result   == " + response);
        if (response.isSuccessful()) {
            // A null listener is allowed, and then the response is only logged.
            if (this.listener != null) {
                this.listener.onResult(true);
            }
        } else if (this.listener != null) {
            this.listener.onResult(false);
        }
    }
}

/*
 * Runnable that fetches a url's content over HTTP, reads through it and discards it, then runs a
 * chained follow-up task. The url first passes through urlResolver. Urls that failed for reasons
 * other than network errors are recorded in a static list shared by every instance and are skipped
 * afterwards. After each run the loading and cancelled flags are reset, and nextTask, if set, runs
 * once on the same thread.
 */
package cj.mobile;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public final class UrlLoader implements Runnable {

    public String url;
    public UrlResolver urlResolver;
    public boolean loading;
    public boolean cancelled;
    public Task nextTask;
    /**
     * Not synchronized, yet loaders running on different threads read and add to it.
     */
    public static final ArrayList<String> failedUrls = new ArrayList<String>();

    @Override
    public final void run() {
        // A cancelled or previously failed url skips the fetch but still resets the flags and runs
        // the next task.
        if(!cancelled && !failedUrls.contains(url)) {
            System.currentTimeMillis();
            HttpURLConnection connection = null;
            try {
                // The fetch uses the resolver's result; the meaning of the true flag is up to the
                // resolver.
                String realUrl = urlResolver.resolve(url, true);
                URL url = new URL(realUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setUseCaches(true);
                connection.getContentLength();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                byte[] buf = new byte[8192];
                int len;
                // length starts at -1, so it stays one below the bytes read: after one full
                // 8192-byte read it is 8191.
                int length = -1;

                // The content is only read through; stop when cancelled or after about 8 MiB
                while ((len = inputStream.read(buf)) != -1) {
                    length += len;
                    if (cancelled) {
                        break;
                    } else if (length >= 8 * 1024 * 1024) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Network failures may be temporary; any other failure marks the url as not loadable
                if (!(e instanceof UnknownHostException) && !(e instanceof SocketTimeoutException) && !(e instanceof SocketException) && !(e instanceof InterruptedIOException)) {
                    // The catch is outside the scope of the local URL, so this records the
                    // unresolved url field, the same value that is checked before fetching.
                    failedUrls.add(url);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

                try {
                    // A 200 ms pause follows every attempted fetch, success or failure, which
                    // spaces out consecutive loads.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        }

        loading = false;
        cancelled = false;
        // nextTask is cleared before it runs, so it runs only once, and anything it throws is
        // swallowed.
        Task nextTask = this.nextTask;
        this.nextTask = null;
        if(nextTask != null) {
            try {
                nextTask.run();
            } catch (Throwable ignore) {
            }
        }
    }
}

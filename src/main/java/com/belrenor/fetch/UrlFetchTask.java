/*
 * Fetches a URL over HTTP on a task and reports the outcome to a FetchHost controller. The run
 * method notifies the controller's listener of the start and calls fetch, which sends the host's
 * shared headers, follows 301, 302 and 307 redirects by calling itself, and on a 200 reads the
 * whole body as text. The redirect counter lives on the controller, so it counts across recursive
 * calls. Other status codes, failures and caught throwables go to the controller's onFailure,
 * except a ConnectTimeoutException, which goes to onConnectTimeout.
 */
package com.belrenor.fetch;

import com.belrenor.callback.RequestCallback;
import com.belrenor.device.UserAgent;
import com.belrenor.error.ErrorInfo;
import com.belrenor.sdk.core.SDKContext;
import com.belrenor.task.Task;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public final class UrlFetchTask
        extends Task {
    /**
     * Receives every result callback and holds the shared redirect counter and listener.
     */
    public final FetchHost controller;
    public final String url;

    public UrlFetchTask(FetchHost controller, String url) {
        this.url = url;
        this.controller = controller;
    }

    /**
     * Every outcome ends in exactly one controller callback, either success or failure, or in one
     * recursive call that reports instead.
     */
    public final void fetch(String url) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed manually below so they can be counted.
            connection.setInstanceFollowRedirects(false);
            // Headers come from FetchHost and are added before the User-Agent, so both can appear
            // when names match, since addRequestProperty appends.
            HashMap headers = FetchHost.getHeaders();
            if (headers.size() > 0) {
                for (String name : (Set<String>) headers.keySet()) {
                    connection.addRequestProperty(name, (String) headers.get(name));
                }
            }
            // The User-Agent header is sent only when the SDK context's isEnabled check passes.
            if (SDKContext.getInstance().isEnabled("")) {
                connection.addRequestProperty("User-Agent", UserAgent.get());
            }
            // Both limits are in milliseconds, so connecting and each read wait at most 60
            // seconds.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                // Only these three redirect codes are followed; any other non-200 code, including
                // 303 or 308, fails here with the code and the server message.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    this.controller.onFailure("Http respond status code is " + responseCode,
                            ErrorInfo.create("", responseCode + "" + connection.getResponseMessage()));
                    return;
                }
                // At most five redirects are followed.
                if (this.controller.redirectCount >= 5) {
                    this.controller.onFailure("Http respond status code is " + responseCode,
                            ErrorInfo.create("", "" + connection.getResponseMessage()));
                    return;
                }
                // The increment happens before the Location check, so a redirect with no Location
                // still uses up one of the five.
                this.controller.redirectCount++;
                String location = connection.getHeaderField("Location");
                if (location == null) {
                    this.controller.onFailure("Http respond status code is " + responseCode,
                            ErrorInfo.create("", "Location header is missing"));
                    return;
                }
                // A relative Location is resolved against the URL that answered.
                this.fetch(new URL(new URL(url), location).toString());
                return;
            }
            stream = FetchHost.getInputStream(connection);
            streamReader = new InputStreamReader(stream);
            reader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            // readLine strips line endings, so lines are joined with no separator and the trimmed
            // result is one string.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            this.controller.onSuccess(builder.toString().trim());
        }
        catch (UnknownHostException exception) {
            this.controller.onFailure("UnknownHostException", ErrorInfo.create("", "" + exception));
        }
        catch (ConnectException exception) {
            this.controller.onFailure("Connect error.", ErrorInfo.create("", "" + exception));
        }
        catch (SSLException exception) {
            this.controller.onFailure("connect ssl failed.", ErrorInfo.create("", "" + exception));
        }
        catch (SocketException exception) {
            this.controller.onFailure("connect socket failed.", ErrorInfo.create("", "" + exception));
        }
        catch (SocketTimeoutException exception) {
            this.controller.onFailure("Connect timeout.", ErrorInfo.create("", "" + exception));
        }
        catch (ConnectTimeoutException exception) {
            this.controller.onConnectTimeout(exception);
        }
        catch (OutOfMemoryError error) {
            System.gc();
            String message = "" + error;
            this.controller.onFailure(message, ErrorInfo.create("", message));
        }
        catch (StackOverflowError error) {
            System.gc();
            String message = "" + error;
            this.controller.onFailure(message, ErrorInfo.create("", message));
        }
        catch (Error error) {
            System.gc();
            String message = "" + error;
            this.controller.onFailure(message, ErrorInfo.create("", message));
        }
        catch (Exception exception) {
            String message = "" + exception;
            this.controller.onFailure(message, ErrorInfo.create("", message));
        }
        finally {
            // Closing happens outermost first, and each close is wrapped so a failing close does
            // not skip the rest.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Throwable ignored) {}
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                }
                catch (Throwable ignored) {}
            }
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Throwable ignored) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public final void run() {
        try {
            RequestCallback callback = this.controller.listener;
            if (callback != null) {
                callback.onStart(9999);
            }
            this.fetch(this.url);
            return;
        }
        catch (OutOfMemoryError | StackOverflowError throwable) {
            System.gc();
            String string2 = "" + throwable;
            RequestCallback callback = this.controller.listener;
            if (callback == null) return;
            callback.onFail(9999, string2, ErrorInfo.create("", string2));
            return;
        }
        catch (Exception exception) {
            String string3 = "" + exception;
            RequestCallback callback = this.controller.listener;
            if (callback == null) return;
            callback.onFail(9999, string3, ErrorInfo.create("", string3));
            return;
        }
    }
}

/*
 * HTTP stack wrapper that adds a User-Agent header to each request and delegates the request
 * itself to an SslHttpStack built from the given socket factory.
 */
package cj.mobile.blk;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLSocketFactory;

public class UserAgentHttpStack extends HttpStack {

    public HttpStack httpStack;

    public UserAgentHttpStack(SSLSocketFactory socketFactory) {
        if (httpStack == null) {
            httpStack = new SslHttpStack(null, socketFactory);
        }
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders
    ) throws IOException {

        // A null or empty header map is replaced with a new TreeMap. A non-empty map is the
        // caller's own and gets the header added in place, replacing any User-Agent already there.
        if (additionalHeaders == null || additionalHeaders.isEmpty()) {
            additionalHeaders = new TreeMap<>();
        }
        additionalHeaders.put("User-Agent", UserAgentProvider.get());
        Logger2.debug(" httpStack = " + httpStack + "    url = " + request.getUrl());
        return httpStack.performRequest(request, additionalHeaders);
    }

}

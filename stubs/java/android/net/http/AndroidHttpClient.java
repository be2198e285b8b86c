// Stand-in for android.net.http.AndroidHttpClient, which left the Android API in level 23 and is
// not in the compile class path. It wraps an Apache HttpClient 4.x client (from Maven Central)
// that sends the given User-Agent; only the members the analytics SDK calls are here. With the
// setting "backend.url" (the app's servers on this machine, as for the app's API client) every
// request for another machine goes to that scheme, host and port, keeping its path and query.
package android.net.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    /** A new client whose requests carry the given User-Agent header. */
    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return new AndroidHttpClient(client);
    }

    /** The client's parameters; changes apply to its later requests. */
    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        String backend = System.getProperty("backend.url", "");
        URI from = request.getURI();
        String host = String.valueOf(from.getHost());
        if (!backend.isEmpty() && request instanceof HttpRequestBase && !host.equals("localhost") && !host.startsWith("127.")) {
            URI to = URI.create(backend);
            ((HttpRequestBase) request).setURI(URI.create(to.getScheme() + "://" + to.getRawAuthority() + from.getRawPath()
                    + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery())));
        }
        return delegate.execute(request, context);
    }

    /** Releases the client's connections; the client cannot be used afterwards. */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}

// Stand-in for android.net.http.AndroidHttpClient, which left the Android API in level 23 and is
// not in the compile class path. It wraps an Apache HttpClient 4.x client (from Maven Central)
// that sends the given User-Agent; only the members the analytics SDK calls are here.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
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
        return delegate.execute(request, context);
    }

    /** Releases the client's connections; the client cannot be used afterwards. */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}

package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DefaultHttpDataSource (reads over HTTP). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class DefaultHttpDataSource extends BaseDataSource implements HttpDataSource {

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final javax.net.ssl.SSLSocketFactory sslSocketFactory;
    private final java.util.Map<String, String> requestProperties = new java.util.HashMap<>();
    private java.net.HttpURLConnection connection;

    /** contentTypePredicate is not checked here; it is kept for the callers' constructor form. */
    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate, TransferListener listener,
                                 int connectTimeoutMillis, int readTimeoutMillis) {
        this(userAgent, contentTypePredicate, listener, connectTimeoutMillis, readTimeoutMillis, null);
    }

    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate, TransferListener listener,
                                 int connectTimeoutMillis, int readTimeoutMillis,
                                 javax.net.ssl.SSLSocketFactory sslSocketFactory) {
        super(true, listener);
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    /** The open connection, or null. */
    protected final java.net.HttpURLConnection getConnection() {
        return connection;
    }

    @Override
    public java.util.Map<String, java.util.List<String>> getResponseHeaders() {
        return connection == null ? java.util.Collections.<String, java.util.List<String>>emptyMap()
                : connection.getHeaderFields();
    }

    /**
     * Unlike ExoPlayer, read here comes from BaseDataSource and throws raw IOExceptions rather
     * than an HttpDataSourceException of TYPE_READ.
     */
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        try {
            return super.open(dataSpec);
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (java.io.IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec,
                    HttpDataSourceException.TYPE_OPEN);
        }
    }

    @Override
    java.io.InputStream openStream(DataSpec dataSpec) throws java.io.IOException {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(dataSpec.uri.toString()).openConnection();
        if (sslSocketFactory != null && connection instanceof javax.net.ssl.HttpsURLConnection) {
            ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setInstanceFollowRedirects(true);
        for (java.util.Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        if (dataSpec.absoluteStreamPosition != 0 || dataSpec.length != com.google.android.exoplayer2.C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.absoluteStreamPosition + "-";
            if (dataSpec.length != com.google.android.exoplayer2.C.LENGTH_UNSET) {
                range += (dataSpec.absoluteStreamPosition + dataSpec.length - 1);
            }
            connection.setRequestProperty("Range", range);
        }
        // ExoPlayer also sends Accept-Encoding: identity unless FLAG_ALLOW_GZIP is set; this stub
        // ignores that flag.
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (dataSpec.postBody != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            java.io.OutputStream output = connection.getOutputStream();
            output.write(dataSpec.postBody);
            output.close();
        }
        this.connection = connection;
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            java.util.Map<String, java.util.List<String>> headers = connection.getHeaderFields();
            connection.disconnect();
            this.connection = null;
            // ExoPlayer passes the connection's response message here, not null.
            throw new InvalidResponseCodeException(responseCode, null, headers, dataSpec);
        }
        // ExoPlayer checks Content-Type against contentTypePredicate, and skips to
        // dataSpec.position when a server answers 200 to a ranged request; this stub does neither.
        return connection.getInputStream();
    }

    @Override
    long streamLength(DataSpec dataSpec) {
        long contentLength = connection.getContentLengthLong();
        return contentLength < 0 ? com.google.android.exoplayer2.C.LENGTH_UNSET : contentLength;
    }

    @Override
    public void close() throws HttpDataSourceException {
        try {
            super.close();
        } catch (java.io.IOException e) {
            // ExoPlayer passes the DataSpec here, not null.
            throw new HttpDataSourceException(e, null, HttpDataSourceException.TYPE_CLOSE);
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}

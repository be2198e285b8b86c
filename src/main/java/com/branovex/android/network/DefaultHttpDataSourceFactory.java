/*
 * Builds CustomHttpDataSource instances for the HttpDataSourceFactory contract by passing every
 * argument straight to the matching constructor; the first overload leaves socket setup to that
 * constructor.
 */
package com.branovex.android.network;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The default {@link HttpDataSourceFactory} implementation.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSourceFactory {

    @Override
    public HttpDataSource get(String userAgent, Map<String, String> requestParameters, TransferListener listener, NetworkConfiguration networkConfiguration, int dataType) {
        return new CustomHttpDataSource(userAgent, requestParameters, listener, networkConfiguration, dataType);
    }

    /**
     * HeaderedDataSourceFactory calls this overload only when its socket factory is non-null, and
     * the factory is handed on as given.
     */
    @Override
    public HttpDataSource get(String userAgent, Map<String, String> requestParameters, TransferListener listener, NetworkConfiguration networkConfiguration, int dataType, SSLSocketFactory socketFactory) {
        return new CustomHttpDataSource(userAgent, requestParameters, listener, networkConfiguration, dataType, socketFactory);
    }
}

package com.branovex.sdk.okhttp;

import com.branovex.android.network.HttpDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

/**
 * Hands the player data sources that load over one OkHttp client.
 */
final class OkHttpDataSourceFactory implements HttpDataSourceFactory {

    private final OkHttpClient client;

    OkHttpDataSourceFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpDataSource get(String userAgent, Map<String, String> requestProperties, TransferListener listener,
                              NetworkConfiguration config, int dataType) {
        return new OkHttpDataSource(client, userAgent, requestProperties, listener);
    }

    @SuppressWarnings("deprecation")
    @Override
    public HttpDataSource get(String userAgent, Map<String, String> requestProperties, TransferListener listener,
                              NetworkConfiguration config, int dataType, SSLSocketFactory socketFactory) {
        return new OkHttpDataSource(client.newBuilder().sslSocketFactory(socketFactory).build(), userAgent,
                requestProperties, listener);
    }
}

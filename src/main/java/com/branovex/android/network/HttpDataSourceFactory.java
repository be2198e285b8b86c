/*
 * Contract for building HTTP data sources from a user agent, headers, listener, network
 * configuration and data type, in two overloads that differ only by an explicit SSL socket
 * factory.
 */
package com.branovex.android.network;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public interface HttpDataSourceFactory {
    HttpDataSource get(String userAgent, Map<String, String> requestProperties, TransferListener listener, NetworkConfiguration config, int dataType);

    HttpDataSource get(String userAgent, Map<String, String> requestProperties, TransferListener listener, NetworkConfiguration config, int dataType, SSLSocketFactory socketFactory);
}

/*
 * Wraps another RequestPropertiesFactory so each created source runs a list of request
 * interceptors before opening. All header getters and setters are delegated upstream; when
 * interceptors exist, the upstream source is wrapped in ModifyingDataSource together with the
 * upstream request properties taken at creation time. On open, that source builds a RequestData
 * from the spec URI and those headers, passes it through each interceptor in list order and opens
 * upstream with the result. Reads, URI lookup, close and transfer listeners go straight to the
 * upstream source.
 */
package com.branovex.android.network;

import android.net.Uri;

import com.branovex.logging.Logger;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModifyingDataSourceFactory implements RequestPropertiesFactory {

    private final RequestPropertiesFactory upstream;
    /**
     * Used as the type for every upstream createSourceForType call and as the id of each
     * RequestData.
     */
    private final int mode;
    private final List<RequestInterceptor> modifiers;
    private final NetworkConfiguration configuration;

    public ModifyingDataSourceFactory(RequestPropertiesFactory requestPropertiesFactory, int mode, List<RequestInterceptor> modifiers, NetworkConfiguration configuration) {
        this.upstream = requestPropertiesFactory;
        this.mode = mode;
        this.modifiers = modifiers;
        this.configuration = configuration;
    }

    @Override
    public final DataSource createDataSource() {
        return createSourceForType(mode);
    }

    @Override
    public final DataSource createSourceForType(int type) {
        // With no interceptors the upstream source is returned unwrapped.
        if (modifiers == null || modifiers.size() == 0) {
            Logger.error("ModifierFactory", "No active player controller found, delegating without modifications");
            return upstream.createSourceForType(mode);
        } else {
            // Request properties are captured now; with HeaderedDataSourceFactory upstream this is
            // a fresh copy, so later header changes do not reach this source.
            return new ModifyingDataSource(upstream.createSourceForType(mode), mode, modifiers, getRequestProperties());
        }
    }

    @Override
    public final void setRequestProperty(String name, String value) {
        upstream.setRequestProperty(name, value);
    }

    @Override
    public final void setDefaultProperty(String name, String value) {
        upstream.setDefaultProperty(name, value);
    }

    @Override
    public final Map<String, String> getRequestProperties() {
        return upstream.getRequestProperties();
    }

    @Override
    public final Map<String, String> getDefaultProperties() {
        return upstream.getDefaultProperties();
    }

    static final class ModifyingDataSource implements DataSource {

        private final DataSource upstream;
        private final int mode;
        private final List<RequestInterceptor> modifiers;
        /**
         * Starting headers for every open of this source; a null value is replaced by an empty map
         * in open.
         */
        private final Map<String, String> defaultHeaders;

        ModifyingDataSource(DataSource upstream, int mode, List<RequestInterceptor> modifiers, Map<String, String> defaultHeaders) {
            this.upstream = upstream;
            this.mode = mode;
            this.modifiers = modifiers;
            this.defaultHeaders = defaultHeaders;
        }

        @Override
        public final Map<String, List<String>> getResponseHeaders() {
            return Collections.emptyMap();
        }

        @Override
        public final void addTransferListener(TransferListener listener) {
            upstream.addTransferListener(listener);
        }

        @Override
        public final long open(DataSpec dataSpec) throws IOException {
            if (modifiers == null || modifiers.size() == 0) {
                Logger.error("ModifierFactory", "No active player controller found, delegating without modification");
                return upstream.open(dataSpec);
            }

            // RequestData copies this map, so interceptors editing its headers never alter the
            // captured defaults shared across opens.
            final Map<String, String> defHeaders = defaultHeaders != null ? defaultHeaders : new HashMap<String, String>();

            RequestData requestData = new RequestData(mode, dataSpec.uri, defHeaders);
            // Each interceptor receives the previous result; with two interceptors where the first
            // returns a new URI and the second returns null, the first one's request is used.
            for (RequestInterceptor modifier : modifiers) {
                RequestData next = modifier.onRequest(requestData);
                if (next == null) {
                    Logger.error("ModifierFactory", "Request modifier " + modifier.toString() + " returned null. Using previous request");
                } else {
                    requestData = next;
                }
            }

            // If this is a http data source, lets replace the headers using the modified headers
            if (upstream instanceof HttpDataSource) {
                // Only applies when the upstream source is itself an HttpDataSource; other sources
                // keep their own headers and only get the new URI.
                HttpDataSource httpSource = (HttpDataSource) upstream;
                if (requestData.headers != null) {
                    // Clearing before setting means a header an interceptor removed is not still
                    // sent from earlier properties.
                    httpSource.clearAllRequestProperties();
                    for (Map.Entry<String, String> entry : requestData.headers.entrySet()) {
                        httpSource.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Only the URI comes from the interceptor result; post body, positions, length, key
            // and flags are copied from the original spec.
            DataSpec finalSpec = new DataSpec(requestData.uri, dataSpec.postBody, dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
            return upstream.open(finalSpec);
        }

        @Override
        public final int read(byte[] buffer, int offset, int readLength) throws IOException {
            return upstream.read(buffer, offset, readLength);
        }

        @Override
        public final Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public final void close() throws IOException {
            upstream.close();
        }
    }
}

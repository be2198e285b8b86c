package com.branovex.sdk.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An HttpDataSource on OkHttp: opens the spec's URI (with a Range header for a part of it, or a
 * POST of its body), reads the response body, and reports the transfer to its listeners.
 */
final class OkHttpDataSource implements HttpDataSource {

    private final OkHttpClient client;
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();
    private final List<TransferListener> listeners = new ArrayList<>();
    private DataSpec dataSpec;
    private Response response;
    private InputStream body;
    private long bytesRemaining;

    OkHttpDataSource(OkHttpClient client, String userAgent, Map<String, String> requestProperties, TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        if (requestProperties != null) {
            this.requestProperties.putAll(requestProperties);
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        listeners.add(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        for (TransferListener listener : listeners) {
            listener.onTransferInitializing(this, dataSpec, true);
        }
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            request.header(property.getKey(), property.getValue());
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            request.header("Range", "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));
        }
        if (dataSpec.postBody != null) {
            request.post(RequestBody.create(MediaType.parse("application/octet-stream"), dataSpec.postBody));
        }
        try {
            response = client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            int code = response.code();
            String message = response.message();
            response.close();
            throw new InvalidResponseCodeException(code, message, headers, dataSpec);
        }
        body = response.body().byteStream();
        // A server that ignores the Range header answers 200 from the first byte.
        if (response.code() == HttpURLConnection.HTTP_OK && dataSpec.position > 0) {
            long skip = dataSpec.position;
            while (skip > 0) {
                long skipped = body.skip(skip);
                if (skipped <= 0) {
                    throw new HttpDataSourceException("Cannot skip to " + dataSpec.position, dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
                skip -= skipped;
            }
        }
        long contentLength = response.body().contentLength();
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                : contentLength >= 0 ? contentLength - (response.code() == HttpURLConnection.HTTP_OK ? dataSpec.position : 0) : C.LENGTH_UNSET;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, true);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int read;
        try {
            read = body.read(buffer, offset, toRead);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        for (TransferListener listener : listeners) {
            listener.onBytesTransferred(this, dataSpec, true, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() throws IOException {
        if (response != null) {
            response.close();
            response = null;
            body = null;
            for (TransferListener listener : listeners) {
                listener.onTransferEnd(this, dataSpec, true);
            }
        }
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
}

/*
 * Wraps an IOException from data loading, recording a caller-given type. When the wrapped error is
 * an ExoPlayer HTTP invalid-response-code exception, it also keeps the response code and request
 * URI. getMessage prefers the message built from those fields and otherwise returns the wrapped
 * exception's message.
 */
package com.branovex.android.player.error;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public final class DataSourceException extends IOException {

    @Override
    public final String getMessage() {
        if (messageText != null) {
            return messageText;
        }

        return super.getMessage();
    }

    private final int type;
    private final String messageText;
    private final Uri uri;
    private final int responseCode;

    public DataSourceException(int type, IOException e) {
        super(e.getMessage(), e.getCause());
        this.type = type;
        // Copies the wrapped exception's stack trace, so the report shows where the original
        // failure was thrown rather than this constructor.
        setStackTrace(e.getStackTrace());
        if (e instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException error = (HttpDataSource.InvalidResponseCodeException) e;
            messageText = "Response code " + error.responseCode + " for " + error.dataSpec.uri;
            uri = error.dataSpec.uri;
            responseCode = error.responseCode;
        } else {
            // For any other IOException, uri and messageText stay null and -1 marks that no HTTP
            // response code is known, so getMessage falls back to the superclass message.
            messageText = null;
            uri = null;
            responseCode = -1;
        }
    }

}

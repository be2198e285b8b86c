package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's HttpDataSource (an HTTP data source). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface HttpDataSource extends DataSource {

    /** An error opening, reading or closing an HTTP source. */
    class HttpDataSourceException extends java.io.IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;
        public static final int TYPE_CLOSE = 3;

        public final int type;
        public final DataSpec dataSpec;

        public HttpDataSourceException(DataSpec dataSpec, int type) {
            super();
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
            super(message);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(java.io.IOException cause, DataSpec dataSpec, int type) {
            super(cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }

        public HttpDataSourceException(String message, java.io.IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
            this.dataSpec = dataSpec;
            this.type = type;
        }
    }

    /** A response with a status code outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;
        public final String responseMessage;
        public final java.util.Map<String, java.util.List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, String responseMessage,
                java.util.Map<String, java.util.List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
            this.responseCode = responseCode;
            this.responseMessage = responseMessage;
            this.headerFields = headerFields;
        }
    }

    void setRequestProperty(String name, String value);

    void clearRequestProperty(String name);

    void clearAllRequestProperties();
}

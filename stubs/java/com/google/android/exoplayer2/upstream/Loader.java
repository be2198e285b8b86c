package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's Loader (loads loadables). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Loader {

    /** Something that can be loaded. */
    public interface Loadable {
        void cancelLoad();

        void load() throws java.io.IOException, InterruptedException;
    }

    /** What to do after a load error. */
    public static final class LoadErrorAction {
        private final String name;

        private LoadErrorAction(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final LoadErrorAction RETRY = new LoadErrorAction("retry");
    public static final LoadErrorAction RETRY_RESET_ERROR_COUNT = new LoadErrorAction("retry, reset error count");
    public static final LoadErrorAction DONT_RETRY = new LoadErrorAction("don't retry");

    /** Hears how a load ended. */
    public interface Callback {
        void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, RetryCounter retryCounter);

        void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released,
                            RetryCounter retryCounter);

        LoadErrorAction onLoadError(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs,
                                    java.io.IOException error, RetryCounter retryCounter);
    }

    /** A load that failed with something other than an IOException. */
    public static final class UnexpectedLoaderException extends java.io.IOException {
        public UnexpectedLoaderException(Throwable cause) {
            super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
        }
    }
}

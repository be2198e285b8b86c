package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's Util (misc helpers). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Util {

    public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;

    private Util() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void closeQuietly(com.google.android.exoplayer2.upstream.DataSource dataSource) {
        try {
            if (dataSource != null) {
                dataSource.close();
            }
        } catch (java.io.IOException ignored) {
            // Closing is best effort.
        }
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static boolean isLocalFileUri(android.net.Uri uri) {
        String scheme = uri.getScheme();
        return android.text.TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }

    /** A language tag in lower case with '_' as '-', or null for null. */
    public static String normalizeLanguageCode(String language) {
        return language == null ? null : language.replace('_', '-').toLowerCase(java.util.Locale.ROOT);
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float playbackSpeed) {
        if (playbackSpeed == 1f) {
            return mediaDuration;
        }
        return Math.round((double) mediaDuration / playbackSpeed);
    }

    /** The display's size in pixels, as the window manager reports it. */
    public static android.graphics.Point getPhysicalDisplaySize(android.content.Context context) {
        android.view.WindowManager windowManager =
                (android.view.WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        android.graphics.Point size = new android.graphics.Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}

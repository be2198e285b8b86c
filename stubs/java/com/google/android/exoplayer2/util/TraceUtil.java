package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's TraceUtil (systrace sections). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class TraceUtil {

    private TraceUtil() {
    }

    public static void beginSection(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }
}

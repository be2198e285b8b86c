package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's Assertions (assertions). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Assertions {

    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}

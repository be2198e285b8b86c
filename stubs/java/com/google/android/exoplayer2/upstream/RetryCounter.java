package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's RetryCounter (counts load retries). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class RetryCounter {

    /** Shared presets: VOD retries 3 times, live 10 times, 1 s first delay doubling to 5 s. */
    public static final RetryCounter DEFAULT_VOD = new RetryCounter(3, 1000L, 2.0F, 0F, 5000L);
    public static final RetryCounter DEFAULT_LIVE = new RetryCounter(10, 1000L, 2.0F, 0F, 5000L);

    public final int maxAttempts;
    public final long initialDelayMs;
    public final float backoffMultiplier;
    public final float jitterRatio;
    public final long maxDelayMs;
    private final java.util.Random random = new java.util.Random();
    private int currentAttempt;

    public RetryCounter(int maxAttempts, long initialDelayMs, float backoffMultiplier, float jitterRatio,
                        long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.initialDelayMs = initialDelayMs;
        this.backoffMultiplier = backoffMultiplier;
        this.jitterRatio = jitterRatio;
        this.maxDelayMs = maxDelayMs;
    }

    public synchronized boolean hasMoreAttempts() {
        return currentAttempt < maxAttempts;
    }

    public synchronized int getCurrentAttempt() {
        return currentAttempt;
    }

    public synchronized void reset() {
        currentAttempt = 0;
    }

    /** Counts one attempt and returns the delay before it in ms: backoff with jitter, capped. */
    public synchronized long attempt() {
        double delay = initialDelayMs * Math.pow(backoffMultiplier, currentAttempt);
        currentAttempt++;
        double jitter = delay * jitterRatio * (random.nextDouble() * 2 - 1);
        return (long) Math.min(maxDelayMs, Math.max(0, delay + jitter));
    }
}

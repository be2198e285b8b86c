package mobi.zennotix.android.medialaan.stievie.ui;

public final class ThrottleTimer {
    private final long intervalMillis;
    private long lastTimestamp = 0L;
    private final TimeSource timeSource = null;

    public ThrottleTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Updates the timer and returns whether the calling action should be throttled (not invoked).
     *
     * @return Whether the calling action should be throttled.
     */
    public final boolean isThrottled() {
        // Every call updates the timestamp, throttled or not. With interval 500 and calls at 0,
        // 300 and 600 ms, the last two are throttled. The first call isn't throttled on the system
        // clock, since lastTimestamp starts at 0.
        long currentTimestamp = currentTimeMillis();
        boolean currentlyThrottled = currentTimestamp - lastTimestamp < this.intervalMillis;
        lastTimestamp = currentTimestamp;
        return currentlyThrottled;
    }

    private long currentTimeMillis() {
        if (timeSource != null) {
            return timeSource.getTimestamp();
        }
        return System.currentTimeMillis();
    }
}

package mobi.zennotix.android.medialaan.stievie.ui;

/**
 * Interface for time related methods.
 */
public interface TimeSource {

    /**
     * Abstracts where timestamps come from, so callers do not read the clock directly.
     */
    long getTimestamp();
}

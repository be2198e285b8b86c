/*
 * Maps each look-back period to a fixed relative offset string, such as "-1 week", which getValue
 * returns unchanged.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums;

public enum Since {
    ONE_MINUTE("-1 minute"),
    ONE_HOUR("-1 hour"),
    ONE_DAY("-1 day"),
    ONE_WEEK("-1 week"),
    ONE_MONTH("-1 month");

    private final String value;

    Since(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}

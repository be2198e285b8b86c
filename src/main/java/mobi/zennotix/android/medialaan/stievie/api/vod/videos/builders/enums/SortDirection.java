package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums;

/**
 * Sort direction of a list request; callers send getValue.
 */
public enum SortDirection {

    ASCENDING("asc"),
    DESCENDING("desc");

    private final String value;

    SortDirection(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}

/*
 * Maps each sort key to a field-name string, such as BROACAST_DATE to "broadcastDate", which
 * getValue returns unchanged.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums;

public enum Sort {

    BROACAST_DATE("broadcastDate"),
    CREATED("created"),
    DURATION("duration");

    private final String value;

    Sort(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}

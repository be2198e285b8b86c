/*
 * Supplies the text BroadcastsListParams returns for its time selection mode: "startTime" by
 * default, or "overlap".
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

public enum TimeSelectionMode {

    START_TIME("startTime"),
    OVERLAP("overlap");

    private final String value;

    TimeSelectionMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

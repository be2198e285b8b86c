/*
 * Maps the single sort order to the text that getValue returns, here "recentlyAiredFirst".
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

public enum EpgProductionSort {

    RECENTLY_AIRED_FIRST("recentlyAiredFirst");

    private final String value;

    EpgProductionSort(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

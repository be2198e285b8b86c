/*
 * Lists connection types, each with a display label in its name field. That field differs from
 * name(): FOUR_G.name is "4G" while FOUR_G.name() returns "FOUR_G".
 */
package mobi.zennotix.android.medialaan.stievie.ui;

/**
 * Helper class to hold the available connection types.
 */
public final class NetworkTypes {

    public enum NetworkType {
        EDGE("Edge"),
        FOUR_G("4G"),
        THREE_G("3G"),
        CELLULAR("Cellular"),
        WIFI("WiFi"),
        ETHERNET("ethernet"),
        UNKNOWN("unknown");

        public final String name;

        NetworkType(final String name) {

            this.name = name;
        }
    }
}

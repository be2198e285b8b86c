package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

/**
 * The kinds of broadcast the EPG "selection" query parameter can ask for. allValues gives every
 * value, for requests that want all broadcasts and productions.
 */
public enum BroadcastType {

    PREMIERE("premiere"),
    RERUN("rerun");

    private final String value;

    BroadcastType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String[] allValues() {
        BroadcastType[] types = values();
        String[] result = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = types[i].getValue();
        }
        return result;
    }
}

/*
 * Holds a creative parameter's id, name and text; only value is readable outside the class, and
 * only inside this package.
 */
package mobi.zennotix.android.medialaan.stievie.moat.tracking;

public final class CreativeParameter {

    private final String creativeId;
    private final String creativeName;
    final String value;

    public CreativeParameter(String id, String name, String value) {
        creativeId = id;
        creativeName = name;
        this.value = value;
    }
}

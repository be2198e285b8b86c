/*
 * Kinds of cast content, each carrying the string that getName returns.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

@SuppressWarnings("WeakerAccess")
public enum CastContentType {
    VOD("vod"), LIVE("nearlive");

    private String name;

    CastContentType(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}

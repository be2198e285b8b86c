/*
 * Each size carries a width-by-height text that EpgImageStyles matches against an image's
 * resolution. LARGE and SIZE2 share "800x450", so both get the same URL.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

/** This enum lists all possible image sizes. */
public enum ImageSize {

    THUMB("200x113"),
    LARGE("800x450"),
    VTM_THUMB("200x150"),
    VTM_LARGE("400x300"),
    SIZE1("1520x855"),
    SIZE2("800x450"),
    SIZE3("400x225"),
    SIZE4("272x153"),
    SIZE5("120x90"),
    SIZE6("480x270");

    private final String value;

    ImageSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

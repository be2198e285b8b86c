/*
 * Pairs each right type with the text getValue returns, which can differ from the constant name;
 * for example, FREE_CATCH_UP gives "Free catch-up".
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

/** This enum lists all possible right types. */
public enum RightType {

    AVOD("AVOD"),
    SVOD("SVOD"),
    TVOD("TVOD"),
    FVOD("FVOD"),
    FREE_CATCH_UP("Free catch-up"),
    PAY_CATCH_UP("Pay catch-up"),
    START_OVER("Start over"),
    NPVR("nPVR");

    private final String value;

    RightType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

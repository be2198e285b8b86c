/*
 * Callbacks through an ad break: midroll reached, break start and end, ad progress, completion and
 * errors, plus the break kinds.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.interfaces;

public interface AdBreakListener {

    void onMidrollReached(double position);

    void onAdBreakStart();

    void onAdBreakEnd();

    void onAdProgress(double position);

    void onAdComplete();

    void onAdError(String message);

    enum AdBreakKind {
        PREROLL, MIDROLL, POSTROLL
    }
}

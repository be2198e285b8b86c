/*
 * Holds the moat and moat_callback parameters from one Extension; either may be null.
 */
package mobi.zennotix.android.medialaan.stievie.moat.tracking;

public final class ParsedExtension {

    CreativeParameter moat;
    CreativeParameter moatCallback;
}

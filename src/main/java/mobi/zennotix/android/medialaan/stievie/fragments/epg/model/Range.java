/*
 * Mutable pair of int bounds, start and end, with no checks.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.model;

public final class Range {

    public int start;
    public int end;
}

/*
 * Wraps a recording's season string so recordings can be grouped by season; two keys are equal
 * when their season strings are equal.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

/**
 * Key identifying the season of a recording
 */
public final class SeasonKey {
    public final String season;

    public SeasonKey(final Recording recording) {
        season = recording.season;
    }

    @Override
    public final int hashCode() {
        return season.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        return obj instanceof SeasonKey && season.equals(((SeasonKey) obj).season);
    }
}

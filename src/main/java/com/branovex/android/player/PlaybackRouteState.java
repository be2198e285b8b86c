/*
 * An immutable snapshot of the playback route and the display counts, compared, hashed and printed
 * by all four of its fields.
 */
package com.branovex.android.player;

/**
 * Where playback is shown: on a remote route, on an external display, and how many displays and
 * presentation displays there are.
 */
public final class PlaybackRouteState {
    public final boolean remotePlayback;
    public final boolean externalDisplay;
    public final int displayCount;
    public final int presentationDisplayCount;

    public PlaybackRouteState(boolean remotePlayback, boolean externalDisplay, int displayCount,
                              int presentationDisplayCount) {
        this.remotePlayback = remotePlayback;
        this.externalDisplay = externalDisplay;
        this.displayCount = displayCount;
        this.presentationDisplayCount = presentationDisplayCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null. The class is final, so no subclass can break the symmetry
        // of equals.
        if (!(o instanceof PlaybackRouteState)) {
            return false;
        }
        PlaybackRouteState that = (PlaybackRouteState) o;
        return remotePlayback == that.remotePlayback && externalDisplay == that.externalDisplay
                && displayCount == that.displayCount && presentationDisplayCount == that.presentationDisplayCount;
    }

    @Override
    public int hashCode() {
        // Booleans count as 1 or 0, and each step multiplies by 31. Example: remote true, external
        // false, 2 displays and 1 presentation display give ((1*31+0)*31+2)*31+1 = 29854.
        int result = remotePlayback ? 1 : 0;
        result = 31 * result + (externalDisplay ? 1 : 0);
        result = 31 * result + displayCount;
        return 31 * result + presentationDisplayCount;
    }

    @Override
    public String toString() {
        // Example: "PlaybackRouteState{remote=true, external=false, displays=2,
        // presentationDisplays=1}".
        return "PlaybackRouteState{remote=" + remotePlayback + ", external=" + externalDisplay + ", displays="
                + displayCount + ", presentationDisplays=" + presentationDisplayCount + "}";
    }
}

package com.branovex.android.download;

/**
 * The class that implements this interface will provide access to sideloaded tracks.
 */
public interface TrackSource {

    /**
     * @return The sideloaded tracks.
     */
    SideloadedTrack2[] getTracks();
}

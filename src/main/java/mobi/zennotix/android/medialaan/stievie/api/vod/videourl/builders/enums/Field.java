/*
 * Named field choices whose toString returns the constant name exactly, so each value prints as
 * declared, e.g. cuePoints stays cuePoints.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums;

public enum Field {

    seriesIds,
    programIds,
    reconcileIds,
    publications,
    licences,
    geoblocking,
    recording,
    thumbs,
    cuePoints,
    freewheel,
    platform,
    planningcategories,
    videoURL;

    @Override
    public final String toString() {
        return name();
    }
}

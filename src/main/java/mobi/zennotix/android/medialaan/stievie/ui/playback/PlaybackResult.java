/*
 * Holds one resolved playback: whether to cast, plus the VOD item or the broadcast.
 * PlaybackLauncher's observer reads castPlayback and item, and a null item selects its broadcast
 * branch.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

public final class PlaybackResult {

    final boolean castPlayback;
    final VideoItem item;
    private final EpgBroadcast broadcast;

    public PlaybackResult(final boolean castPlayback, final VideoItem item, final EpgBroadcast broadcast) {
        this.castPlayback = castPlayback;
        this.item = item;
        this.broadcast = broadcast;
    }
}

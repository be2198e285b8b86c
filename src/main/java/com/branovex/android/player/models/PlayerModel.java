/*
 * Holds the player's current track catalogue: video groups with their qualities, plus audio, text
 * and thumbnail tracks. It also keeps the video quality most recently matched. findVideoTrack
 * looks up the quality that matches a Format the player switched to and stores it as
 * currentVideoTrack, or clears that field when nothing matches. Text tracks take their group index
 * from their position when added. Equality compares the video, audio and text lists in order,
 * while ignoring thumbnails and the current selection.
 */
package com.branovex.android.player.models;

import com.branovex.logging.Logger;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlayerModel {

    public VideoTrackQuality currentVideoTrack;
    public final List<VideoTrack> trackGroups = new ArrayList<>();
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<TrackInfo> textTracks = new ArrayList<>();
    public final List<ThumbnailDataTrack> thumbnailTracks = new ArrayList<>();

    /**
     * Scans every quality of every group in order and returns the first match. The compared fields
     * are the ones VideoTrackQuality copies from a Format. For HLS container formats, the sample
     * MIME type check is skipped.
     */
    public VideoTrackQuality findVideoTrack(Format format) {
        for (VideoTrack vt : Collections.unmodifiableList(trackGroups)) {
            for (VideoTrackQuality vq : Collections.unmodifiableList(vt.qualities)) {
                boolean formatMatches = vq.bitrate == format.bitrate &&
                                        vq.width == format.width &&
                                        vq.height == format.height &&
                                        vq.frameRate == format.frameRate &&
                                        vq.maxPlayoutRate == format.maxPlayoutRate &&
                                        Util.areEqual(vq.codecs, format.codecs) &&
                                        (Util.areEqual(vq.mimeType, format.sampleMimeType) || "application/x-mpegURL".equals(format.containerMimeType));  // HLS formats match regardless of sample mime type

                if (formatMatches) {
                    currentVideoTrack = vq;
                    return vq;
                }
            }
        }

        // No track that matches
        currentVideoTrack = null;
        Logger.warn("PlayerModel", "Video track change triggered, but no track matches the given format!");
        return null;
    }

    public void addTextTrack(TrackInfo trackInfo) {
        // The index is the list size before the add, so it equals the track's position: the first
        // text track gets 0 and the second gets 1. This correspondence holds only while tracks are
        // appended here and never removed.
        trackInfo.groupIndex = textTracks.size();
        textTracks.add(trackInfo);
    }

    public void addThumbnailTrack(ThumbnailDataTrack track) {
        thumbnailTracks.add(track);
    }

    public List<TrackInfo> getSelectedTextTracks() {
        List<TrackInfo> tracks = new ArrayList<>();
        for (TrackInfo t : textTracks) {
            if (t.selected) {
                tracks.add(t);
            }
        }
        // Returns a new read-only list in textTracks order. Later changes to which tracks are
        // selected do not add or remove entries from it.
        return Collections.unmodifiableList(tracks);
    }

    @Override
    public int hashCode() {
        // Hashes the same three lists that equals compares, so equal models hash alike. Thumbnails
        // and currentVideoTrack are left out of both.
        int result = 0;
        result = 31 * result + (trackGroups.hashCode());
        result = 31 * result + (audioTracks.hashCode());
        result = 31 * result + (textTracks.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PlayerModel that = (PlayerModel) o;

        // Copying to arrays and comparing with Arrays.equals checks the same elements in the same
        // order as comparing the lists would.
        VideoTrack[] left = trackGroups.toArray(new VideoTrack[trackGroups.size()]);
        VideoTrack[] right = that.trackGroups.toArray(new VideoTrack[that.trackGroups.size()]);
        if (!Arrays.equals(left, right)) {
            return false;
        }

        AudioTrack[] leftAudio = audioTracks.toArray(new AudioTrack[audioTracks.size()]);
        AudioTrack[] rightAudio = that.audioTracks.toArray(new AudioTrack[that.audioTracks.size()]);
        if (!Arrays.equals(leftAudio, rightAudio)) {
            return false;
        }

        TrackInfo[] leftText = textTracks.toArray(new TrackInfo[textTracks.size()]);
        TrackInfo[] rightText = that.textTracks.toArray(new TrackInfo[that.textTracks.size()]);
        return Arrays.equals(leftText, rightText);
    }

}

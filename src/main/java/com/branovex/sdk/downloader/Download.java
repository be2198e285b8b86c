/*
 * Holds the state of one stream download: its identity and local folder, the available and
 * selected audio, text and video tracks, its DownloadChunks and the per-track TrackDownloaders.
 * selectNextChunk acts as the scheduler. It first returns an existing chunk that is neither loaded
 * nor loading and belongs to the selection, and otherwise asks the selected tracks' downloaders to
 * allocate more. The index setters sort their arrays because that scan uses binary search. Every
 * setter that changes the selection or the chunks resets cachedLength to -1.
 */
package com.branovex.sdk.downloader;

import android.os.Bundle;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Download implements Serializable {

    /** Unique stream identifier */
    public final String downloadId;

    /** Remote URL of the content */
    final String remoteUrl;

    public final File localBaseFolder;

    /** A list of available audio tracks */
    public AudioTrack[] audioTracks;

    /** A list of available text channels */
    TrackInfo[] textTracks;

    public VideoTrackQuality[] videoQualities;

    /** The selected audio track indexes */
    public int[] audioTrackIndexes;

    public int[] textTrackIndexes;

    /**
     * -1 means no video track is selected; selectNextChunk then matches no video chunk and skips
     * lazy video allocation.
     */
    public int videoTrackIndex = -1;

    public int state = 4;

    int errorCode = -1;

    public TrackDownloader[] videoDownloads;
    public TrackDownloader[] audioDownloads;
    public TrackDownloader[] textDownloads;

    String path;

    /**
     * Stays -1 until setKnownLength, which clamps to zero or more, so once set getTotalLength
     * returns it instead of summing chunks.
     */
    private long knownLength = -1L;

    /**
     * Reset to -1 by every selection or chunk change; this class never assigns it any other value.
     */
    public long cachedLength = -1L;

    public DownloadChunk[] chunks;

    final boolean resumable;

    /** Sequence counter */
    private int idCounter;

    /**
     * Final bundles refilled in place by the setters, never replaced.
     */
    final Bundle requestHeaders = new Bundle();

    final Bundle requestOptions = new Bundle();

    public DrmConfiguration drmConfiguration;

    public Download(String downloadId, String remoteUrl, File localBaseFolder, boolean resumable) {
        this.downloadId = downloadId;
        this.remoteUrl = remoteUrl;
        this.localBaseFolder = localBaseFolder;
        this.resumable = resumable;
    }

    void setVideoQualities(List<VideoTrackQuality> qualities) {
        this.videoQualities = qualities.toArray(new VideoTrackQuality[qualities.size()]);
    }

    public long getTotalLength() {
        // e.g. before setKnownLength, two chunks with 300 and 700 downloaded bytes give 1000; with
        // no chunks the result is 0.
        if (knownLength >= 0) {
            return knownLength;
        }
        long length = 0;
        if (chunks == null) {
            return length;
        }
        for (DownloadChunk chunk : chunks) {
            length += chunk.downloadedBytes;
        }
        return length;
    }

    long getKnownLength() {
        // Unlike getTotalLength, this reports 0 for the unset value -1.
        return knownLength > 0 ? knownLength : 0;
    }

    void setAudioTracks(List<AudioTrack> audioTracks) {
        this.audioTracks = audioTracks.toArray(new AudioTrack[audioTracks.size()]);
    }

    void setTextTracks(List<TrackInfo> textTracks) {
        this.textTracks = textTracks.toArray(new TrackInfo[textTracks.size()]);
    }

    public void setVideoTrackIndex(int videoTrackIndex) {
        cachedLength = -1L;
        this.videoTrackIndex = videoTrackIndex;
    }

    public void setAudioTrackIndexes(int[] audioTrackIndexes) {
        this.audioTrackIndexes = audioTrackIndexes;
        cachedLength = -1L;
        if (this.audioTrackIndexes != null) {
            // Sorted in place, so the caller's array is reordered too; selectNextChunk's
            // Arrays.binarySearch depends on this order.
            Arrays.sort(this.audioTrackIndexes);
        }
    }

    public void setTextTrackIndexes(int[] textTrackIndexes) {
        this.textTrackIndexes = textTrackIndexes;
        cachedLength = -1L;
        if (this.textTrackIndexes != null) {
            Arrays.sort(this.textTrackIndexes);
        }
    }

    /**
     * Gets the download url (file://) if available
     */
    public String getFileUrl() {
        // A path that already carries the scheme is returned unchanged, and a null path yields
        // null.
        if (path != null && !path.startsWith("file://")) {
            return "file://" + path;
        }
        return path;
    }

    void setChunks(DownloadChunk[] chunks) {
        cachedLength = -1L;
        this.chunks = chunks;
    }


    /**
     * Adds chunks to this download
     * @param chunks the chunks to append
     */
    public void addChunks(DownloadChunk[] chunks) {
        if (this.chunks == null) {
            setChunks(chunks);
        } else {
            // New chunks are appended after the existing ones without re-sorting, e.g. 3 existing
            // and 2 new give 5, with the new ones at indices 3 and 4; selectNextChunk scans in
            // this order.
            final DownloadChunk[] newChunks = new DownloadChunk[this.chunks.length + chunks.length];
            System.arraycopy(this.chunks, 0, newChunks, 0, this.chunks.length);
            System.arraycopy(chunks, 0, newChunks, this.chunks.length, chunks.length);
            this.chunks = newChunks;
        }
        cachedLength = -1L;
    }

    public static TrackDownloader findDownloadTrack(TrackDownloader[] tracks, int bitrate) {
        if (tracks == null) {
            return null;
        }
        for (TrackDownloader track : tracks) {
            // Matches bitrateLimit against the given value; selectNextChunk passes selected track
            // indexes here.
            if (track.bitrateLimit == bitrate) {
                return track;
            }
        }
        return null;
    }

    void setKnownLength(long knownLength) {
        this.knownLength = Math.max(0, knownLength);
    }


    /**
     * Selects the next chunk to load: pending chunks of the selected tracks first, then chunks
     * lazily allocated by the track downloaders
     * @param factory the request properties factory passed to the track downloaders
     * @return the next chunk or null if there is none
     */
    DownloadChunk selectNextChunk(final RequestPropertiesFactory factory) throws IOException, InterruptedException {
        // Without a chunk list, even lazy allocation is not attempted.
        if (this.chunks == null) {
            return null;
        }

        // Local copies keep the scan consistent if a setter reassigns these fields during it.
        final int videoTrack = this.videoTrackIndex;
        final int[] audioTrackIndexes = this.audioTrackIndexes;
        final int[] textTrackIndexes = this.textTrackIndexes;

        // Find the first non-loading chunk
        for (final DownloadChunk chunk : chunks) {
            if (!chunk.loaded && !chunk.loading) {
                // mediaType 3 and 4 chunks are returned whatever the selection; other types must
                // match the selected video index or appear in the sorted audio or text index
                // arrays.
                if (chunk.mediaType == 3 || chunk.mediaType == 4) {
                    return chunk;
                } else if ((chunk.mediaType == 0) && chunk.trackIndex == videoTrack) {
                    return chunk;
                } else if (audioTrackIndexes != null && (chunk.mediaType == 1) && Arrays.binarySearch(audioTrackIndexes, chunk.trackIndex) >= 0) {
                    return chunk;
                } else if (textTrackIndexes != null && (chunk.mediaType == 2) && Arrays.binarySearch(textTrackIndexes, chunk.trackIndex) >= 0) {
                    return chunk;
                }
            }
        }

        // Lazy video allocation
        if (videoQualities != null && videoDownloads != null) {
            // Only the selected quality's downloader is asked; a null result falls through to
            // audio.
            if (videoTrack >= 0 && videoTrack < videoQualities.length) {
                final TrackDownloader videoTrackDownloader = videoDownloads[videoTrack];
                final DownloadChunk chunk = videoTrackDownloader.nextChunk(Download.this, factory);
                if (chunk != null) {
                    return chunk;
                }
            }
        }

        // Lazy audio allocation if needed
        if (audioTrackIndexes != null && audioDownloads != null) {
            // Audio downloaders are tried in ascending index order and the first allocated chunk
            // wins; text is tried only when no audio chunk was produced.
            for (int audioTrackIndex : audioTrackIndexes) {
                final TrackDownloader track = findDownloadTrack(audioDownloads, audioTrackIndex);
                if (track != null) {
                    final DownloadChunk chunk = track.nextChunk(Download.this, factory);
                    if (chunk != null) {
                        return chunk;
                    }
                } else {
                    Logger.d("Download", "Unable to find audio track with track index " + audioTrackIndex);
                }
            }
        }

        // Lazy text allocation if needed
        if (textTrackIndexes != null && textDownloads != null) {
            for (int textTrackIndex : textTrackIndexes) {
                final TrackDownloader track = findDownloadTrack(textDownloads, textTrackIndex);
                if (track != null) {
                    final DownloadChunk chunk = track.nextChunk(Download.this, factory);
                    if (chunk != null) {
                        return chunk;
                    }
                } else {
                    Logger.d("Download", "Unable to find text track with track index " + textTrackIndex);
                }

            }
        }
        return null;
    }

    private static BaseTrack findTrackByIndex(BaseTrack[] tracks, int trackIndex) {
        BaseTrack result = null;
        if (tracks != null) {
            int i = 0;
            // Stops at the first track whose groupIndex equals the requested index.
            while (i < tracks.length && result == null) {
                if (tracks[i].groupIndex == trackIndex) {
                    result = tracks[i];
                }
                i++;
            }
        }
        return result;
    }

    public int nextSequence() {
        // Post-increment, so the first call returns 0.
        return idCounter++;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Download download = (Download) o;

        // Compares identity, track lists, selection, path and chunks; state, errorCode, the
        // downloaders and the lengths are left out, matching the fields hashCode combines.
        return videoTrackIndex == download.videoTrackIndex &&
            downloadId.equals(download.downloadId) &&
            remoteUrl.equals(download.remoteUrl) &&
            localBaseFolder.equals(download.localBaseFolder) &&
            Arrays.equals(audioTracks, download.audioTracks) &&
            Arrays.equals(textTracks, download.textTracks) &&
            Arrays.equals(videoQualities, download.videoQualities) &&
            Arrays.equals(audioTrackIndexes, download.audioTrackIndexes) &&
            Arrays.equals(textTrackIndexes, download.textTrackIndexes) &&
            (path != null ? path.equals(download.path) : download.path == null) &&
            Arrays.equals(chunks, download.chunks);

    }

    @Override
    public int hashCode() {
        int result = downloadId.hashCode();
        result = 31 * result + remoteUrl.hashCode();
        result = 31 * result + localBaseFolder.hashCode();
        result = 31 * result + Arrays.hashCode(audioTracks);
        result = 31 * result + Arrays.hashCode(textTracks);
        result = 31 * result + Arrays.hashCode(videoQualities);
        result = 31 * result + Arrays.hashCode(audioTrackIndexes);
        result = 31 * result + Arrays.hashCode(textTrackIndexes);
        result = 31 * result + videoTrackIndex;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(chunks);
        return result;
    }

    @Override
    public String toString() {
        return "Download{" +
            "id='" + downloadId + '\'' +
            ", remoteUrl='" + remoteUrl + '\'' +
            ", state=" + state +
            ", localBaseFolder=" + localBaseFolder +
            '}';
    }

    BaseTrack[] getSelectedAudioTracks() {
        if (audioTrackIndexes == null) {
            return null;
        }
        List<BaseTrack> tracks = new ArrayList<>();
        // Follows the sorted index order; indexes without a matching groupIndex are skipped, so
        // the result can be shorter than the selection or empty.
        for (int trackIndex : audioTrackIndexes) {
            BaseTrack audioTrack = findTrackByIndex(audioTracks, trackIndex);
            if (audioTrack != null) {
                tracks.add(audioTrack);
            }
        }
        return tracks.toArray(new BaseTrack[tracks.size()]);
    }

    public BaseTrack[] getSelectedTextTracks() {
        if (textTrackIndexes == null) {
            return null;
        }
        List<BaseTrack> tracks = new ArrayList<>();
        for (int trackIndex : textTrackIndexes) {
            BaseTrack textTrack = findTrackByIndex(textTracks, trackIndex);
            if (textTrack != null) {
                tracks.add(textTrack);
            }
        }
        return tracks.toArray(new BaseTrack[tracks.size()]);
    }

    public void setRequestHeaders(Bundle headers) {
        copyBundle(this.requestHeaders, headers);
    }

    public void setRequestOptions(Bundle options) {
        copyBundle(this.requestOptions, options);
    }

    private static void copyBundle(Bundle to, Bundle from) {
        // Clearing first means a null or empty source leaves the target empty.
        to.clear();
        if (from != null && from.size() > 0) {
            to.putAll(from);
        }
    }

    static void copyMapToBundle(Bundle to, Map<String, String> from) {
        to.clear();
        if (from != null && from.size() != 0) {
            for (Map.Entry<String, String> entry : from.entrySet()) {
                // Entries with a null key or a null value are dropped.
                if (entry.getKey() != null && entry.getValue() != null) {
                    to.putString(entry.getKey(), entry.getValue());
                }
            }
        }
    }

}

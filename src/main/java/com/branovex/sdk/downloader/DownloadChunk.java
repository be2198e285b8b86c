package com.branovex.sdk.downloader;

import android.net.Uri;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import com.branovex.utils.UriEncoder;

import java.io.File;

/**
 * A chunk of a download representing a download segment or a manifest
 */
public final class DownloadChunk implements Comparable {
    final Uri uri;

    /** Start offset of the download */
    final long position;

    /** Length of the download if known */
    public long length;

    /**
     * 3 is the manifest; the download loop treats 0 as video, 1 as audio, 2 as text, and 3 and 4
     * as always needed.
     */
    public final int mediaType;

    final int chunkType;

    /** The track which this chunk is associated with */
    TrackDownloader track;

    /** An optional persistent type of download */
    boolean persistent;

    /** The full path of the file on disk */
    public String localPath;

    /** The number of bytes which were downloaded so far */
    volatile long downloadedBytes;

    /** The chunk was already found on disk */
    volatile boolean cached;

    /** The chunk is being loaded */
    volatile boolean loading;

    /** The chunk is completely loaded and cached for offline use */
    volatile boolean loaded;

    public int retryCount;

    /** Start time of the chunk in microseconds, or -1 */
    long startTimeUs;

    long endTimeUs;

    /**
     * -1 until a track is assigned.
     */
    public int trackIndex = -1;

    public DownloadChunk(Uri uri, int mediaType, int chunkType, long startTimeUs, long endTimeUs, long position, long length) {
        this.uri = uri;
        this.mediaType = mediaType;
        this.chunkType = chunkType;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.position = position;
        this.length = length;
    }

    /**
     * Manifest chunks first, then ascending mediaType, then descending chunkType, then ascending
     * position; for example, video (0) sorts before audio (1).
     */
    @Override
    public int compareTo(Object o) {
        DownloadChunk chunk = (DownloadChunk) o;
        if (mediaType != chunk.mediaType) {
            if (mediaType == 3) { // manifest chunks always come first
                return -1;
            }
            if (chunk.mediaType == 3) { // manifest chunks always come first
                return 1;
            }
            return mediaType - chunk.mediaType;
        } else {
            // if same media type, order by chunk type (descending), then by position
            final int chunkTypeIndex = chunk.chunkType - chunkType;
            if (chunkTypeIndex != 0) {
                return chunkTypeIndex;
            }
            else if (position < chunk.position) { //Order by position
                return -1;
            } else if (position == chunk.position) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadChunk chunk = (DownloadChunk) o;

        if (mediaType != chunk.mediaType) return false;
        if (chunkType != chunk.chunkType) return false;
        if (startTimeUs != chunk.startTimeUs) return false;
        if (endTimeUs != chunk.endTimeUs) return false;
        if (position != chunk.position) return false;
        if (length != chunk.length) return false;
        if (downloadedBytes != chunk.downloadedBytes) return false;
        return uri.equals(chunk.uri);
    }

    @Override
    public int hashCode() {
        int result = uri.hashCode();
        result = 31 * result + mediaType;
        result = 31 * result + chunkType;
        result = 31 * result + (int) (startTimeUs ^ (startTimeUs >>> 32));
        result = 31 * result + (int) (endTimeUs ^ (endTimeUs >>> 32));
        result = 31 * result + (int) (position ^ (position >>> 32));
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + (int) (downloadedBytes ^ (downloadedBytes >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DownloadChunk{" +
            "uri=" + uri +
            ", position=" + position +
            ", length=" + length +
            ", mediaType=" + mediaType +
            ", chunkType=" + chunkType +
            '}';
    }

    /**
     * Manifest chunk: mediaType 3, chunkType 4, no times, offset 0.
     */
    static DownloadChunk fromUrl(String url, long length) {
        return new DownloadChunk(Uri.parse(url), 3, 4, -1, -1, 0, length);
    }

    /**
     * Length -1 means unknown; start and end times exist only for media chunks.
     */
    static DownloadChunk fromChunk(int mediaType, Chunk c) {
        if (c instanceof MediaChunk) {
            final MediaChunk chunk = (MediaChunk) c;
            return new DownloadChunk(chunk.dataSpec.uri, mediaType, c.type, chunk.startTimeUs, chunk.endTimeUs, 0, -1);
        } else {
            return new DownloadChunk(c.dataSpec.uri, mediaType, c.type, -1, -1, 0, -1);
        }
    }

    /**
     * A null prefix keeps only the last URI segment. Otherwise the encoded URI is used, with the
     * prefix removed only when non-empty and leading.
     */
    public static File buildLocalFile(DownloadChunk chunk, String rootPath, String pathPrefix) {
        // convert the uri into a relative path
        String path;
        if (pathPrefix == null) {
            path = chunk.uri.getLastPathSegment();
        } else {
            path = (UriEncoder.encode(chunk.uri));
            if (!pathPrefix.isEmpty() && path.startsWith(pathPrefix)) {
                path = path.substring(pathPrefix.length());
            }
        }
        return new File(rootPath, path);
    }
}

/*
 * Reads and writes the track selection saved next to a downloaded media file. load finds a JSON
 * file named download.info in the media file's directory and parses four arrays: video, audio and
 * text track ids plus sideloaded subtitle tracks. The static helpers intsToJson, sideloadedToJson
 * and toPackedIds build the same JSON shapes and packed ids that load and toTracks read back.
 * Track ids may be packed by TrackIds (renderer index in the high 16 bits, track index in the low
 * bits, flag bits 0xf000 set) or be plain legacy indexes, and toTracks handles both.
 */
package com.branovex.android.download;

import android.net.Uri;

import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;
import com.branovex.android.player.IntRange;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTracks {
    /**
     * Each field is null when download.info is absent or that section could not be read, and an
     * empty array or list when the section exists but is empty.
     */
    public final int[] videoTracks;
    public final int[] audioTracks;
    public final int[] textTracks;
    public final List<BaseTrack> sideloadedTracks;

    private DownloadTracks(int[] videoTracks, int[] audioTracks, int[] textTracks, List<BaseTrack> sideloaded) {
        this.videoTracks = videoTracks;
        this.audioTracks = audioTracks;
        this.textTracks = textTracks;
        this.sideloadedTracks = sideloaded;
    }

    /**
     * Returns null rather than an empty list when no audio ids were loaded, because toTracks
     * passes a null array through.
     */
    public final List<IntRange> getAudioTracks() {
        return toTracks(audioTracks);
    }

    public final List<IntRange> getTextTracks() {
        return toTracks(textTracks);
    }

    public static DownloadTracks load(String path) {
        int[] videoTracks;
        int[] audioTracks;
        int[] textTracks;
        List<BaseTrack> sideloaded;
        // A null or empty path, an unparseable URI or a non-file URI all give an instance whose
        // four fields are null, the same result as a missing info file.
        if (path == null || path.isEmpty()) {
            return new DownloadTracks(null, null, null, null);
        } else {
            Uri uri;
            try {
                uri = Uri.parse(path);
            } catch (Exception e) {
                return new DownloadTracks(null, null, null, null);
            }
            if (!Util.isLocalFileUri(uri)) {
                return new DownloadTracks(null, null, null, null);
            }
            File mediaFile = new File(uri.getPath());
            // The info file is looked up beside the media file, so for a media path like
            // /x/movie/video.mp4 it reads /x/movie/download.info.
            File infoFile = new File(mediaFile.getParentFile(), "download.info");
            JSONObject jsonInfo = null;
            videoTracks = null;
            audioTracks = null;
            textTracks = null;
            sideloaded = null;
            if (infoFile.exists()) {
                try {
                    jsonInfo = new JSONObject(IoUtils.readToString(new BufferedInputStream(new FileInputStream(infoFile))));
                } catch (Exception e) {
                    Logger.d("ContentValues", "Unable to parse download.info: " + e.getMessage());
                }
                // Each section is parsed in its own try block, so a missing or malformed key
                // (getJSONArray throws) only leaves that one field null while the other sections
                // still load.
                if (jsonInfo != null) {
                    try {
                        videoTracks = jsonToInts(jsonInfo.getJSONArray("videoTracks"));
                    } catch (Exception e) {
                        Logger.e("ContentValues", "Unable to parse download.info video tracks: " + e.getMessage());
                    }
                    try {
                        audioTracks = jsonToInts(jsonInfo.getJSONArray("audioTracks"));
                    } catch (Exception e) {
                        Logger.e("ContentValues", "Unable to parse download.info audio tracks: " + e.getMessage());
                    }
                    try {
                        textTracks = jsonToInts(jsonInfo.getJSONArray("textTracks"));
                    } catch (Exception e) {
                        Logger.e("ContentValues", "Unable to parse download.info text tracks: " + e.getMessage());
                    }
                    try {
                        sideloaded = jsonToSideloaded(jsonInfo.getJSONArray("sideloadedTracks"));
                    } catch (Exception e) {
                        Logger.e("ContentValues", "Unable to parse download.info sideloaded tracks: " + e.getMessage());
                    }
                }
            }
            return new DownloadTracks(videoTracks, audioTracks, textTracks, sideloaded);
        }
    }

    /**
     * Writes only TrackInfo entries and skips nulls and other BaseTrack subtypes; a JSONException
     * partway through returns whatever was added before it.
     */
    public static JSONArray sideloadedToJson(BaseTrack[] sideloadedTracks) {
        JSONArray array = new JSONArray();
        if (sideloadedTracks != null) {
            try {
                for (BaseTrack t : sideloadedTracks) {
                    if (t == null) {
                        continue;
                    }
                    JSONObject tr = new JSONObject();
                    if (t instanceof TrackInfo) {
                        TrackInfo ti = (TrackInfo) t;
                        // The role field is stored under SUBTITLE_URL, and jsonToSideloaded reads
                        // that key back into role, so the round trip keeps the value.
                        tr.put("SUBTITLE_URL", ti.role);
                        tr.put("SUBTITLE_MIME", ti.mimeType);
                        tr.put("SUBTITLE_LANGUAGE", ti.language);
                        tr.put("SUBTITLE_NAME", ti.name);
                        // 2 marks a sideloaded subtitle track
                        tr.put("type", 2);
                        array.put(tr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static JSONArray intsToJson(int[] tracks) {
        JSONArray array = new JSONArray();
        // A null or empty input gives an empty JSON array, which jsonToInts later reads back as an
        // empty int array rather than null.
        if (tracks != null && tracks.length > 0) {
            for (int trackId : tracks) {
                array.put(trackId);
            }
        }
        return array;
    }

    private static int[] jsonToInts(JSONArray array) throws JSONException {
        // A JSONException from getInt on a non-integer element propagates, and load then logs it
        // and leaves that track array null.
        if (array == null || array.length() == 0) {
            return new int[0];
        }

        int[] targets = new int[array.length()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = array.getInt(i);
        }
        return targets;
    }

    private static List<BaseTrack> jsonToSideloaded(JSONArray array) {
        if (array == null || array.length() == 0) {
            return Collections.emptyList();
        }

        List<BaseTrack> sideloaded = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            BaseTrack targetTrack = null;
            try {
                JSONObject trackBundle = array.getJSONObject(i);
                int type = trackBundle.getInt("type");
                // Only type 2, written by sideloadedToJson, is rebuilt; any other type is logged
                // and skipped, leaving targetTrack null.
                switch (type) {
                    case 2: {
                        TrackInfo info = new TrackInfo();
                        info.role = trackBundle.getString("SUBTITLE_URL");
                        info.language = trackBundle.getString("SUBTITLE_LANGUAGE");
                        info.name = trackBundle.getString("SUBTITLE_NAME");
                        info.mimeType = trackBundle.getString("SUBTITLE_MIME");
                        targetTrack = info;
                        break;
                    }
                    default:
                        Logger.d("ContentValues", "Unsupported track type: " + type);
                }
            } catch (JSONException e) {
                Logger.d("ContentValues", "Exception while reading sideloaded track.");
                e.printStackTrace();
                continue;
            }
            if (targetTrack != null) {
                sideloaded.add(targetTrack);
            }
        }
        return sideloaded;
    }

    /**
     * Converts stored ids to IntRange values, passing the track index first and the group second.
     */
    private static List<IntRange> toTracks(int[] ids) {
        List<IntRange> targets = null;
        if (ids != null) {
            targets = new ArrayList<>();
            for (int track : ids) {
                int group = TrackIds.getGroupIndex(track);
                int trackId = TrackIds.getTrackIndex(track);
                // TrackIds returns -1 for both parts only when the 0xf000 flag bits are not all
                // set, which marks a legacy unpacked id. For example 3 becomes IntRange(3, 0),
                // while packTrackId(2, 1) = 0x1f002 becomes IntRange(2, 1).
                boolean legacy = group == -1 && trackId == -1;

                if (legacy) {
                    targets.add(new IntRange(track, 0));
                } else {
                    targets.add(new IntRange(trackId, group));
                }
            }
        }
        return targets;
    }

    /**
     * Packs each non-null track's trackIndex and rendererIndex with TrackIds. A null input returns
     * null, and an input holding only nulls returns an empty array.
     */
    public static int[] toPackedIds(BaseTrack[] sideloadedTracks) {
        int[] arr = null;
        if (sideloadedTracks != null) {
            // The first pass counts non-null entries so the result array is sized exactly, and the
            // second pass fills it in order with a separate write index.
            int count = 0;
            for (BaseTrack it : sideloadedTracks) {
                if (it != null) {
                    count++;
                }
            }
            arr = new int[count];
            int index = 0;
            for (int i = 0; i < sideloadedTracks.length; i++) {
                if (sideloadedTracks[i] != null) {
                    arr[index] = TrackIds.packTrackId(sideloadedTracks[i].trackIndex, sideloadedTracks[i].rendererIndex);
                    index++;
                }
            }
        }
        return arr;
    }
}

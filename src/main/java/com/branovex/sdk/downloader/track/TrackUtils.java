/*
 * Turns DASH and SmoothStreaming manifests into the player's track models: TrackInfo lists for
 * text, AudioTrack lists for audio, and VideoTrack groups that hold VideoTrackQuality entries. The
 * builders all go through getDashTracks or getSsTracks. These walk the first DASH period's
 * adaptation sets, or the SS stream elements, of one type. They keep an entry only if the per-set
 * selection from createDashFilter or createSsFilter contains its index. A null filter options
 * object, or an IOException while selecting, yields no selection and keeps everything.
 * filterSupportedAudio is a separate pass over audio tracks that were already built.
 */
package com.branovex.sdk.downloader.track;

import com.branovex.utils.CodecUtils;
import com.branovex.logging.Logger;
import com.branovex.android.player.AudioCapabilitiesHolder;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest.StreamElement;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds static helpers only and keeps no state between calls.
 */
final class TrackUtils {
    /**
     * Each kept text representation becomes a TrackInfo. Its rendererIndex is the adaptation-set
     * index in period 0, trackIndex is the representation index within that set, and groupIndex is
     * a running count across all sets. For example, sets 2 (two reps) and 4 (one rep) give group
     * indices 0, 1, 2.
     */
    static List<TrackInfo> getDashTextTracks(DashManifest manifest, DashFilterOptions filter) {
        List<TrackInfo> ret = new ArrayList<>();
        int groupIndex = 0;
        for (DashTrack dt : getDashTracks(manifest, C.TRACK_TYPE_TEXT, filter)) {
            TrackInfo track = new TrackInfo(dt.representation.format);
            track.rendererIndex = dt.adaptationSet;
            track.trackIndex = dt.index;
            track.groupIndex = groupIndex++;
            ret.add(track);
        }
        return ret;
    }

    /**
     * Uses the same mapping for SS text streams, with rendererIndex being the stream element
     * index. The element supplies the language only when the format has none, and always supplies
     * the name.
     */
    static List<TrackInfo> getSsTextTracks(SsManifest manifest, SsFilterOptions filter) {
        List<TrackInfo> ret = new ArrayList<>();
        int groupIndex = 0;
        for (SsTrack st : getSsTracks(manifest, C.TRACK_TYPE_TEXT, filter)) {
            TrackInfo track = new TrackInfo(st.format);
            track.rendererIndex = st.streamIndex;
            track.trackIndex = st.index;
            track.groupIndex = groupIndex++;
            if (st.format.language == null) {
                track.language = st.element.language;
            }
            track.name = st.element.name;
            ret.add(track);
        }
        return ret;
    }

    /**
     * All audio tracks share the duration of period 0 as returned by getDashDurationUs, which may
     * be C.TIME_UNSET. Indices are assigned as for text tracks.
     */
    static List<AudioTrack> getDashAudioTracks(DashManifest manifest, DashFilterOptions filter) {
        List<AudioTrack> ret = new ArrayList<>();
        int groupIndex = 0;
        long dashDurationUs = getDashDurationUs(manifest);
        for (DashTrack dt : getDashTracks(manifest, C.TRACK_TYPE_AUDIO, filter)) {
            AudioTrack track = new AudioTrack(dashDurationUs, dt.representation.format);
            track.groupIndex = groupIndex++;
            track.rendererIndex = dt.adaptationSet;
            track.trackIndex = dt.index;
            ret.add(track);
        }
        return ret;
    }

    static List<AudioTrack> getSsAudioTracks(SsManifest manifest, SsFilterOptions filter) {
        List<AudioTrack> ret = new ArrayList<>();
        int groupIndex = 0;
        for (SsTrack st : getSsTracks(manifest, C.TRACK_TYPE_AUDIO, filter)) {
            // SS audio tracks take the duration of the whole manifest and use the stream element
            // name as their title.
            AudioTrack track = new AudioTrack(manifest.durationUs, st.format);
            track.groupIndex = groupIndex++;
            track.rendererIndex = st.streamIndex;
            track.trackIndex = st.index;
            track.title = st.element.name;
            if (st.format.language == null) {
                track.language = st.element.language;
            }
            ret.add(track);
        }
        return ret;
    }

    /**
     * Returns a new list in input order, dropping tracks whose codecs resolve to a MIME type the
     * device can neither pass through nor decode.
     */
    static List<AudioTrack> filterSupportedAudio(List<AudioTrack> tracks) {
        List<AudioTrack> supportedTracks = new ArrayList<>();
        for (AudioTrack audioTrack : tracks) {
            boolean trackSupported = false;
            try {
                // The MIME type comes from the track's codecs string; the same value is recomputed
                // below for the encoding check and the decoder check.
                String mimeType = AudioTrack.mimeFromCodecs(audioTrack.codecs);
                boolean supported = true;
                // Unknown audio types are kept; everything else needs passthrough support or a decoder
                if (!(MimeTypes.isAudio(mimeType) && "audio/x-unknown".equals(mimeType))) {
                    AudioCapabilities capabilities = AudioCapabilitiesHolder.getInstance(null).audioCapabilities;
                    String encodingMimeType = AudioTrack.mimeFromCodecs(audioTrack.codecs);
                    // Passthrough counts only when audio capabilities are available and report
                    // support for the encoding CodecUtils maps the MIME type to. Otherwise the
                    // track falls back to the decoder test.
                    if (!(capabilities != null && capabilities.supportsEncoding(CodecUtils.getEncoding(encodingMimeType)))) {
                        String decoderMimeType = AudioTrack.mimeFromCodecs(audioTrack.codecs);
                        // A track without a MediaCodec decoder is still kept if its MIME type is
                        // listed in CodecUtils.supportedMimeTypes.
                        boolean hasDecoder = MediaCodecUtil.getDecoderInfo(decoderMimeType, false) != null;
                        boolean knownMimeType = CodecUtils.supportedMimeTypes.contains(decoderMimeType);
                        if (!hasDecoder && !knownMimeType) {
                            supported = false;
                        }
                    }
                }
                trackSupported = supported;
            } catch (MediaCodecUtil.DecoderQueryException e) {
               Logger.e("TrackUtils", "Unable ot check codec support for audio track: " + e.getMessage());
            }
            if (trackSupported) {
                supportedTracks.add(audioTrack);
            }
        }
        return supportedTracks;
    }

    /**
     * Generate a list of video groups from a DASH manifest
     */
    static List<VideoTrack> getDashVideoGroups(DashManifest manifest, DashFilterOptions filter) {
        List<VideoTrack> ret = new ArrayList<>();
        // -1 never equals a real adaptation-set index, so the first video track always opens a
        // group. getDashTracks emits tracks set by set, so each adaptation set with at least one
        // kept representation becomes one group.
        int lastAdaptationSet = -1;
        for (DashTrack dt : getDashTracks(manifest, C.TRACK_TYPE_VIDEO, filter)) {
            if (lastAdaptationSet != dt.adaptationSet) {
                lastAdaptationSet = dt.adaptationSet;

                VideoTrack group = new VideoTrack();
                group.rendererIndex = dt.adaptationSet;
                ret.add(group);
            }

            // This is always true once a group has been opened above. Priority is the
            // representation index. For example, video sets 1 (reps 0, 1, 2) and 3 (reps 0, 1)
            // give two groups, with priorities 0 to 2 and 0 to 1.
            if (ret.size() - 1 >= 0) {
                VideoTrack lastGroup = ret.get(ret.size() - 1);
                VideoTrackQuality quality = new VideoTrackQuality(dt.representation.format);
                quality.priority = dt.index;
                lastGroup.addQuality(quality);
            }
        }
        return ret;
    }

    /**
     * Generates a list of video groups from a SS manifest.
     */
    static List<VideoTrack> getSsVideoGroups(SsManifest manifest, SsFilterOptions filter) {
        // We create one group for each stream element and each format is a quality
        List<VideoTrack> ret = new ArrayList<>();
        // Uses the same run detection as the DASH version, keyed on the stream element index.
        // Elements with no kept formats get no group.
        int lastStream = -1;
        for (SsTrack st : getSsTracks(manifest, C.TRACK_TYPE_VIDEO, filter)) {
            if (lastStream != st.streamIndex) {
                lastStream = st.streamIndex;
                VideoTrack group = new VideoTrack();
                group.rendererIndex = st.streamIndex;
                ret.add(group);
            }
            if (ret.size() - 1 >= 0) {
                VideoTrack lastGroup = ret.get(ret.size() - 1);
                VideoTrackQuality quality = new VideoTrackQuality(st.format);
                quality.priority = st.index;
                lastGroup.addQuality(quality);
            }
        }
        return ret;
    }


    /**
     * Creates a list of DASH tracks of the given type from the first period, optionally filtered.
     */
    private static List<DashTrack> getDashTracks(DashManifest manifest, int type, DashFilterOptions dashFilter) {
        // Only the first period is read, so representations in later periods never appear in the
        // result.
        Period period = manifest.getPeriod(0);
        List<DashTrack> ret = new ArrayList<>();
        for (int i = 0; i < period.adaptationSets.size(); ++i) {
            AdaptationSet adaptationSet = period.adaptationSets.get(i);
            if (adaptationSet.type == type) {
                // The selection is rebuilt for each matching adaptation set; a null selection
                // keeps every representation of that set.
                DashSelection selectedFormats = createDashFilter(manifest, i, dashFilter);
                for (int j = 0; j < adaptationSet.representations.size(); ++j) {
                    Representation representation = adaptationSet.representations.get(j);
                    if (selectedFormats == null || selectedFormats.selected.contains(j)) {
                        ret.add(new DashTrack(j, i, representation));
                    } else {
                        // Only rejected video representations are logged, as width x height and
                        // bitrate in whole kbps. For example, bitrate 4500000 at 1920x1080 prints
                        // 1920x1080@4500kbps.
                        if (type == C.TRACK_TYPE_VIDEO && representation != null && representation.format != null) {
                            Format f = representation.format;
                            Logger.w("TrackUtils", "Removed video representation: " + f.width +
                                "x" +
                                f.height +
                                "@" +
                                (f.bitrate / 1000) +
                                "kbps");
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the duration of period 0 unchanged, so C.TIME_UNSET passes through when the duration
     * is unknown.
     */
    private static long getDashDurationUs(DashManifest manifest) {
        if (manifest.getPeriodDurationUs(0) == C.TIME_UNSET) {
            return C.TIME_UNSET;
        } else {
            return manifest.getPeriodDurationUs(0);
        }
    }

    /**
     * Generate a list of manifest tracks given a manifest, a stream type and an optional filter.
     */
    private static List<SsTrack> getSsTracks(SsManifest manifest, int type, SsFilterOptions filter) {
        List<SsTrack> ret = new ArrayList<>();
        for (int i = 0; i < manifest.streamElements.length; ++i) {
            SsManifest.StreamElement streamElement = manifest.streamElements[i];
            if (streamElement.type == type) {
                // As with DASH, the selection is built per matching element, and a null result
                // keeps every format of that element.
                SsSelection ssFilter = createSsFilter(manifest, i, filter);
                for (int j = 0; j < streamElement.formats.length; ++j) {
                    Format format = streamElement.formats[j];
                    if (ssFilter == null || ssFilter.selected.contains(j)) {
                        ret.add(new SsTrack(j, i, streamElement, format));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Builds the set of representation indices kept for one adaptation set. It loops over every
     * set of the filter's trackType in period 0, but the DashSelection records only calls for the
     * set it was created with. If the filter's trackType differs from the type the caller is
     * collecting, the selection stays empty and all of that set's representations are dropped.
     */
    private static DashSelection createDashFilter(DashManifest manifest, int adaptationSet, DashFilterOptions dashFilter) {
        if (dashFilter == null) {
            return null;
        } else {
            try {
                DashSelection selection = new DashSelection(0, adaptationSet);
                if (dashFilter.selectAll) {
                    Period period = manifest.getPeriod(0);
                    for (int setIndex = 0; setIndex < period.adaptationSets.size(); ++setIndex) {
                        AdaptationSet data = period.adaptationSets.get(setIndex);
                        if (data.type == dashFilter.trackType) {
                            if (data.type == C.TRACK_TYPE_VIDEO) {
                                // With selectAll, video keeps every index 0..n-1, just as the
                                // other types do.
                                int[] indices = new int[data.representations.size()];
                                for (int i = 0; i < indices.length; ++i) {
                                    indices[i] = i;
                                }

                                if (indices.length > 1) {
                                    selection.addAllSelected(0, setIndex, indices);
                                }

                                for (int indexed : indices) {
                                    selection.addSelected(0, setIndex, indexed);
                                }
                            } else {
                                for (int indexed = 0; indexed < data.representations.size(); ++indexed) {
                                    selection.addSelected(0, setIndex, indexed);
                                }
                            }
                        }
                    }
                } else {
                    Period period = manifest.getPeriod(0);
                    for (int setIndex = 0; setIndex < period.adaptationSets.size(); ++setIndex) {
                        AdaptationSet data = period.adaptationSets.get(setIndex);
                        if (data.type == dashFilter.trackType) {
                            if (data.type == C.TRACK_TYPE_VIDEO) {
                                // The selector receives formats in representation order, so the
                                // indices it returns are representation indices. The last argument
                                // is true unless the filter is unrestricted.
                                int[] indices = VideoFormatSelector.selectFormats(dashFilter.context, toFormatList(data.representations), !dashFilter.unrestricted);
                                // The bulk add and the single adds insert the same indices; the
                                // TreeSet keeps each index once.
                                if (indices.length > 1) {
                                    selection.addAllSelected(0, setIndex, indices);
                                }

                                for (int indexed : indices) {
                                    selection.addSelected(0, setIndex, indexed);
                                }
                            } else if (data.type == C.TRACK_TYPE_AUDIO) {
                                for (int indexed = 0; indexed < data.representations.size(); ++indexed) {
                                    Representation representation = data.representations.get(indexed);
                                    // Without selectAll, audio representations are kept only when
                                    // PlayerController accepts their codecs string.
                                    if (PlayerController.isCodecSupported(representation.format.codecs)) {
                                        selection.addSelected(0, setIndex, indexed);
                                    }
                                }
                            } else if (data.type == C.TRACK_TYPE_TEXT) {
                                // Text representations are always kept in full.
                                for (int indexed = 0; indexed < data.representations.size(); ++indexed) {
                                    selection.addSelected(0, setIndex, indexed);
                                }
                            }
                        }
                    }
                }

                return selection;
            } catch (IOException e) {
                Logger.w("TrackUtils", "Error while filtering elements: " + e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * This is the SS counterpart, keyed on the stream element index. Here selectAll only affects
     * video: audio formats still go through the codec check even when selectAll is set.
     */
    private static SsSelection createSsFilter(SsManifest manifest, int streamElementIndex, SsFilterOptions ssFilter) {
        if (ssFilter == null) {
            return null;
        } else {
            try {
                SsSelection selection = new SsSelection(streamElementIndex);

                for (int elementIndex = 0; elementIndex < manifest.streamElements.length; ++elementIndex) {
                    StreamElement element = manifest.streamElements[elementIndex];
                    if (element.type == ssFilter.trackType) {
                        int formatCount = element.formats.length;
                        if (ssFilter.trackType == C.TRACK_TYPE_VIDEO) {
                            int[] bestVideo;
                            if (!ssFilter.selectAll) {
                                // Formats are passed in element order, so the returned indices
                                // index element.formats directly.
                                bestVideo = VideoFormatSelector.selectFormats(ssFilter.context, Arrays.asList(element.formats), !ssFilter.unrestricted);
                            } else {
                                bestVideo = new int[formatCount];
                                for (int i = 0; i < formatCount; ++i) {
                                    bestVideo[i] = i;
                                }
                            }

                            if (bestVideo.length > 1) {
                                selection.addAllSelected(elementIndex, bestVideo);
                            }

                            for (int format : bestVideo) {
                                selection.addSelected(elementIndex, format);
                            }
                        } else if (ssFilter.trackType == C.TRACK_TYPE_AUDIO) {
                            for (int i = 0; i < formatCount; ++i) {
                                Format format = element.formats[i];
                                if (PlayerController.isCodecSupported(format.codecs)) {
                                    selection.addSelected(elementIndex, i);
                                }
                            }
                        } else if (ssFilter.trackType == C.TRACK_TYPE_TEXT) {
                            for (int i = 0; i < formatCount; ++i) {
                                selection.addSelected(elementIndex, i);
                            }
                        }
                    }
                }

                return selection;
            } catch (IOException e) {
                Logger.w("TrackUtils", "Error while filtering elements: " + e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * Keeps the list order so that positions match representation indices for the selector.
     */
    private static List<Format> toFormatList(List<Representation> representations) {
        List<Format> ret = new ArrayList<>();
        for (Representation representation : representations) {
            ret.add(representation.format);
        }
        return ret;
    }

    /**
     * Represents one kept SS format: index is its position in the element's formats array, and
     * streamIndex is the element's position in the manifest.
     */
    static final class SsTrack {
        final int index;
        final int streamIndex;
        final Format format;
        final StreamElement element;

        SsTrack(int index, int streamIndex, StreamElement streamElement, Format format) {
            this.index = index;
            this.streamIndex = streamIndex;
            this.format = format;
            element = streamElement;
        }
    }

    /**
     * Represents one kept DASH representation: index is its position within its adaptation set,
     * and adaptationSet is that set's index in period 0.
     */
    static final class DashTrack {
        final int index;
        final int adaptationSet;
        final Representation representation;

        DashTrack(int index, int adaptationSet, Representation representation) {
            this.index = index;
            this.adaptationSet = adaptationSet;
            this.representation = representation;
        }
    }

    /**
     * Collects representation indices for one adaptation set. selected is a TreeSet, so indices
     * stay sorted and duplicates collapse.
     */
    static final class DashSelection implements DashFilterOptions.DashSelectionListener {
        private final int period;
        private final int adaptationSet;
        final Set<Integer> selected;

        DashSelection(int period, int adaptationSet) {
            // The period argument is not stored and the field is always 0, so the period check in
            // both callbacks always passes and only the adaptation set decides.
            this.period = 0;
            this.adaptationSet = adaptationSet;
            selected = new TreeSet<>();
        }

        @Override
        public final void addAllSelected(int period, int adaptationSet, int[] representation) {
            // Calls for any other adaptation set are ignored.
            if (this.period == 0 && adaptationSet == this.adaptationSet) {
                for (int selection : representation) {
                    selected.add(selection);
                }
            }
        }

        @Override
        public final void addSelected(int period, int adaptationSet, int representation) {
            if (this.period == 0 && adaptationSet == this.adaptationSet) {
                selected.add(representation);
            }
        }
    }

    /**
     * Collects format indices for one stream element and ignores calls for any other element. The
     * TreeSet keeps the indices sorted and unique.
     */
    static final class SsSelection implements SsFilterOptions.SsSelectionListener {
        private final int streamIndex;
        final Set<Integer> selected;

        SsSelection(int streamIndex) {
            this.streamIndex = streamIndex;
            selected = new TreeSet<>();
        }

        @Override
        public final void addAllSelected(int streamIndex, int[] selection) {
            if (streamIndex == this.streamIndex) {
                for (int select : selection) {
                    this.selected.add(select);
                }
            }
        }

        @Override
        public final void addSelected(int streamIndex, int format) {
            if (streamIndex == this.streamIndex) {
                selected.add(format);
            }
        }
    }

}

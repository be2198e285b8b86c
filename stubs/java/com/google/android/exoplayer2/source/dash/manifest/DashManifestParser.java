package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Pair;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.XmlPullParserUtil;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for ExoPlayer 2's DashManifestParser: reads an MPD (ISO/IEC 23009-1) into the
 * manifest model, through the overridable parse and build steps the player SDK hooks into.
 * Written from the SDK's call sites and the MPD schema.
 */
public class DashManifestParser {

    private final XmlPullParserFactory xmlParserFactory;
    /** Makes the cache keys of the representations, or null for none. */
    private final String contentId;

    public DashManifestParser() {
        this(null);
    }

    public DashManifestParser(String contentId) {
        this.contentId = contentId;
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.next() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            return parseMediaPresentationDescription(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
    }

    protected DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        long availabilityStartTime = parseDateTime(xpp, "availabilityStartTime", C.TIME_UNSET);
        long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long minUpdateTimeMs = dynamic ? parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET) : C.TIME_UNSET;
        long timeShiftBufferDepthMs = dynamic ? parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET) : C.TIME_UNSET;
        long suggestedPresentationDelayMs = dynamic
                ? parseDuration(xpp, "suggestedPresentationDelay", C.TIME_UNSET) : C.TIME_UNSET;
        long publishTimeMs = parseDateTime(xpp, "publishTime", C.TIME_UNSET);
        UtcTimingElement utcTiming = null;
        Uri location = null;
        List<Period> periods = new ArrayList<>();
        long nextPeriodStartMs = dynamic ? C.TIME_UNSET : 0;
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "UTCTiming")) {
                utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
                        xpp.getAttributeValue(null, "value"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Location")) {
                location = Uri.parse(xpp.nextText());
            } else if (XmlPullParserUtil.isStartTag(xpp, "Period")) {
                Pair<Period, Long> periodWithDurationMs = parsePeriod(xpp, baseUrl, nextPeriodStartMs);
                Period period = periodWithDurationMs.first;
                // Periods without a known start are kept in dynamic manifests; ExoPlayer treats
                // such a period as early-access, drops it and ignores every later period.
                if (period.startMs == C.TIME_UNSET && !dynamic) {
                    throw new ParserException("Unable to determine start of period " + periods.size());
                }
                long periodDurationMs = periodWithDurationMs.second;
                nextPeriodStartMs = period.startMs == C.TIME_UNSET || periodDurationMs == C.TIME_UNSET
                        ? C.TIME_UNSET : period.startMs + periodDurationMs;
                periods.add(period);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "MPD"));
        // ExoPlayer also fills the duration from the last period's end in dynamic manifests, and
        // fails a static manifest whose duration stays unknown; here it just stays C.TIME_UNSET.
        if (durationMs == C.TIME_UNSET && nextPeriodStartMs != C.TIME_UNSET && !dynamic) {
            durationMs = nextPeriodStartMs;
        }
        if (periods.isEmpty()) {
            throw new ParserException("No periods found.");
        }
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, publishTimeMs, utcTiming, location, periods);
    }

    public Pair<Period, Long> parsePeriod(XmlPullParser xpp, String baseUrl, long defaultStartMs)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        long startMs = parseDuration(xpp, "start", defaultStartMs);
        long durationMs = parseDuration(xpp, "duration", C.TIME_UNSET);
        SegmentBase segmentBase = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl, segmentBase));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EventStream")) {
                eventStreams.add(parseEventStream(xpp));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, null);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, null);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Period"));
        return Pair.create(buildPeriod(id, startMs, adaptationSets, eventStreams), durationMs);
    }

    protected Period buildPeriod(String id, long startMs, List<AdaptationSet> adaptationSets,
                                 List<EventStream> eventStreams) {
        return new Period(id, startMs, adaptationSets, eventStreams);
    }

    public AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, SegmentBase segmentBase)
            throws XmlPullParserException, IOException {
        int id = parseInt(xpp, "id", AdaptationSet.ID_UNSET);
        int contentType = parseContentType(xpp);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        int width = parseInt(xpp, "width", Format.NO_VALUE);
        int height = parseInt(xpp, "height", Format.NO_VALUE);
        float frameRate = parseFrameRate(xpp, Format.NO_VALUE);
        int audioChannels = Format.NO_VALUE;
        int audioSamplingRate = parseInt(xpp, "audioSamplingRate", Format.NO_VALUE);
        String language = xpp.getAttributeValue(null, "lang");
        String label = null;
        List<SchemeData> drmSchemeDatas = new ArrayList<>();
        List<Descriptor> inbandEventStreams = new ArrayList<>();
        List<Descriptor> accessibilityDescriptors = new ArrayList<>();
        List<Descriptor> roleDescriptors = new ArrayList<>();
        List<Descriptor> essentialProperties = new ArrayList<>();
        List<Descriptor> supplementalProperties = new ArrayList<>();
        List<Descriptor> viewpointDescriptors = new ArrayList<>();
        List<Descriptor> ratingDescriptors = new ArrayList<>();
        List<RepresentationInfo> representationInfos = new ArrayList<>();
        String drmSchemeType = null;
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                Pair<String, SchemeData> contentProtection = parseContentProtection(xpp);
                if (contentProtection.first != null) {
                    drmSchemeType = contentProtection.first;
                }
                if (contentProtection.second != null) {
                    drmSchemeDatas.add(contentProtection.second);
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentComponent")) {
                language = checkLanguageConsistency(language, xpp.getAttributeValue(null, "lang"));
                contentType = checkContentTypeConsistency(contentType, parseContentType(xpp));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Role")) {
                roleDescriptors.add(parseDescriptor(xpp, "Role"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "AudioChannelConfiguration")) {
                audioChannels = parseAudioChannelConfiguration(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "Accessibility")) {
                accessibilityDescriptors.add(parseDescriptor(xpp, "Accessibility"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "EssentialProperty")) {
                essentialProperties.add(parseDescriptor(xpp, "EssentialProperty"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SupplementalProperty")) {
                supplementalProperties.add(parseDescriptor(xpp, "SupplementalProperty"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Viewpoint")) {
                viewpointDescriptors.add(parseDescriptor(xpp, "Viewpoint"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Rating")) {
                ratingDescriptors.add(parseDescriptor(xpp, "Rating"));
            } else if (XmlPullParserUtil.isStartTag(xpp, "Label")) {
                // The label reaches parseRepresentation but goes into no format; ExoPlayer copies
                // it into each representation's format.
                label = xpp.nextText();
            } else if (XmlPullParserUtil.isStartTag(xpp, "Representation")) {
                RepresentationInfo info = parseRepresentation(xpp, baseUrl, mimeType, codecs, width, height, frameRate,
                        audioChannels, audioSamplingRate, language, accessibilityDescriptors, label, segmentBase);
                contentType = checkContentTypeConsistency(contentType,
                        MimeTypes.getTrackType(info.format.sampleMimeType));
                representationInfos.add(info);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) asType(segmentBase, SegmentBase.SingleSegmentBase.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) asType(segmentBase, SegmentBase.SegmentList.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) asType(segmentBase, SegmentBase.SegmentTemplate.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "InbandEventStream")) {
                inbandEventStreams.add(parseDescriptor(xpp, "InbandEventStream"));
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "AdaptationSet"));

        List<Representation> representations = new ArrayList<>(representationInfos.size());
        for (RepresentationInfo info : representationInfos) {
            List<SchemeData> schemeDatas = new ArrayList<>(drmSchemeDatas);
            schemeDatas.addAll(info.drmSchemeDatas);
            Format format = info.format;
            if (!schemeDatas.isEmpty()) {
                format = withDrmInitData(format, new DrmInitData(drmSchemeType, schemeDatas));
            }
            representations.add(Representation.newInstance(contentId, -1, format, info.baseUrl, info.segmentBase,
                    info.essentialProperties));
        }
        return new AdaptationSet(id, contentType, representations, accessibilityDescriptors, essentialProperties,
                supplementalProperties, roleDescriptors, viewpointDescriptors, ratingDescriptors, inbandEventStreams);
    }

    private static Object asType(Object value, Class<?> type) {
        return type.isInstance(value) ? value : null;
    }

    /**
     * Rebuilds audio and video formats from a subset of their fields and leaves any other format
     * without DRM data; ExoPlayer copies the whole format, of any type, with the DRM data added.
     */
    private static Format withDrmInitData(Format format, DrmInitData drmInitData) {
        if (MimeTypes.isAudio(format.sampleMimeType)) {
            return Format.createAudioSampleFormat(format.id, format.sampleMimeType, format.codecs, format.bitrate,
                    format.maxInputSize, format.channelCount, format.sampleRate, format.initializationData, drmInitData,
                    format.selectionFlags, format.language);
        }
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            return Format.createVideoSampleFormat(format.id, format.sampleMimeType, format.codecs, format.bitrate,
                    format.maxInputSize, format.width, format.height, format.frameRate, format.initializationData,
                    drmInitData);
        }
        return format;
    }

    private static final class RepresentationInfo {
        final Format format;
        final String baseUrl;
        final SegmentBase segmentBase;
        final List<SchemeData> drmSchemeDatas;
        final List<Descriptor> essentialProperties;

        RepresentationInfo(Format format, String baseUrl, SegmentBase segmentBase, List<SchemeData> drmSchemeDatas,
                           List<Descriptor> essentialProperties) {
            this.format = format;
            this.baseUrl = baseUrl;
            this.segmentBase = segmentBase;
            this.drmSchemeDatas = drmSchemeDatas;
            this.essentialProperties = essentialProperties;
        }
    }

    private RepresentationInfo parseRepresentation(XmlPullParser xpp, String baseUrl, String adaptationSetMimeType,
            String adaptationSetCodecs, int adaptationSetWidth, int adaptationSetHeight, float adaptationSetFrameRate,
            int adaptationSetAudioChannels, int adaptationSetAudioSamplingRate, String adaptationSetLanguage,
            List<Descriptor> adaptationSetAccessibilityDescriptors, String label, SegmentBase segmentBase)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bandwidth = parseInt(xpp, "bandwidth", Format.NO_VALUE);
        String mimeType = parseString(xpp, "mimeType", adaptationSetMimeType);
        String codecs = parseString(xpp, "codecs", adaptationSetCodecs);
        int width = parseInt(xpp, "width", adaptationSetWidth);
        int height = parseInt(xpp, "height", adaptationSetHeight);
        float frameRate = parseFrameRate(xpp, adaptationSetFrameRate);
        int audioChannels = adaptationSetAudioChannels;
        int audioSamplingRate = parseInt(xpp, "audioSamplingRate", adaptationSetAudioSamplingRate);
        List<SchemeData> drmSchemeDatas = new ArrayList<>();
        List<Descriptor> essentialProperties = new ArrayList<>();
        boolean seenFirstBaseUrl = false;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "BaseURL")) {
                if (!seenFirstBaseUrl) {
                    baseUrl = parseBaseUrl(xpp, baseUrl);
                    seenFirstBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "AudioChannelConfiguration")) {
                audioChannels = parseAudioChannelConfiguration(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentBase")) {
                segmentBase = parseSegmentBase(xpp, (SegmentBase.SingleSegmentBase) asType(segmentBase, SegmentBase.SingleSegmentBase.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentList")) {
                segmentBase = parseSegmentList(xpp, (SegmentBase.SegmentList) asType(segmentBase, SegmentBase.SegmentList.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xpp, (SegmentBase.SegmentTemplate) asType(segmentBase, SegmentBase.SegmentTemplate.class));
            } else if (XmlPullParserUtil.isStartTag(xpp, "ContentProtection")) {
                Pair<String, SchemeData> contentProtection = parseContentProtection(xpp);
                // Only the scheme data is kept at this level; ExoPlayer also keeps a scheme type
                // given on the representation, which takes precedence over the adaptation set's.
                if (contentProtection.second != null) {
                    drmSchemeDatas.add(contentProtection.second);
                }
            } else if (XmlPullParserUtil.isStartTag(xpp, "EssentialProperty")) {
                essentialProperties.add(parseDescriptor(xpp, "EssentialProperty"));
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "Representation"));
        String sampleMimeType = getSampleMimeType(mimeType, codecs);
        // Selection flags are always 0 and the accessibility channel always unset; ExoPlayer
        // derives the flags from Role descriptors and the CEA-608 channel from Accessibility
        // descriptors.
        Format format = buildFormat(id, mimeType, sampleMimeType, bandwidth, width, height, frameRate, audioChannels,
                audioSamplingRate, 0, adaptationSetLanguage, Format.NO_VALUE, adaptationSetAccessibilityDescriptors,
                codecs, null);
        return new RepresentationInfo(format, baseUrl,
                segmentBase != null ? segmentBase : new SegmentBase.SingleSegmentBase(), drmSchemeDatas,
                essentialProperties);
    }

    /** The sample MIME type: from the codecs for MP4 and WebM containers, else the container's. */
    private static String getSampleMimeType(String containerMimeType, String codecs) {
        // Falls back to the container MIME type where no codec matches; ExoPlayer returns null
        // then, except for raw text containers, and for application/mp4 maps only the stpp and
        // wvtt codecs.
        if (MimeTypes.isAudio(containerMimeType) || MimeTypes.isVideo(containerMimeType)) {
            String fromCodecs = MimeTypes.getMediaMimeType(codecs);
            if (fromCodecs != null) {
                return MimeTypes.isVideo(containerMimeType) ? firstOfType(codecs, containerMimeType, fromCodecs) : fromCodecs;
            }
            return containerMimeType;
        }
        if ("application/mp4".equals(containerMimeType)) {
            String fromCodecs = MimeTypes.getMediaMimeType(codecs);
            return fromCodecs != null ? fromCodecs : containerMimeType;
        }
        return containerMimeType;
    }

    private static String firstOfType(String codecs, String containerMimeType, String fallback) {
        String video = MimeTypes.getVideoMediaMimeType(codecs);
        return video != null ? video : fallback;
    }

    public Format buildFormat(String id, String containerMimeType, String sampleMimeType, int bitrate, int width,
                              float height, float frameRate, int audioChannels, int audioSamplingRate,
                              int selectionFlags, String language, int accessibilityChannel,
                              List<Descriptor> accessibilityDescriptors, String codecs, List<Descriptor> titleHint) {
        // Builds sample formats that carry no container MIME type; ExoPlayer builds container
        // formats for audio, video and text representations, keeping both MIME types.
        if (MimeTypes.isVideo(sampleMimeType)) {
            return Format.createVideoSampleFormat(id, sampleMimeType, codecs, bitrate, Format.NO_VALUE, width,
                    (int) height, frameRate, null, null);
        } else if (MimeTypes.isAudio(sampleMimeType)) {
            return Format.createAudioSampleFormat(id, sampleMimeType, codecs, bitrate, Format.NO_VALUE, audioChannels,
                    audioSamplingRate, null, null, selectionFlags, language);
        } else if (MimeTypes.getTrackType(sampleMimeType) == C.TRACK_TYPE_TEXT) {
            return Format.createTextSampleFormat(id, sampleMimeType, codecs, bitrate, selectionFlags, language,
                    accessibilityChannel, null);
        }
        return Format.createContainerFormat(id, null, containerMimeType, sampleMimeType, codecs, bitrate,
                selectionFlags, language);
    }

    public Pair<String, SchemeData> parseContentProtection(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        String schemeType = null;
        java.util.UUID uuid = null;
        byte[] data = null;
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        // Any urn:uuid: scheme gives a UUID here; ExoPlayer maps only the DRM scheme UUIDs it
        // knows.
        if (schemeIdUri != null && schemeIdUri.toLowerCase(java.util.Locale.ROOT).startsWith("urn:uuid:")) {
            uuid = java.util.UUID.fromString(schemeIdUri.substring(9));
        } else if ("urn:mpeg:dash:mp4protection:2011".equals(schemeIdUri)) {
            schemeType = xpp.getAttributeValue(null, "value");
        }
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "cenc:pssh") && xpp.next() == XmlPullParser.TEXT) {
                data = android.util.Base64.decode(xpp.getText(), android.util.Base64.DEFAULT);
                java.util.UUID psshUuid = com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil.parseUuid(data);
                if (psshUuid != null) {
                    // A pssh box whose UUID cannot be read keeps its data here under the scheme's
                    // UUID; ExoPlayer drops that data.
                    uuid = psshUuid;
                }
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "ContentProtection"));
        SchemeData schemeData = uuid != null ? new SchemeData(uuid, MimeTypes.VIDEO_MP4, data) : null;
        return Pair.create(schemeType, schemeData);
    }

    public int parseAudioChannelConfiguration(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", null);
        int audioChannels = Format.NO_VALUE;
        // Only the 23003-3 scheme gives a channel count; ExoPlayer also decodes other registered
        // channel configuration schemes.
        if ("urn:mpeg:dash:23003:3:audio_channel_configuration:2011".equals(schemeIdUri)) {
            audioChannels = parseInt(xpp, "value", Format.NO_VALUE);
        }
        do {
            xpp.next();
        } while (!XmlPullParserUtil.isEndTag(xpp, "AudioChannelConfiguration"));
        return audioChannels;
    }

    protected SegmentBase.SingleSegmentBase parseSegmentBase(XmlPullParser xpp, SegmentBase.SingleSegmentBase parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long indexStart = parent != null ? parent.indexStart : 0;
        long indexLength = parent != null ? parent.indexLength : 0;
        String indexRangeText = xpp.getAttributeValue(null, "indexRange");
        if (indexRangeText != null) {
            String[] indexRange = indexRangeText.split("-");
            indexStart = Long.parseLong(indexRange[0]);
            indexLength = Long.parseLong(indexRange[1]) - indexStart + 1;
        }
        RangedUri initialization = parent != null ? parent.initialization : null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentBase"));
        return new SegmentBase.SingleSegmentBase(initialization, timescale, presentationTimeOffset, indexStart,
                indexLength);
    }

    protected SegmentBase.SegmentList parseSegmentList(XmlPullParser xpp, SegmentBase.SegmentList parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? (long) parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        RangedUri initialization = null;
        List<SegmentBase.SegmentTimelineElement> timeline = null;
        List<RangedUri> segments = null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentURL")) {
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                segments.add(parseRangedUrl(xpp, "media", "mediaRange"));
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentList"));
        if (parent != null) {
            initialization = initialization != null ? initialization : parent.initialization;
            timeline = timeline != null ? timeline : parent.segmentTimeline;
            segments = segments != null ? segments : parent.mediaSegments;
        }
        return new SegmentBase.SegmentList(initialization, timescale, presentationTimeOffset, startNumber, duration,
                timeline, segments == null ? new ArrayList<RangedUri>() : segments);
    }

    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? (long) parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        UrlTemplate mediaTemplate = parseUrlTemplate(xpp, "media", parent != null ? parent.mediaTemplate : null);
        UrlTemplate initializationTemplate = parseUrlTemplate(xpp, "initialization",
                parent != null ? parent.initializationTemplate : null);
        RangedUri initialization = null;
        List<SegmentBase.SegmentTimelineElement> timeline = null;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = parseRangedUrl(xpp, "sourceURL", "range");
            } else if (XmlPullParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp);
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTemplate"));
        if (parent != null) {
            initialization = initialization != null ? initialization : parent.initialization;
            timeline = timeline != null ? timeline : parent.segmentTimeline;
        }
        return buildSegmentTemplate(initialization, timescale, presentationTimeOffset, duration, startNumber,
                C.TIME_UNSET, timeline, mediaTemplate, initializationTemplate);
    }

    public SegmentBase.SegmentTemplate buildSegmentTemplate(RangedUri initialization, long timescale,
            long presentationTimeOffset, double segmentDuration, long startNumber, long periodDurationUs,
            List<SegmentBase.SegmentTimelineElement> timeline, UrlTemplate mediaTemplate,
            UrlTemplate initializationTemplate) {
        return new SegmentBase.SegmentTemplate(initialization, timescale, presentationTimeOffset, segmentDuration,
                startNumber, periodDurationUs, timeline, mediaTemplate, initializationTemplate);
    }

    protected List<SegmentBase.SegmentTimelineElement> parseSegmentTimeline(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        List<SegmentBase.SegmentTimelineElement> timeline = new ArrayList<>();
        long elapsedTime = 0;
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "S")) {
                elapsedTime = parseLong(xpp, "t", elapsedTime);
                long duration = parseLong(xpp, "d", C.TIME_UNSET);
                // An r of -1, which the MPD schema uses to repeat up to the next S or the period
                // end, gives a count of 0 and so adds no entries here.
                int count = 1 + parseInt(xpp, "r", 0);
                for (int i = 0; i < count; i++) {
                    timeline.add(new SegmentBase.SegmentTimelineElement(elapsedTime, duration));
                    elapsedTime += duration;
                }
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "SegmentTimeline"));
        return timeline;
    }

    protected UrlTemplate parseUrlTemplate(XmlPullParser xpp, String name, UrlTemplate defaultValue) {
        String valueString = xpp.getAttributeValue(null, name);
        return valueString != null ? UrlTemplate.compile(valueString) : defaultValue;
    }

    protected RangedUri parseRangedUrl(XmlPullParser xpp, String urlAttribute, String rangeAttribute) {
        String urlText = xpp.getAttributeValue(null, urlAttribute);
        long rangeStart = 0;
        long rangeLength = C.LENGTH_UNSET;
        String rangeText = xpp.getAttributeValue(null, rangeAttribute);
        if (rangeText != null) {
            String[] rangeTextArray = rangeText.split("-");
            rangeStart = Long.parseLong(rangeTextArray[0]);
            if (rangeTextArray.length == 2) {
                rangeLength = Long.parseLong(rangeTextArray[1]) - rangeStart + 1;
            }
        }
        return new RangedUri(urlText, rangeStart, rangeLength);
    }

    protected EventStream parseEventStream(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", "");
        String value = parseString(xpp, "value", "");
        long timescale = parseLong(xpp, "timescale", 1);
        List<EventMessage> events = new ArrayList<>();
        do {
            xpp.next();
            if (XmlPullParserUtil.isStartTag(xpp, "Event")) {
                long id = parseLong(xpp, "id", 0);
                long duration = parseLong(xpp, "duration", C.TIME_UNSET);
                long presentationTime = parseLong(xpp, "presentationTime", 0);
                long durationMs = duration == C.TIME_UNSET ? C.TIME_UNSET : duration * 1000 / timescale;
                // Times are scaled with plain long multiplication, so a presentationTime above
                // about 9.2e12 overflows; ExoPlayer scales large timestamps without overflow.
                // Example: presentationTime 900000 at timescale 90000 gives 900000 * 1000000 /
                // 90000 = 10000000 µs.
                long presentationTimeUs = presentationTime * 1_000_000 / timescale;
                // nextText throws XmlPullParserException when an Event holds child elements;
                // ExoPlayer serializes nested XML into the message data.
                String messageData = xpp.nextText();
                events.add(new EventMessage(schemeIdUri, value, durationMs, id,
                        messageData.getBytes(java.nio.charset.StandardCharsets.UTF_8), presentationTimeUs));
            }
        } while (!XmlPullParserUtil.isEndTag(xpp, "EventStream"));
        return new EventStream(schemeIdUri, value, timescale, events.toArray(new EventMessage[0]));
    }

    protected Descriptor parseDescriptor(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException {
        String schemeIdUri = parseString(xpp, "schemeIdUri", "");
        String value = parseString(xpp, "value", null);
        String id = parseString(xpp, "id", null);
        do {
            xpp.next();
        } while (!XmlPullParserUtil.isEndTag(xpp, tag));
        return new Descriptor(schemeIdUri, value, id);
    }

    protected int parseContentType(XmlPullParser xpp) {
        String contentType = xpp.getAttributeValue(null, "contentType");
        if (contentType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        switch (contentType) {
            case "audio":
                return C.TRACK_TYPE_AUDIO;
            case "video":
                return C.TRACK_TYPE_VIDEO;
            case "text":
                return C.TRACK_TYPE_TEXT;
            default:
                return C.TRACK_TYPE_UNKNOWN;
        }
    }

    /**
     * Both consistency checks keep the first known value without comparing; ExoPlayer throws when
     * a language or content type differs from one already known.
     */
    private static String checkLanguageConsistency(String firstLanguage, String secondLanguage) {
        if (firstLanguage == null) {
            return secondLanguage;
        }
        return firstLanguage;
    }

    private static int checkContentTypeConsistency(int firstType, int secondType) {
        if (firstType == C.TRACK_TYPE_UNKNOWN) {
            return secondType;
        }
        return firstType;
    }

    public String parseBaseUrl(XmlPullParser xpp, String parentBaseUrl) throws XmlPullParserException, IOException {
        xpp.next();
        String text = xpp.getText().trim();
        if (parentBaseUrl == null || parentBaseUrl.isEmpty()) {
            return text;
        }
        // java.net.URI.create throws IllegalArgumentException on text it cannot parse, such as an
        // unescaped space, and the text is trimmed first; ExoPlayer resolves the raw strings
        // without either.
        return java.net.URI.create(parentBaseUrl).resolve(text).toString();
    }

    protected float parseFrameRate(XmlPullParser xpp, float defaultValue) {
        String frameRateAttribute = xpp.getAttributeValue(null, "frameRate");
        if (frameRateAttribute == null) {
            return defaultValue;
        }
        int slash = frameRateAttribute.indexOf('/');
        // Decimal rates such as 29.97 are accepted and a malformed value throws
        // NumberFormatException; ExoPlayer accepts only an integer or integer/integer and
        // otherwise keeps the default.
        if (slash == -1) {
            return Float.parseFloat(frameRateAttribute);
        }
        return Float.parseFloat(frameRateAttribute.substring(0, slash))
                / Float.parseFloat(frameRateAttribute.substring(slash + 1));
    }

    /** An xs:duration attribute (PnYnMnDTnHnMn.nS) in milliseconds. */
    public long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(
                "^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$").matcher(value);
        if (!matcher.matches()) {
            // A value that is not an xs:duration is read as seconds here; ExoPlayer reads such a
            // value as hours.
            return (long) (Double.parseDouble(value) * 1000);
        }
        double seconds = 0;
        seconds += group(matcher, 3) * 31556908;
        seconds += group(matcher, 5) * 2629739;
        seconds += group(matcher, 7) * 86400;
        seconds += group(matcher, 10) * 3600;
        seconds += group(matcher, 12) * 60;
        seconds += group(matcher, 14);
        long durationMs = (long) (seconds * 1000);
        return matcher.group(1) != null ? -durationMs : durationMs;
    }

    private static double group(java.util.regex.Matcher matcher, int index) {
        String text = matcher.group(index);
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    /** An xs:dateTime attribute in ms since the epoch. */
    protected long parseDateTime(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Only Z and colon offsets such as +01:00 are understood; a lowercase z or an offset
            // like +0100 ends in ParserException, while ExoPlayer's xs:dateTime parser accepts
            // them.
            String normalized = value.endsWith("Z") ? value.substring(0, value.length() - 1) + "+00:00" : value;
            if (!normalized.matches(".*[+-]\\d\\d:\\d\\d$")) {
                normalized = normalized + "+00:00";
            }
            return java.time.OffsetDateTime.parse(normalized).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new ParserException("Invalid date/time format: " + value, e);
        }
    }

    public int parseInt(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    protected long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public String parseString(XmlPullParser xpp, String name, String defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }
}

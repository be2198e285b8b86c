package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.MimeTypes;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for ExoPlayer 2's SsManifestParser: reads a SmoothStreamingMedia document
 * (SmoothStreamingMedia, Protection/ProtectionHeader, StreamIndex, QualityLevel, c) into
 * SsManifest. Written from the SDK's call sites and the Smooth Streaming manifest format.
 */
public class SsManifestParser {

    private final XmlPullParserFactory xmlParserFactory;

    public SsManifestParser() {
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);
            while (xpp.next() != XmlPullParser.START_TAG) {
                if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new ParserException("Empty manifest");
                }
            }
            if (!"SmoothStreamingMedia".equals(xpp.getName())) {
                throw new ParserException("Not a SmoothStreamingMedia document");
            }
            return parseMedia(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
    }

    private SsManifest parseMedia(XmlPullParser xpp, String baseUri) throws XmlPullParserException, IOException {
        // Major and minor version default to 2 and 0 when absent, whereas ExoPlayer's parser
        // requires both and throws a ParserException.
        int majorVersion = intAttribute(xpp, "MajorVersion", 2);
        int minorVersion = intAttribute(xpp, "MinorVersion", 0);
        long timescale = longAttribute(xpp, "TimeScale", 10_000_000L);
        long duration = longAttribute(xpp, "Duration", 0);
        long dvrWindowLength = longAttribute(xpp, "DVRWindowLength", 0);
        boolean isLive = Boolean.parseBoolean(xpp.getAttributeValue(null, "IsLive"));
        SsManifest.ProtectionElement protection = null;
        List<SsManifest.StreamElement> streams = new ArrayList<>();
        int depth = xpp.getDepth();
        while (next(xpp, depth)) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("ProtectionHeader".equals(xpp.getName())) {
                String systemId = xpp.getAttributeValue(null, "SystemID");
                if (systemId.startsWith("{")) {
                    systemId = systemId.substring(1, systemId.length() - 1);
                }
                java.util.UUID uuid = java.util.UUID.fromString(systemId);
                byte[] header = android.util.Base64.decode(xpp.nextText(), android.util.Base64.DEFAULT);
                protection = new SsManifest.ProtectionElement(uuid,
                        com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil.buildPsshAtom(uuid, header));
            } else if ("StreamIndex".equals(xpp.getName())) {
                streams.add(parseStreamIndex(xpp, baseUri, timescale));
            }
        }
        return new SsManifest(majorVersion, minorVersion, timescale, duration, dvrWindowLength, isLive, protection,
                streams.toArray(new SsManifest.StreamElement[0]));
    }

    private SsManifest.StreamElement parseStreamIndex(XmlPullParser xpp, String baseUri, long parentTimescale)
            throws XmlPullParserException, IOException {
        String typeName = xpp.getAttributeValue(null, "Type");
        // An unrecognised or missing Type becomes an unknown track type here, whereas ExoPlayer's
        // parser throws a ParserException.
        int type = "audio".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_AUDIO
                : "video".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_VIDEO
                : "text".equalsIgnoreCase(typeName) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
        String subType = xpp.getAttributeValue(null, "Subtype");
        String name = xpp.getAttributeValue(null, "Name");
        // Url may be absent here, whereas ExoPlayer's parser requires it.
        String url = xpp.getAttributeValue(null, "Url");
        String language = xpp.getAttributeValue(null, "Language");
        long timescale = longAttribute(xpp, "TimeScale", parentTimescale);
        List<Format> formats = new ArrayList<>();
        List<Long> startTimes = new ArrayList<>();
        long nextStart = 0;
        int depth = xpp.getDepth();
        while (next(xpp, depth)) {
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("QualityLevel".equals(xpp.getName())) {
                formats.add(parseQualityLevel(xpp, type, name, language, formats.size()));
            } else if ("c".equals(xpp.getName())) {
                long start = longAttribute(xpp, "t", nextStart);
                // A missing d counts as 0 here, so a following c without t gets this same start
                // time; ExoPlayer's parser instead throws when it cannot infer a start time.
                long chunkDuration = longAttribute(xpp, "d", 0);
                int repeat = intAttribute(xpp, "r", 1);
                for (int i = 0; i < repeat; i++) {
                    startTimes.add(start + i * chunkDuration);
                }
                nextStart = start + repeat * chunkDuration;
            }
        }
        return new SsManifest.StreamElement(baseUri, url, type, subType, timescale, name, language,
                formats.toArray(new Format[0]), startTimes);
    }

    private static Format parseQualityLevel(XmlPullParser xpp, int type, String name, String language, int index) {
        String id = xpp.getAttributeValue(null, "Index");
        if (id == null) {
            id = Integer.toString(index);
        }
        int bitrate = intAttribute(xpp, "Bitrate", Format.NO_VALUE);
        String fourCc = xpp.getAttributeValue(null, "FourCC");
        String sampleMimeType = fourCcToMimeType(fourCc);
        if (type == C.TRACK_TYPE_VIDEO) {
            // MaxWidth and MaxHeight default to no value here, whereas ExoPlayer's parser requires
            // them for video.
            return Format.createVideoSampleFormat(id, sampleMimeType, null, bitrate, Format.NO_VALUE,
                    intAttribute(xpp, "MaxWidth", Format.NO_VALUE), intAttribute(xpp, "MaxHeight", Format.NO_VALUE),
                    Format.NO_VALUE, null, null);
        } else if (type == C.TRACK_TYPE_AUDIO) {
            return Format.createAudioSampleFormat(id, sampleMimeType == null ? MimeTypes.AUDIO_AAC : sampleMimeType,
                    null, bitrate, Format.NO_VALUE, intAttribute(xpp, "Channels", Format.NO_VALUE),
                    intAttribute(xpp, "SamplingRate", Format.NO_VALUE), null, null, 0, language);
        } else if (type == C.TRACK_TYPE_TEXT) {
            return Format.createTextSampleFormat(id, sampleMimeType, null, bitrate, 0, language, Format.NO_VALUE, null);
        }
        return Format.createContainerFormat(id, name, MimeTypes.VIDEO_MP4, sampleMimeType, null, bitrate, 0, language);
    }

    private static String fourCcToMimeType(String fourCc) {
        if (fourCc == null) {
            return null;
        }
        switch (fourCc.toUpperCase(java.util.Locale.ROOT)) {
            case "H264":
            case "X264":
            case "AVC1":
            case "DAVC":
                return MimeTypes.VIDEO_H264;
            case "AAC":
            case "AACL":
            case "AACH":
            case "AACP":
                return MimeTypes.AUDIO_AAC;
            case "TTML":
            case "DFXP":
                return MimeTypes.APPLICATION_TTML;
            case "AC-3":
            case "DAC3":
                return MimeTypes.AUDIO_AC3;
            case "EC-3":
            case "DEC3":
                return MimeTypes.AUDIO_E_AC3;
            // DTS codes such as DTSC also map to null here, unlike ExoPlayer's parser, which maps
            // them to DTS MIME types.
            default:
                return null;
        }
    }

    /** Moves on; false at the end tag of the element at depth. */
    private static boolean next(XmlPullParser xpp, int depth) throws XmlPullParserException, IOException {
        int event = xpp.next();
        return !(event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && xpp.getDepth() == depth));
    }

    private static int intAttribute(XmlPullParser xpp, String name, int defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static long longAttribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }
}

/*
 * Parses DASH manifests on top of the library's DashManifestParser, changing how base URLs,
 * content protection, audio attributes, segment durations and video adaptation sets are handled.
 * When buffering is enabled, parse first runs collectBaseUrls over a copy of the bytes and stores
 * one base URL per Period; parsePeriod then takes them in order through periodIndex.
 * parseAdaptationSet stores the set's audioSamplingRate and codecs attributes in fields, and
 * buildFormat reads them while the superclass parses that set's representations. It also clears
 * the scheme data cache that parseContentProtection fills. Dynamic manifests without a Location
 * get one pointing at the request URI.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.drm.DrmUtils;
import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase.SegmentTemplate;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase.SegmentTimelineElement;
import com.google.android.exoplayer2.source.dash.manifest.UrlTemplate;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DASH manifest parser with customized handling of base URLs, content protection and video adaptation sets.
 */
public final class CustomDashManifestParser extends DashManifestParser {
    private static final String TAG = "MPDParser";

    /**
     * Caches content protection scheme data by scheme id URI for the current adaptation set.
     */
    private final Map<String, SchemeData> schemeDataCache = new HashMap<>();
    /**
     * When true, the whole stream is read into memory so base URLs can be collected in a separate
     * pass before the real parse.
     */
    private final boolean bufferManifest;
    /**
     * When true, parsePeriod passes each Period's adaptation sets through mergeAdaptationSets.
     */
    private final boolean filterTrickModes;
    /**
     * Replaces the manifest's minimum update period, only for dynamic manifests rebuilt in parse
     * and only when greater than zero.
     */
    private final long minUpdatePeriodOverrideMs;
    /**
     * When not C.TIME_UNSET, replaces the segment duration of every segment template built.
     */
    private final long segmentDurationOverrideMs;
    /**
     * Adaptation-set audioSamplingRate, or -1 when absent or outside parseAdaptationSet; read by
     * buildFormat.
     */
    private int sampleRateOverride = -1;
    /**
     * Adaptation-set codecs attribute, or null outside parseAdaptationSet; used by buildFormat for
     * representations without their own codecs.
     */
    private String codecsOverride = null;
    /**
     * Index of the next Period to be parsed; selects the entry of baseUrls used as that Period's
     * base URL.
     */
    private int periodIndex = 0;
    /**
     * Base URL for each Period in document order, filled by collectBaseUrls; stays null until a
     * buffered parse runs.
     */
    private List<String> baseUrls;

    /**
     * Leaves both overrides at C.TIME_UNSET, so the manifest's own update period and segment
     * durations are used.
     */
    public CustomDashManifestParser(boolean bufferManifest, boolean filterTrickModes) {
        this(bufferManifest, filterTrickModes, C.TIME_UNSET, C.TIME_UNSET);
    }

    public CustomDashManifestParser(boolean bufferManifest, boolean filterTrickModes, long minUpdatePeriodOverrideMs,
                                    long segmentDurationOverrideMs) {
        super(null);
        this.bufferManifest = bufferManifest;
        this.filterTrickModes = filterTrickModes;
        this.minUpdatePeriodOverrideMs = minUpdatePeriodOverrideMs;
        this.segmentDurationOverrideMs = segmentDurationOverrideMs;
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // Reset so the first Period of this manifest maps to the first collected base URL.
        periodIndex = 0;
        DashManifest manifest;
        if (bufferManifest) {
            // Read the whole manifest so it can be parsed twice: once for the period base URLs
            // and once for the manifest itself
            byte[] bytes = IoUtils.toByteArray(inputStream);
            // Must run before super.parse, because parsePeriod reads baseUrls while the superclass
            // walks the Periods.
            collectBaseUrls(uri, new ByteArrayInputStream(bytes));
            manifest = super.parse(uri, new ByteArrayInputStream(bytes));
        } else {
            // Without buffering no pre-pass is made, and parsePeriod falls back to each Period's
            // own BaseURL unless baseUrls still holds entries.
            manifest = super.parse(uri, inputStream);
        }
        // A dynamic manifest without a Location is rebuilt with the request URI as its location,
        // so later updates refetch from that URI.
        if (manifest.location == null && manifest.dynamic) {
            Logger.i(TAG, "Applying Manifest Location for dynamic manifest Updates using " + uri.toString());
            // Copies the parsed periods because DashManifest takes them as a list in its
            // constructor.
            List<Period> periods = new ArrayList<>(manifest.getPeriodCount());
            for (int i = 0; i < manifest.getPeriodCount(); i++) {
                periods.add(manifest.getPeriod(i));
            }
            long timeShift = manifest.suggestedPresentationDelayMs;
            // An unset presentation delay becomes 30000 ms, e.g. a live stream without
            // suggestedPresentationDelay plays 30 seconds behind.
            if (timeShift == C.TIME_UNSET) {
                timeShift = 30000;
            }
            // Every other field is carried over unchanged; only the update period (when
            // overridden), the presentation delay and the location differ.
            manifest = new DashManifest(manifest.availabilityStartTimeMs,
                                        manifest.durationMs,
                                        manifest.minBufferTimeMs,
                                        manifest.dynamic,
                                        minUpdatePeriodOverrideMs > 0 ? minUpdatePeriodOverrideMs : manifest.minUpdatePeriodMs,
                                        manifest.timeShiftBufferDepthMs,
                                        timeShift,
                                        manifest.publishTimeMs,
                                        manifest.utcTiming,
                                        uri,
                                        periods);
        }
        return manifest;
    }

    /**
     * Pre-pass over the buffered manifest. Only the first MPD-level BaseURL is used as the base.
     * For every Period, its first direct child BaseURL resolved against that base, or the base
     * itself when it has none, is added to baseUrls, in document order.
     */
    private void collectBaseUrls(Uri uri, InputStream inputStream) throws ParserException {
        XmlPullParser xmlParser;

        // Starts from the manifest URI; a later MPD-level BaseURL is resolved against it.
        String baseUrl = uri.toString();
        // Only the first BaseURL met outside a Period becomes the base.
        boolean seenFirstBaseUrl = false;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlParser = factory.newPullParser();
            xmlParser.setInput(inputStream, null);

            // The first event must be the MPD start tag, otherwise the input is rejected before
            // any list is created.
            if (xmlParser.next() != XmlPullParser.START_TAG || !"MPD".equals(xmlParser.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }

            // initialize the list
            baseUrls = new ArrayList<>();
            do {
                xmlParser.next();
                if (XmlPullParserUtil.isStartTag(xmlParser, "BaseURL")) {
                    if (!seenFirstBaseUrl) {
                        baseUrl = parseBaseUrl(xmlParser, baseUrl);
                        seenFirstBaseUrl = true;
                    }
                } else if (XmlPullParserUtil.isStartTag(xmlParser, "Period")) {
                    // Depth of direct children of the Period, so BaseURL elements nested deeper,
                    // such as inside AdaptationSets, are ignored.
                    int depth = xmlParser.getDepth() + 1;
                    String periodBaseUrl = null;
                    do {
                        xmlParser.next();
                        // Only the first direct-child BaseURL of the Period counts; later ones are
                        // skipped.
                        if (periodBaseUrl == null && XmlPullParserUtil.isStartTag(xmlParser, "BaseURL") && xmlParser.getDepth() == depth) {
                            periodBaseUrl = parseBaseUrl(xmlParser, baseUrl);
                        }
                    } while (!XmlPullParserUtil.isEndTag(xmlParser, "Period"));
                    // One entry is added per Period, so the list index matches the Period order
                    // that parsePeriod counts with periodIndex.
                    baseUrls.add(periodBaseUrl != null ? periodBaseUrl : baseUrl);
                }
            } while (!XmlPullParserUtil.isEndTag(xmlParser, "MPD")); // We're done parsing the MPD document

        } catch (Exception e) {
            // Any failure, including XML errors, is reported as the same ParserException, so the
            // cause is not passed on.
            throw new ParserException("inputStream does not contain a valid media presentation description");
        }
    }

    @Override
    public Pair<Period, Long> parsePeriod(XmlPullParser xmlParser,
                                          String baseUrl,
                                          long defaultStartMs) throws IOException, XmlPullParserException {
        String id = xmlParser.getAttributeValue(null, "id");
        long startMs = parseDuration(xmlParser, "start", defaultStartMs);
        long durationMs = parseDuration(xmlParser, "duration", C.TIME_UNSET);
        SegmentBase segmentBase = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        List<EventStream> eventStreams = new ArrayList<>();
        boolean seenBaseUrl = false;
        // Support overriding the baseUrl
        if (baseUrls != null && baseUrls.size() > periodIndex) {
            // A collected URL replaces the inherited one, and seenBaseUrl keeps the Period's own
            // BaseURL from changing it again below.
            baseUrl = baseUrls.get(periodIndex);
            seenBaseUrl = true;
        }
        // Incremented for every Period, whether or not an entry existed, so the indices stay
        // aligned with document order.
        periodIndex++;
        do {
            xmlParser.next();
            if (XmlPullParserUtil.isStartTag(xmlParser, "BaseURL")) {
                if (!seenBaseUrl) {
                    baseUrl = parseBaseUrl(xmlParser, baseUrl);
                    seenBaseUrl = true;
                }
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "AdaptationSet")) {
                // Receives only a SegmentBase, SegmentList or SegmentTemplate that appears before
                // this AdaptationSet inside the Period.
                adaptationSets.add(parseAdaptationSet(xmlParser, baseUrl, segmentBase));
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "EventStream")) {
                eventStreams.add(parseEventStream(xmlParser));
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "SegmentBase")) {
                segmentBase = parseSegmentBase(xmlParser, null);
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "SegmentList")) {
                segmentBase = parseSegmentList(xmlParser, null);
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "SegmentTemplate")) {
                segmentBase = parseSegmentTemplate(xmlParser, null);
            }
        } while (!XmlPullParserUtil.isEndTag(xmlParser, "Period"));
        // With trick-mode filtering on, video adaptation sets of this Period may be merged;
        // otherwise the sets are kept as parsed.
        Period period = buildPeriod(id, startMs, filterTrickModes ? mergeAdaptationSets(adaptationSets) : adaptationSets, eventStreams);
        return Pair.create(period, durationMs);
    }

    /**
     * Fills attributes a representation lacks from the enclosing adaptation set, using the fields
     * set by parseAdaptationSet.
     */
    @Override
    public Format buildFormat(String id, String containerMimeType, String sampleMimeType, int bitrate, int width, float height,
                              float frameRate, int audioChannels, int audioSamplingRate, int selectionFlags, String language,
                              int accessibilityChannel, List<Descriptor> accessibilityDescriptors, String codecs,
                              List<Descriptor> titleHint) {
        // Patch if providing codecs from the adaptation set
        if (audioSamplingRate == -1 && sampleRateOverride != -1) {
            // Only a missing rate (-1) is replaced; a representation's own value wins.
            audioSamplingRate = sampleRateOverride;
        }
        if (codecs == null) {
            codecs = codecsOverride;
        }
        // All other attributes reach the superclass unchanged.
        return super.buildFormat(id, containerMimeType, sampleMimeType, bitrate, width, height, frameRate, audioChannels, audioSamplingRate,
                                 selectionFlags, language, accessibilityChannel, accessibilityDescriptors, codecs, titleHint);
    }

    @Override
    public AdaptationSet parseAdaptationSet(XmlPullParser xmlParser, String baseUrl, SegmentBase segmentBase) throws IOException, XmlPullParserException {
        // Cleared per adaptation set, so reuse of scheme data through cacheSchemeData stays within
        // one set.
        schemeDataCache.clear();
        // Read before the superclass consumes the element, since the attributes belong to the
        // AdaptationSet start tag.
        sampleRateOverride = parseInt(xmlParser, "audioSamplingRate", -1);
        codecsOverride = xmlParser.getAttributeValue(null, "codecs");

        AdaptationSet set = super.parseAdaptationSet(xmlParser, baseUrl, segmentBase);

        // Reset after the set so formats built outside an adaptation set do not inherit these
        // values.
        sampleRateOverride = -1;
        codecsOverride = null;
        return set;
    }

    /**
     * Falls back to a hexadecimal channel mask when the superclass cannot read the value as a
     * decimal number.
     */
    @Override
    public int parseAudioChannelConfiguration(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        try {
            return super.parseAudioChannelConfiguration(xmlParser);
        } catch (NumberFormatException e) {
            // Hexadecimal channel mask: count the set channel bits
            long value = Long.parseLong(parseString(xmlParser, "value", "0"), 16);
            // Counts how many of six fixed bits are set, e.g. value "A001" is 0xA001, with bits
            // 0x8000, 0x2000 and 0x0001 set, giving 3.
            int count = 0;
            if ((value & 0x8000) == 0x8000) {
                count++;
            }
            if ((value & 0x4000) == 0x4000) {
                count++;
            }
            if ((value & 0x2000) == 0x2000) {
                count++;
            }
            if ((value & 0x1000) == 0x1000) {
                count++;
            }
            if ((value & 0x0800) == 0x0800) {
                count++;
            }
            if ((value & 0x0001) == 0x0001) {
                count++;
            }
            // Skips to the element's end tag so the enclosing parse loop resumes after it.
            do {
                xmlParser.next();
            } while (!XmlPullParserUtil.isEndTag(xmlParser, "AudioChannelConfiguration"));
            return count;
        }
    }

    /**
     * Always returns a null scheme type; the scheme data is a wrapped PSSH box, a PlayReady
     * object, or null when neither was found.
     */
    @Override
    public Pair<String, SchemeData> parseContentProtection(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        String schemeIdUri = xmlParser.getAttributeValue(null, "schemeIdUri");

        // uuid and data stay null unless a cenc:pssh element with text is found; schemeData is set
        // only by an mspr:pro element.
        UUID uuid = null;
        byte[] data = null;
        SchemeData schemeData = null;
        do {
            xmlParser.next();
            // Look for a PSSH box or a PlayReady header
            if (XmlPullParserUtil.isStartTag(xmlParser, "cenc:pssh") && xmlParser.next() == XmlPullParser.TEXT) {
                data = Base64.decode(xmlParser.getText(), Base64.DEFAULT);
                // parseUuid yields null when the decoded bytes are not a complete PSSH box; such
                // bytes are then treated as raw init data and wrapped into a box once a UUID is
                // known.
                uuid = PsshAtomUtil.parseUuid(data);
                if (uuid == null) {
                    // Lets figure out the UUID from the scheme
                    if (schemeIdUri != null && schemeIdUri.startsWith("urn:uuid:")) {
                        // Skips the 9-character "urn:uuid:" prefix; a malformed UUID makes
                        // UUID.fromString throw IllegalArgumentException.
                        uuid = UUID.fromString(schemeIdUri.substring(9));
                    }
                    if (uuid == null) {
                        // If we can't figure out UUID we will lookup for WV or PR
                        if (DrmUtils.isWidevineHeader(data)) {
                            uuid = SdkConstants.drmSystemUuid;
                        } else if (DrmUtils.isPlayReadyHeader(data)) {
                            uuid = SdkConstants.drmSystemUuidAlt;
                        }
                    }
                    if (uuid == null) {
                        // A cenc:pssh element without a known system id fails the whole parse
                        // rather than being skipped.
                        throw new ParserException("Invalid pssh atom in cenc:pssh element. Unable to extract UUID for scheme data!");
                    }
                    // Wrap as proper Box structure
                    data = PsshAtomUtil.buildPsshAtom(uuid, data);
                    Logger.i(TAG, "Wrapped CENC:PSSH into new PSSH-Box after identifying UUID " + uuid);
                }
            } else if (XmlPullParserUtil.isStartTag(xmlParser, "mspr:pro") && xmlParser.next() == XmlPullParser.TEXT) {
                // The PlayReady object is used only when no cenc:pssh supplied a UUID.
                byte[] prdata = Base64.decode(xmlParser.getText(), Base64.DEFAULT);
                // In addition to PSSH we support PR
                schemeData = new SchemeData(SdkConstants.drmSystemUuidAlt, MimeTypes.VIDEO_MP4, prdata);
            }
        } while (!XmlPullParserUtil.isEndTag(xmlParser, "ContentProtection"));

        // With both elements present, the PSSH data wins; the PlayReady object is used only when
        // no PSSH was found.
        if (schemeData != null && uuid == null) {
            // We need some generic scheme UUID.
            return Pair.create(null, cacheSchemeData(schemeIdUri, SdkConstants.drmSystemUuidAlt, schemeData.data));
        } else if (data != null && uuid != null) {
            // The returned data is cached under the scheme id URI, so a later element with the
            // same URI in this set gets the earlier data.
            return Pair.create(null, cacheSchemeData(schemeIdUri, uuid, data));
        }
        Logger.i(TAG, "Skipped unsupported ContentProtection element");
        // Neither element present: the element contributes no scheme data.
        return Pair.create(null, null);
    }

    /**
     * Replaces the parsed segment duration when an override is configured; everything else passes
     * through.
     */
    @Override
    public SegmentTemplate buildSegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, double segmentDuration, long startNumber,
                                                long periodDurationUs, List<SegmentTimelineElement> timeline, UrlTemplate mediaTemplate,
                                                UrlTemplate initializationTemplate) {
        if (segmentDurationOverrideMs != C.TIME_UNSET) {
            // The override in milliseconds is divided by 1000, e.g. 2000 becomes 2.0.
            segmentDuration = segmentDurationOverrideMs / 1000.0;
        }
        return super.buildSegmentTemplate(initialization, timescale, presentationTimeOffset, segmentDuration, startNumber, periodDurationUs, timeline,
                                          mediaTemplate, initializationTemplate);
    }

    /**
     * Merges non-trick-mode video adaptation sets whose format keys ADAPTATION_SET_MERGER does not
     * report as separate. Other sets keep their order, and any merged video sets are appended
     * after them. With fewer than two candidate video sets the input list is returned unchanged.
     */
    private static List<AdaptationSet> mergeAdaptationSets(List<AdaptationSet> adaptationSets) {

        List<AdaptationSet> filtered = new ArrayList<>();
        LinkedHashMap<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>> videoSetsByKey = new LinkedHashMap<>();
        int videoSetCount = 0;

        for (AdaptationSet adaptationSet : adaptationSets) {
            // Remove Trick Tracks
            boolean withTrickMode = false;
            for (int i = 0; !withTrickMode && i < adaptationSet.essentialProperties.size(); i++) {
                Descriptor desc = adaptationSet.essentialProperties.get(i);
                // A set is marked trick mode when any essential or supplemental property uses the
                // DASH-IF trickmode scheme.
                withTrickMode = "http://dashif.org/guidelines/trickmode".equals(desc.schemeIdUri);
            }
            for (int i = 0; !withTrickMode && i < adaptationSet.supplementalProperties.size(); i++) {
                Descriptor desc = adaptationSet.supplementalProperties.get(i);
                withTrickMode = "http://dashif.org/guidelines/trickmode".equals(desc.schemeIdUri);
            }

            // Trick-mode sets and non-video sets take the else branch and are added to the result
            // as they are.
            if (adaptationSet.type == C.TRACK_TYPE_VIDEO && !withTrickMode) {
                LinkedHashSet<Integer> formatKeys = new LinkedHashSet<>();
                // combinedKey folds the keys of all representations starting from 0; it identifies
                // the whole set in later isSeparate checks.
                int combinedKey = 0;
                for (Representation rep : adaptationSet.representations) {
                    int formatKey = PlayerSDK.ADAPTATION_SET_MERGER.getFormatKey(rep.format);
                    combinedKey = PlayerSDK.ADAPTATION_SET_MERGER.combineKeys(combinedKey, formatKey);
                    formatKeys.add(formatKey);
                }

                // The set is registered under each distinct format key of its representations, in
                // first-seen order thanks to LinkedHashMap and LinkedHashSet.
                for (Integer formatKey : formatKeys) {
                    LinkedHashSet<Pair<Integer, AdaptationSet>> set = videoSetsByKey.get(formatKey);
                    if (set == null) {
                        set = new LinkedHashSet<>();
                        videoSetsByKey.put(formatKey, set);
                    }
                    set.add(new Pair<>(combinedKey, adaptationSet));
                }

                // Counts candidate video sets; merging happens only when there are at least two.
                videoSetCount++;
            } else {
                filtered.add(adaptationSet);
            }
        }

        Iterator<Map.Entry<Integer, LinkedHashSet<Pair<Integer, AdaptationSet>>>> it = videoSetsByKey.entrySet().iterator();
        // hasNext guards the case where candidate sets had no representations and therefore no
        // keys; the input list is then returned.
        if (videoSetCount > 1 && it.hasNext()) {
            // More than one video adaptation set: start from the first group
            LinkedHashSet<Pair<Integer, AdaptationSet>> set = it.next().getValue();
            while (it.hasNext()) {
                LinkedHashSet<Pair<Integer, AdaptationSet>> newSets = new LinkedHashSet<>();
                LinkedHashSet<Pair<Integer, AdaptationSet>> fullMatch = new LinkedHashSet<>();
                for (Pair<Integer, AdaptationSet> other : it.next().getValue()) {
                    for (Pair<Integer, AdaptationSet> existing : set) {
                        // Each pair of the next key group is compared with every pair kept so far;
                        // the result of the round replaces set.
                        if (PlayerSDK.ADAPTATION_SET_MERGER.isSeparate(other.first, existing.first)) {
                            // Keep the existing set unless it was already merged
                            if (!fullMatch.contains(existing)) {
                                // An existing set that is separate from this candidate is kept for
                                // the next round unless it was already merged in this round.
                                newSets.add(existing);
                            }
                        } else {
                            // Merge both adaptation sets into a new one
                            newSets.remove(existing);
                            // Builds a new set from copies of the existing set's lists with the
                            // candidate's entries appended, so neither source set is modified.
                            List<Representation> concatenatedReps = new ArrayList<>(existing.second.representations);
                            List<Descriptor> accessibilityDescriptors = new ArrayList<>(existing.second.accessibilityDescriptors);
                            List<Descriptor> supplementalProperties = new ArrayList<>(existing.second.supplementalProperties);
                            List<Descriptor> roleDescriptors = new ArrayList<>(existing.second.roleDescriptors);
                            List<Descriptor> viewpointDescriptors = new ArrayList<>(existing.second.viewpointDescriptors);
                            List<Descriptor> ratingDescriptors = new ArrayList<>(existing.second.ratingDescriptors);
                            List<Descriptor> essentialProperties = new ArrayList<>(existing.second.essentialProperties);
                            List<Descriptor> inbandStreams = new ArrayList<>(existing.second.inbandEventStreams);

                            concatenatedReps.addAll(other.second.representations);
                            accessibilityDescriptors.addAll(other.second.accessibilityDescriptors);
                            supplementalProperties.addAll(other.second.supplementalProperties);
                            roleDescriptors.addAll(other.second.roleDescriptors);
                            viewpointDescriptors.addAll(other.second.viewpointDescriptors);
                            ratingDescriptors.addAll(other.second.ratingDescriptors);
                            essentialProperties.addAll(other.second.essentialProperties);
                            inbandStreams.addAll(other.second.inbandEventStreams);

                            // The merged key stands for both sets in later comparisons.
                            int mergedKey = PlayerSDK.ADAPTATION_SET_MERGER.combineKeys(existing.first, other.first);

                            // Merged sets get AdaptationSet.ID_UNSET, since neither source id
                            // applies, and take the type of the existing set.
                            AdaptationSet adaptationSet = new AdaptationSet(AdaptationSet.ID_UNSET, existing.second.type, concatenatedReps,
                                                                            accessibilityDescriptors, essentialProperties, supplementalProperties, roleDescriptors,
                                                                            viewpointDescriptors, ratingDescriptors, inbandStreams);

                            newSets.add(new Pair<>(mergedKey, adaptationSet));
                            // Recorded so a later separate candidate in this round does not add
                            // the pre-merge set again.
                            fullMatch.add(existing);
                        }
                    }
                }
                set = newSets;
            }

            // After all groups are folded, the surviving video sets follow the pass-through sets.
            for (Pair<Integer, AdaptationSet> pair : set) {
                filtered.add(pair.second);
            }
        } else {
            filtered = adaptationSets;
        }

        return filtered;
    }

    /**
     * Returns the cached scheme data for the scheme id uri or caches a new entry.
     *
     * @param schemeIdUri The scheme id uri
     * @param uuid        The system id
     * @param data        The data to cache
     */
    private SchemeData cacheSchemeData(String schemeIdUri, UUID uuid, byte[] data) {
        // The first data stored for a scheme id URI in the current adaptation set is returned for
        // every later element with that URI; later uuid and data are dropped and only logged.
        SchemeData cached = getCachedSchemeData(schemeIdUri);
        if (cached != null) {
            Logger.i(TAG, "Manifest contains representations with inconsistent content protections");
            return cached;
        } else {
            SchemeData schemeData = new SchemeData(uuid, MimeTypes.VIDEO_MP4, data);
            schemeDataCache.put(schemeIdUri, schemeData);
            return schemeData;
        }
    }

    /**
     * Returns null when nothing is cached for the URI; a null URI is a valid HashMap key.
     */
    private SchemeData getCachedSchemeData(String schemeIdUri) {
        if (schemeDataCache.containsKey(schemeIdUri)) {
            return schemeDataCache.get(schemeIdUri);
        }
        return null;
    }
}

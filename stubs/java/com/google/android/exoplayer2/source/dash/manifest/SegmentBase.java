package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's SegmentBase (a DASH segment base). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class SegmentBase {

    final RangedUri initialization;
    final long timescale;
    final long presentationTimeOffset;

    SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    public RangedUri getInitialization(Representation representation) {
        return initialization;
    }

    /** One S element of a SegmentTimeline. */
    public static final class SegmentTimelineElement {
        final long startTime;
        final long duration;

        public SegmentTimelineElement(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    /** A single segment with an index range. */
    public static class SingleSegmentBase extends SegmentBase {
        final long indexStart;
        final long indexLength;

        public SingleSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset,
                                 long indexStart, long indexLength) {
            super(initialization, timescale, presentationTimeOffset);
            this.indexStart = indexStart;
            this.indexLength = indexLength;
        }

        public SingleSegmentBase() {
            this(null, 1, 0, 0, 0);
        }
    }

    /** Segments listed or templated, numbered from startNumber. */
    public abstract static class MultiSegmentBase extends SegmentBase {
        final long startNumber;
        final double duration;
        final java.util.List<SegmentTimelineElement> segmentTimeline;
        final long periodDurationUs;

        MultiSegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                         double duration, long periodDurationUs, java.util.List<SegmentTimelineElement> segmentTimeline) {
            super(initialization, timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.periodDurationUs = periodDurationUs;
            this.segmentTimeline = segmentTimeline;
        }

        public long getFirstSegmentNum() {
            return startNumber;
        }

        /**
         * Number of segments in a period of the given duration (the base's own when it has one), or
         * -1 when open-ended.
         */
        public int getSegmentCount(long periodDurationUs) {
            if (segmentTimeline != null) {
                return segmentTimeline.size();
            }
            if (this.periodDurationUs != com.google.android.exoplayer2.C.TIME_UNSET) {
                periodDurationUs = this.periodDurationUs;
            }
            if (periodDurationUs == com.google.android.exoplayer2.C.TIME_UNSET || duration <= 0) {
                return -1;
            }
            long durationUs = (long) (duration * 1_000_000 / timescale);
            return (int) ((periodDurationUs + durationUs - 1) / durationUs);
        }

        public long getSegmentTimeUs(long sequenceNumber) {
            long index = sequenceNumber - startNumber;
            long time;
            if (segmentTimeline != null) {
                time = segmentTimeline.get((int) index).startTime - presentationTimeOffset;
            } else {
                time = (long) (index * duration);
            }
            return time * 1_000_000 / timescale;
        }

        public long getSegmentDurationUs(long sequenceNumber) {
            if (segmentTimeline != null) {
                return segmentTimeline.get((int) (sequenceNumber - startNumber)).duration * 1_000_000 / timescale;
            }
            return (long) (duration * 1_000_000 / timescale);
        }
    }

    /** Segments from a SegmentTemplate. */
    public static class SegmentTemplate extends MultiSegmentBase {
        final UrlTemplate initializationTemplate;
        final UrlTemplate mediaTemplate;

        public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, double duration,
                               long startNumber, long periodDurationUs, java.util.List<SegmentTimelineElement> timeline,
                               UrlTemplate mediaTemplate, UrlTemplate initializationTemplate) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration, periodDurationUs, timeline);
            this.mediaTemplate = mediaTemplate;
            this.initializationTemplate = initializationTemplate;
        }

        @Override
        public RangedUri getInitialization(Representation representation) {
            if (initializationTemplate != null) {
                return new RangedUri(initializationTemplate.buildUri(representation.format.id, 0,
                        representation.format.bitrate, 0), 0, com.google.android.exoplayer2.C.LENGTH_UNSET);
            }
            return super.getInitialization(representation);
        }

        public RangedUri getSegmentUrl(Representation representation, long sequenceNumber) {
            long time = segmentTimeline != null ? segmentTimeline.get((int) (sequenceNumber - startNumber)).startTime
                    : (long) ((sequenceNumber - startNumber) * duration);
            return new RangedUri(mediaTemplate.buildUri(representation.format.id, sequenceNumber,
                    representation.format.bitrate, time), 0, com.google.android.exoplayer2.C.LENGTH_UNSET);
        }
    }

    /** Segments from a SegmentList. */
    public static class SegmentList extends MultiSegmentBase {
        final java.util.List<RangedUri> mediaSegments;

        public SegmentList(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber,
                           double duration, java.util.List<SegmentTimelineElement> timeline,
                           java.util.List<RangedUri> mediaSegments) {
            super(initialization, timescale, presentationTimeOffset, startNumber, duration,
                    com.google.android.exoplayer2.C.TIME_UNSET, timeline);
            this.mediaSegments = mediaSegments;
        }

        @Override
        public int getSegmentCount(long periodDurationUs) {
            return mediaSegments.size();
        }
    }
}

package com.velnodex.hls;

/**
 * One timed metadata packet carried in a live stream's segments. During an advert each segment
 * carries packets naming the advert (its media id), the segment's number and the advert's
 * segment count, and where in the segment the packet stands (start, mid or end). The timestamp
 * is the stream time in milliseconds at which the packet was met.
 */
public class TimedMetadata
{
    public enum TypeWithinSegment
    {
        START,
        MID,
        END
    }

    private final String mMediaId;
    private final int mSegmentNumber;
    private final int mSegmentCount;
    private final TypeWithinSegment mTypeWithinSegment;
    private final long mTimestamp;

    /**
     * @param mediaId       id of the advert, or null outside adverts
     * @param segmentNumber number of the segment within the advert, from 1
     * @param segmentCount  number of segments of the advert
     */
    public TimedMetadata(String mediaId, int segmentNumber, int segmentCount, TypeWithinSegment typeWithinSegment, long timestamp)
    {
        mMediaId = mediaId;
        mSegmentNumber = segmentNumber;
        mSegmentCount = segmentCount;
        mTypeWithinSegment = typeWithinSegment;
        mTimestamp = timestamp;
    }

    public String getMediaId()
    {
        return mMediaId;
    }

    public TypeWithinSegment getTypeWithinSegment()
    {
        return mTypeWithinSegment;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    /** Whether the packet belongs to an advert. */
    public boolean isAdvert()
    {
        return mMediaId != null && !mMediaId.isEmpty() && mSegmentCount > 0;
    }

    /** The first packet of an advert: the start of its first segment. */
    public boolean isFirstInSequence()
    {
        return mSegmentNumber == 1 && mTypeWithinSegment == TypeWithinSegment.START;
    }

    /** The last packet of an advert: the end of its last segment. */
    public boolean isLastInSequence()
    {
        return mSegmentNumber == mSegmentCount && mTypeWithinSegment == TypeWithinSegment.END;
    }

    /** The same packet again: same advert, segment and place in the segment. */
    public boolean isDuplicate(TimedMetadata other)
    {
        return other != null
                && mMediaId != null && mMediaId.equals(other.mMediaId)
                && mSegmentNumber == other.mSegmentNumber
                && mTypeWithinSegment == other.mTypeWithinSegment;
    }

    /**
     * Whether this packet follows the given one without a gap: a first packet follows nothing;
     * otherwise the same advert, and a later place in the same segment or the next segment.
     */
    public boolean isInSequence(TimedMetadata previous)
    {
        if (previous == null)
        {
            return isFirstInSequence();
        }
        if (mMediaId == null || !mMediaId.equals(previous.mMediaId))
        {
            return false;
        }
        if (mSegmentNumber == previous.mSegmentNumber)
        {
            return mTypeWithinSegment.ordinal() > previous.mTypeWithinSegment.ordinal();
        }
        return mSegmentNumber == previous.mSegmentNumber + 1;
    }

    @Override
    public String toString()
    {
        return "TimedMetadata[" + mMediaId + " " + mSegmentNumber + "/" + mSegmentCount + " " + mTypeWithinSegment + "]";
    }
}

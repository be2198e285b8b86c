/*
 * Holds one ad break: its start and duration on the stream timeline, the raw VAST bytes it arrived
 * with, and the adverts parsed from those bytes. setAdverts appends adverts and lays them end to
 * end from the break's start. getCurrentAdvert, isActive and setActive then work over that ordered
 * list.
 */
package com.velnodex.android.hls.analytic.advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdBreak
{
    /**
     * Final and exposed only through an unmodifiable view, so the list changes only through
     * setAdverts and removeAdvert.
     */
    private final ArrayList<Advert> mAdverts = new ArrayList<Advert>();
    private long mStartMillis;
    private int mDuration;
    private byte[] mVastBytes;

    public AdBreak(long start, int duration)
    {
        mStartMillis = start;
        mDuration = duration;
    }

    public List<Advert> getAdverts()
    {
        return Collections.unmodifiableList(mAdverts);
    }

    public Advert getCurrentAdvert(Integer position)
    {
        for(Advert a : mAdverts)
        {
            // Each advert covers a half-open range. An advert starting at 5000 with duration 10000
            // matches positions 5000 to 14999, and position 15000 falls to the next advert.
            // Returns null when no advert covers the position.
            if(a.getStartMillis() <= position && position < (a.getStartMillis() + a.getDuration()))
            {
                return a;
            }
        }

        return null;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public long getStartMillis()
    {
        return mStartMillis;
    }

    public byte[] getVastBytes()
    {
        return mVastBytes;
    }

    public boolean isActive()
    {
        // True as soon as any advert is active; a break with no adverts is inactive.
        for (Advert ad: mAdverts)
        {
            if(ad.isActive())
            {
                return true;
            }
        }

        return false;
    }

    public boolean removeAdvert(Advert ad)
    {
        return mAdverts.remove(ad);
    }

    public void setActive(boolean active)
    {
        for (Advert ad: mAdverts)
        {
            ad.setActive(active);
        }
    }

    public void setAdverts(List<Advert> adverts)
    {
        // add all items to this
        mAdverts.addAll(adverts);

        // update adverts start internally
        long mark = mStartMillis;
        // Every advert is re-timed, including ones added by earlier calls. A break starting at
        // 60000 with adverts of 15000 and 30000 gives the adverts starts of 60000 and 75000.
        for(Advert a : mAdverts)
        {
            a.setStartMillis(mark);
            mark += a.getDuration();
        }
    }

    public void setDuration(Integer duration)
    {
        mDuration = duration;
    }

    public void setVastBytes(byte[] vastBytes)
    {
        mVastBytes = vastBytes;
    }

    @Override
    public String toString()
    {
        String message = "\n-----\nAdbreak\n-----\n";
        message += " - start:";
        message += mStartMillis;
        message += " milliseconds, duration:";
        message += mDuration;
        message += "\n";
        message += "* Adverts:";
        message += Integer.toString(mAdverts.size());

        return message;
    }
}

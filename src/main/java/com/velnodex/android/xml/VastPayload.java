package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.advert.Advert;

import java.util.Collections;
import java.util.List;

/**
 * Object containing the parsed {@link Advert} list and raw xml of a VAST response.
 *
 */
public class VastPayload
{
    private List<Advert> mAdverts;
    private String mRaw;

    public VastPayload(List<Advert> adverts, byte[] advertXml)
    {
        this(adverts, new String(advertXml));
    }

    public VastPayload(List<Advert> adverts, String raw)
    {
        mAdverts = adverts == null ? Collections.<Advert>emptyList() : Collections.unmodifiableList(adverts);
        mRaw = raw;
    }

    /**
     * @return An unmodifiable list of the {@link Advert}s in this payload.
     */
    public List<Advert> getAdverts()
    {
        return mAdverts;
    }

    /**
     * @return Raw String of the xml body as passed to the parser.
     */
    public String getRaw()
    {
        return mRaw;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRaw == null) ? 0 : mRaw.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VastPayload other = (VastPayload) obj;
        if (mRaw == null)
        {
            if (other.mRaw != null)
                return false;
        }
        else if (!mRaw.equals(other.mRaw))
            return false;
        return true;
    }
}

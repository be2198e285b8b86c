package com.velnodex.android.hls.analytic.advert;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

/**
 * A resource a creative shows (a static image, an iframe page or an interactive unit), given
 * by its URL. When the session asked for it to be prefetched, fetchResource loads it so that it
 * is at hand when shown.
 */
public class Resource
{
    private final String mUrl;
    private final String mType;
    private final boolean mPrefetch;
    private final String mUserAgent;
    private byte[] mContent;

    public Resource(String url, String type, boolean prefetch, String userAgent)
    {
        mUrl = url;
        mType = type;
        mPrefetch = prefetch;
        mUserAgent = userAgent;
    }

    /**
     * Loads the resource if it is to be prefetched. Returns false only when a prefetch failed.
     */
    public boolean fetchResource()
    {
        if (!mPrefetch || mUrl == null || mUrl.isEmpty())
        {
            return true;
        }
        YoHttpResponse response = HttpUtils.getAll(new YoHttpRequest(mUrl, mUserAgent));
        if (response.isFailed())
        {
            YoLog.w(Constant.getLogTag(), "Failed to prefetch resource: " + mUrl + ", status: " + response.getStatus());
            return false;
        }
        synchronized (this)
        {
            mContent = response.getContent();
        }
        YoLog.d(16, Constant.getLogTag(), "Prefetched resource: " + mUrl);
        return true;
    }

    @Override
    public synchronized String toString()
    {
        return mType + ": " + mUrl + (mContent == null ? "" : " (" + mContent.length + " bytes prefetched)");
    }
}

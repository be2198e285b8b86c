/*
 * Holds the session details and manifest text built by HlsManifestParser and DashManifestParser;
 * the fields are set once in the package-private constructor and are only read afterwards.
 */
package com.velnodex.android.xml;

public class PlaylistPayload 
{
    private String mSessionIdentifier;
    private String mLocation;
    private String mHostNode;
    private String mScheme;
    private String mPort;
    private String mStreamId;
    private String mAnalyticUrl;
    private String mPauseUrl;
    private String mQueryString;
    private String mRaw;
    
    PlaylistPayload(String sessionIdentifier, String location, String scheme, String hostNode, String port, String streamId, String queryString, String analyticUrl, String pauseUrl, String raw)
    {
        mSessionIdentifier = sessionIdentifier;
        mLocation = location;
        mScheme = scheme;
        mHostNode = hostNode;
        // A null port is stored as an empty string; the HLS parser passes a colon-prefixed port
        // such as :8080, and the DASH parser a bare number such as 8080.
        mPort = port == null ? "": port;
        mStreamId = streamId;
        mQueryString = queryString;
        mAnalyticUrl = analyticUrl;
        mPauseUrl = pauseUrl;
        mRaw = raw;
    }

    public String getAnalyticUrl()
    {
        return mAnalyticUrl;
    }
    
    public String getPauseUrl()
    {
        return mPauseUrl;
    }

    public String getHostNode() {
        return mHostNode;
    }

    public String getScheme() { return mScheme; }

    public String getPort() { return mPort; }

    public String getRaw() { return mRaw; }
    
    public String getStreamId() { return mStreamId; }
    
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }
    
    public String getLocation() { return mLocation; }
    
    public String getQueryString() { return mQueryString; }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hash and equality depend on mRaw alone, so payloads with the same manifest text are
        // equal whatever their other fields hold; a null mRaw hashes to 31.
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
        PlaylistPayload other = (PlaylistPayload) obj;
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

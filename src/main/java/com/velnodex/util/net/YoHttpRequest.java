package com.velnodex.util.net;

import android.net.http.AndroidHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.protocol.HttpContext;

/**
 * Parameter object holding various configuration of a HTTP Request.
 */
public class YoHttpRequest
{
    /**
     * These fields are package-private and read directly by HttpUtils. A null value in any field
     * means that HttpUtils falls back to its default.
     */
    AndroidHttpClient mClient;
    HttpContext mContext;
    Map<String, String> mHeaderMap;
    Integer mConnectTimeout;
    /**
     * Timeouts are in milliseconds. When null, the client's default applies.
     */
    Integer mReadTimeout;
    CookieStore mCookieStore;
    String mUrl;
    String mUserAgent;

    /**
     * Default constructor
     */
    public YoHttpRequest()
    {
    }

    /**
     * Constructs a new request for the provided URL.
     *
     * @param url URL for use in the request.
     */
    public YoHttpRequest(String url)
    {
        mUrl = url;
    }

    /**
     * Constructs a new request for the provided URL, providing the User Agent.
     *
     * @param url       URL for use in the request.
     * @param userAgent User Agent for use in the request.
     */
    public YoHttpRequest(String url, String userAgent)
    {
        this(url);
        mUserAgent = userAgent;
    }

    /**
     * Constructs a new request for the provided URL, setting the User Agent, connection timeout and read timeout.
     *
     * @param url           URL for use in the request.
     * @param userAgent     User Agent for use in the request.
     * @param connTimeout   Connection Timeout for use in the request.
     * @param readTimeout   Read Timeout for use in the request.
     */
    public YoHttpRequest(String url, String userAgent, Integer connTimeout, Integer readTimeout)
    {
        this(url, userAgent);
        mConnectTimeout = connTimeout;
        mReadTimeout = readTimeout;
    }

    /**
     * Add a Header value to this request.
     *
     * @param header    Header key.
     * @param value     Header value.
     */
    public void addHeader(String header, String value)
    {
        // The map is created lazily, so a request without headers passes null and adds none. A
        // repeated header name overwrites the earlier value.
        if (mHeaderMap == null)
        {
            mHeaderMap = new HashMap<String, String>();
        }
        mHeaderMap.put(header, value);
    }
}

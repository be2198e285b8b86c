package com.velnodex.util.net;

import android.net.http.AndroidHttpClient;

import com.velnodex.util.ConversionUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Encapsulation of a HTTP Response.
 */
public class YoHttpResponse
{
    private AndroidHttpClient mClient;
    private Map<String, String> mHeaders;
    private byte[] mContent;
    private HttpResponse mResponse;
    /**
     * Stays 0 until setResponse runs. HttpUtils sets 500 when the request throws, so 0 means the
     * request never completed either way.
     */
    int mStatus = 0;

    /**
     * Free up any open resources associated with this response.
     */
    public void close()
    {
        // Consuming the entity releases the connection before the client closes. Calling close()
        // again is harmless because both references are cleared.
        if (mResponse != null && mResponse.getEntity() != null)
        {
            try
            {
                mResponse.getEntity().consumeContent();
            }
            catch (IOException e)
            {
                /* Best Effort */
            }
        }
        mResponse = null;

        if (mClient != null)
        {
            mClient.close();
        }
        mClient = null;
    }

    /**
     * Obtain the client used by this response.
     */
    public AndroidHttpClient getClient()
    {
        return mClient;
    }

    /**
     * Get response content.
     */
    public byte[] getContent()
    {
        return mContent;
    }

    /**
     * Obtain length of the content.
     */
    public Integer getContentLength()
    {
        if (mContent != null)
        {
            return mContent.length;
        }
        // When the body was not read, this falls back to the Content-Length header, and returns
        // null if that header is absent.
        String lengthStr = getHeader("Content-Length");
        return lengthStr == null ? null : ConversionUtils.toInteger(lengthStr);
    }

    /**
     * Obtain the content type for this response.
     *
     * @return Content type
     */
    public String getContentType()
    {
        return getHeader("Content-Type");
    }

    /**
     * Obtain a specific Header value for this response.
     *
     * @param header Header value to reference.
     * @return Header value
     */
    public String getHeader(String header)
    {
        if (mHeaders == null)
        {
            return null;
        }
        // Keys are matched exactly as the server sent them, so the lookup is case-sensitive.
        return mHeaders.get(header);
    }

    /**
     * Obtain all headers associated with this response.
     *
     * @return Headers
     */
    public Map<String, String> getHeaders()
    {
        return mHeaders;
    }

    /**
     * Returns the underlying HTTP Response object.
     *
     * @return HTTPResponse
     */
    public HttpResponse getResponse()
    {
        return mResponse;
    }

    /**
     * Returns the status code for the response.
     *
     * @return status
     */
    public int getStatus()
    {
        return mStatus;
    }

    /**
     * Returns a boolean describing if the status code represents failure.
     *
     * @return True if failed
     */
    public boolean isFailed()
    {
        return !isSuccess();
    }

    /**
     * Returns a boolean describing if the status code represents success.
     *
     * @return True if succeeded
     */
    public boolean isSuccess()
    {
        // Only 2xx counts as success. Status 0, 3xx (after redirects) and the synthetic 500 are
        // all failures.
        return mStatus >= 200 && mStatus < 300;
    }

    /**
     * Set the client for this response.
     *
     * @param client The client that generated this response.
     */
    public void setClient(AndroidHttpClient client)
    {
        mClient = client;
    }

    /**
     * Set the content body.
     *
     * @param content Content body.
     */
    public void setContent(byte[] content)
    {
        mContent = content;
    }

    /**
     * Sets the response for this response object.
     *
     * @param response Underlying response object
     */
    public void setResponse(HttpResponse response)
    {
        mResponse = response;
        mStatus = response.getStatusLine().getStatusCode();
        mHeaders = new HashMap<String, String>();
        // When a header repeats, the last value wins.
        for (Header h : response.getAllHeaders())
        {
            mHeaders.put(h.getName(), h.getValue());
        }
    }
}

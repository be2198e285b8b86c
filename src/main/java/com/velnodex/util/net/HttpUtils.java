package com.velnodex.util.net;

import android.net.http.AndroidHttpClient;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Utility class to deal with common HTTP interactions.
 */
public class HttpUtils
{
    /**
     * Shared default cookie store used whenever a request supplies none, so cookies set by one
     * such request are sent on later ones in the same process.
     */
    public static CookieStore COOKIE_STORE = new BasicCookieStore();

    private static String USER_AGENT = "Velnodex-Android-ClientSdk";

    private static void close(InputStream input)
    {
        if (input != null)
        {
            try
            {
                input.close();
            }
            catch (IOException e)
            {
                /* Best Effort */
            }
        }
    }

    /**
     * Execute a HTTP GET request to the provided URL.
     *
     * @param context       context to use
     * @param client        client to use
     * @param userAgent     user agent to use
     * @param cookieStore   cookie store to use
     * @param url           URL to use
     * @param headerMap     header map to use
     * @param connTimeout   connection timeout to use
     * @param readTimeout   read timeout to use
     * @param response      response to use
     */
    public static void get(HttpContext context, AndroidHttpClient client, String userAgent, CookieStore cookieStore, String url,
            Map<String, String> headerMap, Integer connTimeout, Integer readTimeout, YoHttpResponse response)
    {
        // The context must exist before getClient runs, because getClient attaches the cookie
        // store to it. When a caller supplies its own client, no cookie store is attached here.
        context = getHttpContext(context);
        client = getClient(context, client, userAgent, cookieStore);
        // The response takes ownership of the client, so response.close() releases it.
        response.setClient(client);

        HttpGet req = new HttpGet(url);

        // A null map adds no headers. setHeader replaces any earlier header with the same name.
        if (headerMap != null)
        {
            for (Map.Entry<String, String> entry : headerMap.entrySet())
            {
                req.setHeader(entry.getKey(), entry.getValue());
            }
        }

        // Per-request params are set only when a timeout is given; otherwise the client's own
        // defaults apply. HttpClient takes both values in milliseconds.
        if (connTimeout != null || readTimeout != null)
        {
            HttpParams params = new BasicHttpParams();
            if (connTimeout != null)
            {
                HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            }
            if (readTimeout != null)
            {
                HttpConnectionParams.setSoTimeout(params, readTimeout);
            }
            req.setParams(params);
        }

        try
        {
            response.setResponse(client.execute(req, context));
        }
        catch (Throwable t)
        {
            // Any Throwable is caught here, so a failure never reaches the caller. The caller sees
            // status 500 and a null getResponse() instead.
            YoLog.w(Constant.getLogTag(), "Failed, " + t.getMessage());

            // This closes the client even when the caller supplied it, so that client cannot be
            // reused after a failed request.
            client.close();
            response.mStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
            response.setClient(null);
        }
    }

    /**
     * Execute a HTTP GET request to the provided URL, using default properties.
     *
     * @param url   URL to use
     */
    public static YoHttpResponse get(String url)
    {
        YoHttpResponse response = new YoHttpResponse();
        get(null, null, null, null, url, null, null, null, response);
        return response;
    }

    /**
     * Execute a HTTP GET request to the provided request, using configuration provided by
     * the request.
     *
     * @param yoRequest request to use
     */
    public static YoHttpResponse get(YoHttpRequest yoRequest)
    {
        YoHttpResponse response = new YoHttpResponse();
        HttpUtils.get(yoRequest, response);
        return response;
    }

    /**
     * Execute a HTTP GET request to the provided request, using configuration provided by
     * the request.
     *
     * @param req       request to use
     * @param response  response to use
     */
    public static void get(YoHttpRequest req, YoHttpResponse response)
    {
        get(req.mContext, req.mClient, req.mUserAgent, req.mCookieStore, req.mUrl, req.mHeaderMap, req.mConnectTimeout, req.mReadTimeout, response);
    }

    /**
     * Generate an absolute URL using a relative URL and an absolute URL as the reference.
     *
     * @param relative  the relative URL
     * @param reference the absolute URL
     */
    public static String getAbsolute(String relative, String reference)
    {
        try
        {
            URL referenceUrl = new URL(reference);
            return new URL(referenceUrl, relative).toString();
        }
        catch (Throwable t)
        {
            throw new RuntimeException(t);
        }
    }

    /**
     * Execute a HTTP GET request, and return the complete document body.
     *
     * @param context       context to use
     * @param client        client to use
     * @param userAgent     user agent to use
     * @param cookieStore   cookie store to use
     * @param url           URL to use
     * @param headerMap     header map to use
     * @param connTimeout   connection timeout to use
     * @param readTimeout   read timeout to use
     * @param response      response to use
     */
    public static void getAll(HttpContext context, AndroidHttpClient client, String userAgent, CookieStore cookieStore, String url,
            Map<String, String> headerMap, Integer connTimeout, Integer readTimeout, YoHttpResponse response)
    {
        get(context, client, userAgent, cookieStore, url, headerMap, connTimeout, readTimeout, response);

        InputStream input = null;
        // The body is read only when a response arrived and its status is not 500. A genuine 500
        // reply is therefore treated like a local failure, and its content stays null.
        if (response.getResponse() != null && response.getStatus() != HttpURLConnection.HTTP_INTERNAL_ERROR)
        {
            HttpEntity entity = response.getResponse().getEntity();
            // With no entity there is nothing to read, so resources are released at once and the
            // content stays null.
            if (entity == null)
            {
                response.close();
                return;
            }
            try
            {
                input = entity.getContent();

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory, read 64 KiB at a time until end of stream.
                byte[] buf = new byte[65536];
                int read;

                while ((read = input.read(buf)) != -1)
                {
                    out.write(buf, 0, read);
                }

                response.setContent(out.toByteArray());
            }
            catch (IOException e)
            {
                // Read errors become unchecked exceptions, but the finally block still releases
                // the stream, entity and client.
                throw new RuntimeException(e);
            }
            finally
            {
                close(input);
                // After this, getResponse() returns null, but status, headers and content stay
                // readable.
                response.close();
            }
        }
        else if (response.getResponse() != null)
        {
            response.close();
        }
    }

    /**
     * Execute a HTTP GET request, and return the complete document body, using default properties.
     *
     * @param url   URL to use
     */
    public static byte[] getAll(String url)
    {
        YoHttpResponse response = new YoHttpResponse();
        // Returns null when the request failed, the status was 500 or there was no entity.
        getAll(null, null, null, null, url, null, null, null, response);
        return response.getContent();
    }

    /**
     * Execute a HTTP GET request, and return the complete document body, using configuration provided by
     * the request.
     *
     * @param yoRequest   request to use
     */
    public static YoHttpResponse getAll(YoHttpRequest yoRequest)
    {
        YoHttpResponse response = new YoHttpResponse();
        getAll(yoRequest, response);
        return response;
    }

    /**
     * Execute a HTTP GET request, using the provided request.
     *
     * @param req       request to use
     * @param response  response to store the result.
     */
    public static void getAll(YoHttpRequest req, YoHttpResponse response)
    {
        getAll(req.mContext, req.mClient, req.mUserAgent, req.mCookieStore, req.mUrl, req.mHeaderMap, req.mConnectTimeout, req.mReadTimeout, response);
    }

    private static AndroidHttpClient getClient(HttpContext context, AndroidHttpClient client, String userAgent, CookieStore cookieStore)
    {
        if (client != null)
        {
            return client;
        }

        // A new client is created for each call unless one is supplied, which is why every path
        // must close it.
        client = AndroidHttpClient.newInstance(userAgent == null ? USER_AGENT : userAgent);

        // Redirects are followed automatically, so the status and headers belong to the final hop.
        HttpClientParams.setRedirecting(client.getParams(), true);
        // The cookie store lives on the context, not the client, so reusing a context shares its
        // cookies.
        context.setAttribute(ClientContext.COOKIE_STORE, cookieStore == null ? COOKIE_STORE : cookieStore);

        return client;
    }

    /**
     * Obtain the hostname for a given URL.
     *
     * Uses the Java inbuilt URL class to parse the URL.
     *
     * @return String containing valid hostname, otherwise null.
     */
    public static String getHost(String url)
    {
        URL parsed = getUrl(url);

        return (parsed == null) ? null : parsed.getHost();
    }

    private static HttpContext getHttpContext(HttpContext context)
    {
        // A fresh context per call means cookies carry over only through the cookie store.
        return context == null ? new BasicHttpContext() : context;
    }

    /**
     * Obtain a Java URL representation for the given String.
     *
     * @param url url to parse
     * @return URL, otherwise null if url cannot be parsed.
     */
    public static URL getUrl(String url)
    {
        try
        {
            // Catching Throwable also covers a null argument, so any unparsable input yields null.
            return new URL(url);
        }
        catch (Throwable e)
        {
            return null;
        }
    }
}

/*
 * Proxies a player's manifest requests. The request path carries the upstream URL, which is
 * fetched with the player's User-Agent, and the reply's status, body, content type and headers are
 * copied back. A successful reply whose first seven characters hold #EXTM3U is handled as HLS, and
 * anything else as DASH. The parsed PlaylistPayload replaces the body with its raw text, and in
 * LIVE or LIVEPAUSE mode it also starts a session built from that payload.
 * ByteArrayContentProducer streams the final bytes into the outgoing entity.
 */
package com.velnodex.android.hls.analytic.impl;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.SessionLive;
import com.velnodex.android.hls.analytic.SessionLivePause;
import com.velnodex.android.xml.DashManifestParser;
import com.velnodex.android.xml.HlsManifestParser;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestHandler implements HttpRequestHandler
{
    private final EventListener<Session> mListener;
    private Session.SessionProperties mProperties;
    private final Session.PlaybackMode mPlaybackMode;

    public RequestHandler(EventListener<Session> listener, final Session.SessionProperties properties, final Session.PlaybackMode playbackMode)
    {
        // Clears the shared static cookie store, so each new handler starts with no cookies from
        // earlier upstream fetches.
        HttpUtils.COOKIE_STORE.clear();
        mListener = listener;
        mProperties = properties;
        mPlaybackMode = playbackMode;
    }

    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
    {
        final String url = request.getRequestLine().getUri().substring(1);
        final String baseUrl = url.substring(0, url.lastIndexOf("/")) + "/";
        final String userAgent = request.getFirstHeader("User-Agent").getValue();

        YoHttpRequest req = new YoHttpRequest(url, userAgent);
        YoHttpResponse resp = HttpUtils.getAll(req);
        // The upstream status is passed on even when the fetch failed; a failed reply skips
        // parsing and its body is forwarded as is.
        response.setStatusCode(resp.getStatus());

        if (!resp.isFailed())
        {
            final String responseString = new String(resp.getContent());
            final PlaylistPayload payload;

            if (responseString.substring(0, 7).contains("#EXTM3U"))
            {
                YoLog.d(2, Constant.getLogTag(), "Processing HLS master playlist: " + url);
                payload = HlsManifestParser.parse(mProperties.getPrimaryUrl(), responseString, baseUrl);
            }
            else
            {
                YoLog.d(2, Constant.getLogTag(), "Processing DASH manifest: " + url);
                payload = DashManifestParser.parse(responseString.getBytes());
            }

            if (payload != null)
            {
                // For HLS this is the manifest with its URIs rebased to absolute URLs; for DASH it
                // is the same text that was parsed.
                resp.setContent(payload.getRaw().getBytes());
            }

            // Other playback modes only get the rewritten body; no session is created for them
            // here.
            if (mPlaybackMode == Session.PlaybackMode.LIVE)
            {
                SessionLive.createFromProxy(mListener, mProperties, payload);
            }
            else if (mPlaybackMode == Session.PlaybackMode.LIVEPAUSE)
            {
                SessionLivePause.createFromProxy(mListener, mProperties, payload);
            }
        }
        // Only the first getContentLength() bytes of the content are written to the player.
        ByteArrayContentProducer producer = new ByteArrayContentProducer(resp.getContent(), resp.getContentLength());
        EntityTemplate entity = new EntityTemplate(producer);
        entity.setContentType(resp.getContentType());
        response.setEntity(entity);
        // Copy all the HTTP headers, except "Content-Length" (dependent on response entity)
        for (Map.Entry<String, String> header : resp.getHeaders().entrySet())
        {
            if (!header.getKey().equalsIgnoreCase("Content-Length"))
            {
                response.setHeader(header.getKey(), header.getValue());
            }
        }
    }
    
    public static class ByteArrayContentProducer implements ContentProducer
    {
        private final byte[] mBytes;
        private final int mLength;

        ByteArrayContentProducer(byte[] bytes, int length)
        {
            mBytes = bytes;
            mLength = length;
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException
        {
            outStream.write(mBytes, 0, mLength);
            outStream.flush();
        }
    }
}

/*
 * Parses a DASH MPD with a SAX handler that reads only the Location element. From that URL it
 * derives the session identifier, stream id, scheme, host, port, query string, analytics URL and
 * pause URL. parse returns a PlaylistPayload holding those values plus the unchanged input text.
 * It returns null when the Location cannot be parsed or when any error is thrown.
 */
package com.velnodex.android.xml;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DashManifestParser
{
    public static PlaylistPayload parse(byte[] input)
    {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(input);
        final SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser parser = null;

        try
        {
            parser = factory.newSAXParser();
            try
            {
                // Don't resolve external entities
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException e)
            {
                // Not supported by this parser
            }
            DashManifestHandler handler = new DashManifestHandler();
            parser.parse(inputStream, handler);
            // The error flag is set when the Location URL is malformed or does not match the
            // /csm/live/ or /csm/extlive/ form with a jsessionid.
            if (handler.isError())
            {
                YoLog.e(Constant.getLogTag(), "Velnodex MPD Location element could not be parsed");
                return null;
            }
            else
            {
                return handler.createPayload(new String(input));
            }
        }
        catch (Throwable e)
        {
            // Any Throwable, including SAX errors on malformed XML, is logged and turned into a
            // null result.
            YoLog.e(com.velnodex.util.Constant.getLogTag(), "Failed to parse DASH manifest", e);
            return null;
        }
    }

    /**
     * A {@link DefaultHandler} that reads the Location element of a DASH MPD manifest.
     *
     */
    static class DashManifestHandler extends DefaultHandler
    {
        private static final Pattern LOCATION_PATTERN = Pattern.compile("/csm/(?:ext)?live/(\\d+)/.+?;jsessionid=([^\\?\\s]+)");
        /**
         * Captures the file name after a numeric path segment, e.g. master.mpd in
         * .../42/master.mpd;jsessionid=abc, so that it can be swapped for pause.
         */
        private static final Pattern MPD_PATTERN = Pattern.compile("\\d+?/(.+?.mpd);");

        /**
         * Collects the text of the element being read, because characters may arrive in several
         * chunks.
         */
        private final StringBuilder mBuilder = new StringBuilder();

        private boolean mError;
        private String mSessionIdentifier;
        private String mLocation;
        private String mHostNode;
        private String mScheme;
        private String mPort;
        private String mStreamId;
        private String mAnalyticUrl;
        private String mQueryString;
        private String mPauseUrl;

        private DashManifestHandler()
        {
        }

        PlaylistPayload createPayload(String manifest)
        {
            if (mError)
            {
                return null;
            }
            return new PlaylistPayload(mSessionIdentifier, mLocation, mScheme, mHostNode, mPort, mStreamId, mQueryString, mAnalyticUrl, mPauseUrl, manifest);
        }

        boolean isError()
        {
            return mError;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            // (Re)set the StringBuilder
            mBuilder.setLength(0);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);
            // Only Location is used; its text is everything collected since the last start tag, so
            // it is complete at the end tag.
            if (qName.equalsIgnoreCase("Location"))
            {
                mLocation = mBuilder.toString().trim();
                // parts[0] is the URL without its query; the query itself is taken from the full
                // Location by URL.getQuery.
                String[] parts = mLocation.split("\\?");
                URL url;
                try
                {
                    url = new URL(parts[0]);
                    mScheme = url.getProtocol();
                    mHostNode = url.getHost();
                    int port = url.getPort();
                    mPort = port == -1 ? "" : Integer.toString(port);
                    mQueryString = new URL(mLocation).getQuery();

                    final Matcher locationMatcher = LOCATION_PATTERN.matcher(parts[0]);
                    if (locationMatcher.find())
                    {
                        mStreamId = locationMatcher.group(1);
                        mSessionIdentifier = locationMatcher.group(2);
                    }
                    else
                    {
                        mError = true;
                    }

                    if (TextUtils.isEmpty(mPort))
                    {
                        mAnalyticUrl = mScheme + "://" + mHostNode + "/csm/analytics;jsessionid=" + mSessionIdentifier;
                    }
                    else
                    {
                        mAnalyticUrl = mScheme + "://" + mHostNode + ":" + mPort + "/csm/analytics;jsessionid=" + mSessionIdentifier;
                    }

                    final Matcher locationMpdMatcher = MPD_PATTERN.matcher(parts[0]);
                    if (locationMpdMatcher.find())
                    {
                        mPauseUrl = parts[0].replace(locationMpdMatcher.group(1), "pause");
                    }
                }
                catch (MalformedURLException e)
                {
                    YoLog.e(com.velnodex.util.Constant.getLogTag(), "Failed to parse Location element", e);
                    mError = true;
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            super.characters(ch, start, length);
            mBuilder.append(ch, start, length);
        }
    }
}

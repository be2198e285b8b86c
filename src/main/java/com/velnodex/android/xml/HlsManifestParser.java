/*
 * Rewrites an HLS master playlist so that its URIs are absolute, and gathers session details into
 * a PlaylistPayload. Lines are scanned in order. URL lines are rebased on baseUrl and supply the
 * session id and host, the first one found of each. MEDIA-style tags get their URI attribute
 * rebased, and EXT-X-VELNODEX tags are collected by name. Location, scheme, port, stream id and
 * query come from the url argument, combined with the host and session found in the playlist. null
 * is returned when there is no #EXT-X-STREAM-INF:, no analytics tag, or no parsable url, host or
 * session.
 */
package com.velnodex.android.xml;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsManifestParser
{

    private static final Pattern JSESSION_PATTERN = Pattern.compile(";jsessionid=([^?]+)");
    /**
     * In multiline mode, matches the first whole line that does not begin with #, which is the
     * first URL line.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("(?ms)^([^#].+?)$");
    private static final Pattern NEG_M3U8_PATTERN = Pattern.compile("^([^;?]*/)");

    public static PlaylistPayload parse(String url, final String data, String baseUrl)
    {
        // Fall back base URL (if not provided) will be the variant items path (between the domain and file name)
        if (TextUtils.isEmpty(baseUrl))
        {
            final Matcher matcher = URL_PATTERN.matcher(data);
            if (matcher.find())
            {
                final Matcher basePathMatcher = NEG_M3U8_PATTERN.matcher(matcher.group(1));
                if (basePathMatcher.find())
                {
                    baseUrl = basePathMatcher.group(1);
                }
                else
                {
                    baseUrl = "";
                }
            }
            else
            {
                baseUrl = "";
            }
        }
        final Map<String, String> velnodexHeaders = new HashMap<String, String>();
        // Only master playlists, recognised by a variant stream tag, are processed; any other
        // playlist yields null.
        if (data.contains("#EXT-X-STREAM-INF:"))
        {
            final StringBuilder sb = new StringBuilder();
            String sessionIdentifier = null;
            String hostNode = null;
            boolean changed;
            // Runs of newlines count as one separator, so blank lines are dropped, and each kept
            // line is written back with a single \n.
            final String[] lines = data.split("\\r?\\n+");
            for (String line : lines)
            {
                changed = false;
                // Tag line
                if (line.startsWith("#"))
                {
                    // This line could contain a URI attribute (if unable to rewrite, it will simply be left as is)
                    int colon = line.indexOf(':');
                    if (colon != -1)
                    {
                        final String lineData = line.substring(colon + 1);
                        // Tag names containing MEDIA or STREAM, such as #EXT-X-MEDIA, may have a
                        // URI rewritten; other tags are only checked for EXT-X-VELNODEX.
                        if (line.substring(0, colon).contains("MEDIA") || line.substring(0, colon).contains("STREAM"))
                        {
                            // X-STREAM tags are left unchanged
                            if (!line.substring(0, colon).contains("X-STREAM"))
                            {
                                // Splits NAME=value pairs, where a value is a quoted string or
                                // text without quotes or commas; e.g. TYPE=AUDIO,URI="a/b.m3u8"
                                // gives URI -> "a/b.m3u8" with the quotes kept.
                                final Pattern p = Pattern.compile("(?:,?)([A-Z0-9-]+?)[=](\".*?\"|[^\",]+)(?=,|\\s*$)", Pattern.MULTILINE);
                                final Matcher m = p.matcher(lineData);
                                final Map<String, String> attributes = new HashMap<String, String>();

                                String uri;
                                while (m.find())
                                {
                                    if (m.groupCount() == 2)
                                    {
                                        attributes.put(m.group(1), m.group(2));
                                    }
                                }
                                if (attributes.size() > 0)
                                {
                                    for (Map.Entry<String, String> entry : attributes.entrySet())
                                    {
                                        if (entry.getKey().equals("URI"))
                                        {
                                            // Strip the surrounding quotes
                                            uri = entry.getValue().substring(1, entry.getValue().length() - 1);
                                            final String tmpUrl = HttpUtils.getAbsolute(uri, baseUrl);
                                            if (tmpUrl != null)
                                            {
                                                // The quotes stripped for resolving are restored,
                                                // and the loop stops at the first URI resolved; a
                                                // null result leaves the line alone.
                                                entry.setValue("\"" + tmpUrl + "\"");
                                                changed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The line is rebuilt from the map only when a URI changed, so
                                // attribute order then follows HashMap iteration.
                                if (changed)
                                {
                                    final StringBuilder sbTmp = new StringBuilder();
                                    for (Map.Entry<String, String> entry : attributes.entrySet())
                                    {
                                        if (sbTmp.length() > 0)
                                        {
                                            sbTmp.append(",");
                                        }
                                        sbTmp.append(entry.getKey());
                                        sbTmp.append("=");
                                        sbTmp.append(entry.getValue());
                                    }
                                    line = line.substring(0, colon) + ":" + sbTmp.toString();
                                }
                            }
                        }
                        else
                        {
                            if (line.contains("EXT-X-VELNODEX"))
                            {
                                // Stored under the tag name including #, e.g.
                                // #EXT-X-VELNODEX-ANALYTICS-URL, with the text after the colon,
                                // quotes included, as value.
                                velnodexHeaders.put(line.substring(0, colon), lineData);
                            }
                        }
                    }

                }
                else
                {
                    // URL line, rebase against the base URL
                    if (!TextUtils.isEmpty(baseUrl))
                    {
                        line = HttpUtils.getAbsolute(line, baseUrl);
                    }
                    // Only the first jsessionid found and the first non-null host are kept; later
                    // variant lines do not override them.
                    if (sessionIdentifier == null)
                    {
                        final Matcher sessionMatcher = JSESSION_PATTERN.matcher(line);
                        if (sessionMatcher.find())
                        {
                            sessionIdentifier = sessionMatcher.group(1);
                        }
                    }
                    if (hostNode == null)
                    {
                        hostNode = HttpUtils.getHost(line);
                    }
                }
                sb.append(line).append('\n');
            }

            String analyticUrl = velnodexHeaders.get("#EXT-X-VELNODEX-ANALYTICS-URL");
            if (analyticUrl == null)
            {
                YoLog.e(Constant.getLogTag(), "Analytic Url not present in Velnodex HLS manifest");
                return null;
            }

            String pauseUrl = velnodexHeaders.get("#EXT-X-VELNODEX-PAUSE");
            // Quotes around the tag values are stripped; a missing pause tag leaves pauseUrl null.
            analyticUrl = analyticUrl.replaceAll("\"", "");
            pauseUrl = pauseUrl == null ? null : pauseUrl.replaceAll("\"", "");

            final URL parsedUrl = HttpUtils.getUrl(url);

            if ((parsedUrl == null) || (hostNode == null) || (sessionIdentifier == null))
            {
                return null;
            }

            String scheme = parsedUrl.getProtocol();
            int portNumber = parsedUrl.getPort();
            String dir = parsedUrl.getPath();
            // The port keeps its colon here: 8080 becomes :8080, and no port gives an empty
            // string.
            String port = portNumber != -1 ? ":" + Integer.toString(portNumber) : "";
            String name = dir.substring(dir.lastIndexOf('/') + 1);
            // For example, path /live/123.m3u8 gives stream id 123; a name not ending in .m3u8 is
            // used whole.
            String streamId = name.endsWith(".m3u8") ? name.substring(0, name.length() - 5) : name;
            String queryString = parsedUrl.getQuery();

            StringBuilder location = new StringBuilder(scheme).append("://").append(hostNode).append(port).append(parsedUrl.getPath())
                    .append(";jsessionid=").append(sessionIdentifier);
            if (!TextUtils.isEmpty(queryString))
            {
                location.append("?").append(queryString);
            }
            return new PlaylistPayload(sessionIdentifier, location.toString(), scheme, hostNode, port, streamId, queryString, analyticUrl, pauseUrl, sb.toString());
        }
        return null;
    }
}

/*
 * Turns raw VAST bytes into a VastPayload. parse builds a DOM, hands each Ad element under the
 * root to parseAd and sorts the adverts it returns by sequence number. parseAd reads the InLine
 * element, builds one LinearCreative from the first Linear creative and a NonLinearCreative for
 * each NonLinear, marks the ad a filler when it has no tracking URL at all, then creates the
 * Advert and attaches its extensions. The child, children, text and texts helpers accept a null
 * element, so a missing element yields empty values instead of an error; a failure thrown anywhere
 * discards the whole document.
 */
package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.advert.AdSystem;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.IndustryIcon;
import com.velnodex.android.hls.analytic.advert.LinearCreative;
import com.velnodex.android.hls.analytic.advert.NonLinearCreative;
import com.velnodex.android.hls.analytic.advert.Pricing;
import com.velnodex.android.hls.analytic.advert.Resource;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.hls.analytic.advert.VideoClicks;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses a VAST document into its {@link Advert}s, in the order of their sequence numbers.
 * Only in-line ads with a linear creative become adverts; the others are skipped.
 */
public class VastParser
{
    /**
     * @param vast                raw VAST document
     * @param prefetchStatics     whether non-linear static resources are fetched ahead
     * @param prefetchIFrames     whether non-linear iframe resources are fetched ahead
     * @param prefetchInteractive whether interactive units are fetched ahead
     * @param properties          the session's properties (user agent of the fetches)
     * @return the adverts and the raw document, or null if the document cannot be parsed
     */
    public static VastPayload parse(byte[] vast, boolean prefetchStatics, boolean prefetchIFrames, boolean prefetchInteractive,
                                    Session.SessionProperties properties)
    {
        // Null or empty input returns null before any parsing and without a log line.
        if (vast == null || vast.length == 0)
        {
            return null;
        }
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities resolve to an empty input, so a DOCTYPE that points at outside
            // files is read as nothing rather than loaded.
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = builder.parse(new ByteArrayInputStream(vast));
            String userAgent = properties == null ? null : properties.getUserAgent();
            List<Advert> adverts = new ArrayList<Advert>();
            // Only direct children of the root named Ad are read; an ad that parseAd rejects is
            // left out.
            for (Element ad : children(document.getDocumentElement(), "Ad"))
            {
                Advert advert = parseAd(ad, prefetchStatics, prefetchIFrames, prefetchInteractive, userAgent);
                if (advert != null)
                {
                    adverts.add(advert);
                }
            }
            // Collections.sort is stable, so ads of equal sequence keep document order; an ad
            // without a sequence counts as 0 and comes before sequence 1.
            Collections.sort(adverts, new Comparator<Advert>()
            {
                @Override
                public int compare(Advert a, Advert b)
                {
                    return Integer.compare(a.getSequence(), b.getSequence());
                }
            });
            return new VastPayload(adverts, vast);
        }
        catch (Throwable error)
        {
            // Any error, in the DOM parser or while building one advert, drops the whole document:
            // the caller gets null and one error log.
            YoLog.e(Constant.getLogTag(), "Failed to parse VAST", error);
            return null;
        }
    }

    private static Advert parseAd(Element ad, boolean prefetchStatics, boolean prefetchIFrames, boolean prefetchInteractive, String userAgent)
            throws Exception
    {
        // getAttribute gives an empty string for a missing attribute, so an ad without id has an
        // empty key and identifier.
        String key = ad.getAttribute("id");
        Element inLine = child(ad, "InLine");
        if (inLine == null)
        {
            YoLog.w(Constant.getLogTag(), "Skipping ad without InLine element: " + key);
            return null;
        }
        // The advert identifier is the part of the id before "_YO_", as Advert.create splits it.
        int separator = key.indexOf("_YO_");
        // For example, "abc_YO_12" gives "abc"; a key without the separator is used whole.
        String identifier = separator < 0 ? key : key.substring(0, separator);

        Element adSystemElement = child(inLine, "AdSystem");
        AdSystem adSystem = adSystemElement == null ? null : new AdSystem(text(adSystemElement), adSystemElement.getAttribute("version"));
        Element pricingElement = child(inLine, "Pricing");
        Pricing pricing = pricingElement == null ? null
                : new Pricing(text(pricingElement), pricingElement.getAttribute("currency"), pricingElement.getAttribute("model"));

        List<String> impressionUrls = texts(children(inLine, "Impression"));
        // Impression URLs go to a report of event "impression"; with none, the advert gets null
        // here.
        TrackingReport impressions = impressionUrls.isEmpty() ? null : new TrackingReport("impression", identifier, impressionUrls);

        LinearCreative linear = null;
        String duration = null;
        List<NonLinearCreative> nonLinears = new ArrayList<NonLinearCreative>();
        // Starts from the impressions and is ORed with each creative's tracking map below; filler
        // is its negation.
        boolean hasTracking = !impressionUrls.isEmpty();

        // Without a Creatives element the loop runs zero times, linear stays null and the ad is
        // skipped.
        for (Element creative : children(child(inLine, "Creatives"), "Creative"))
        {
            String creativeId = creative.getAttribute("id");
            Element linearElement = child(creative, "Linear");
            // Only the first Linear element is parsed; a later creative holding one goes on to the
            // NonLinearAds check instead.
            if (linearElement != null && linear == null)
            {
                duration = text(child(linearElement, "Duration"));
                int durationMillis = ConversionUtils.timeStringtoMillis(duration);
                // The millisecond duration lets time offsets of progress events become fractions.
                Map<String, List<String>> tracking = trackingEvents(child(linearElement, "TrackingEvents"), durationMillis);
                hasTracking |= !tracking.isEmpty();

                Element clicks = child(linearElement, "VideoClicks");
                VideoClicks videoClicks = new VideoClicks(text(child(clicks, "ClickThrough")), texts(children(clicks, "ClickTracking")));

                String assetUri = null;
                Resource interactiveUnit = null;
                // The first VPAID media file becomes the interactive unit and the first other one
                // the asset: a video file, a VPAID file and a second video file give the first
                // video file as asset. Any further file is ignored.
                for (Element mediaFile : children(child(linearElement, "MediaFiles"), "MediaFile"))
                {
                    if ("VPAID".equalsIgnoreCase(mediaFile.getAttribute("apiFramework")))
                    {
                        if (interactiveUnit == null)
                        {
                            // Only the prefetch choice is stored; nothing is fetched while
                            // parsing.
                            interactiveUnit = new Resource(text(mediaFile), mediaFile.getAttribute("type"), prefetchInteractive, userAgent);
                        }
                    }
                    else if (assetUri == null)
                    {
                        assetUri = text(mediaFile);
                    }
                }

                List<IndustryIcon> icons = new ArrayList<IndustryIcon>();
                for (Element icon : children(child(linearElement, "Icons"), "Icon"))
                {
                    Element iconClicks = child(icon, "IconClicks");
                    // A missing IconClicks element passes null to child and children, giving an
                    // empty click-through and no click trackings.
                    icons.add(new IndustryIcon(new VideoClicks(text(child(iconClicks, "IconClickThrough")), texts(children(iconClicks, "IconClickTracking"))),
                            texts(children(icon, "IconViewTracking"))));
                }

                linear = new LinearCreative(creativeId, identifier, tracking, videoClicks, assetUri, icons, interactiveUnit);
                // Keeps a creative read as linear from also being read for NonLinearAds.
                continue;
            }

            Element nonLinearAds = child(creative, "NonLinearAds");
            // The NonLinearAds tracking map is built with a duration of 0, so its progress events
            // survive only with a percentage offset.
            if (nonLinearAds != null)
            {
                // The tracking events of the NonLinearAds element apply to each of its creatives.
                Map<String, List<String>> tracking = trackingEvents(child(nonLinearAds, "TrackingEvents"), 0);
                hasTracking |= !tracking.isEmpty();
                for (Element nonLinear : children(nonLinearAds, "NonLinear"))
                {
                    String id = nonLinear.getAttribute("id");
                    VideoClicks clicks = new VideoClicks(text(child(nonLinear, "NonLinearClickThrough")),
                            texts(children(nonLinear, "NonLinearClickTracking")));
                    Resource resource;
                    Element staticResource = child(nonLinear, "StaticResource");
                    Element iFrameResource = child(nonLinear, "IFrameResource");
                    Element htmlResource = child(nonLinear, "HTMLResource");
                    // A static resource wins over an iframe, and an iframe over HTML; a NonLinear
                    // with none of the three gets type "none" and no URL.
                    if (staticResource != null)
                    {
                        resource = new Resource(text(staticResource), staticResource.getAttribute("creativeType"), prefetchStatics, userAgent);
                    }
                    else if (iFrameResource != null)
                    {
                        resource = new Resource(text(iFrameResource), "iframe", prefetchIFrames, userAgent);
                    }
                    else
                    {
                        // An HTML resource is inline markup: there is nothing to fetch.
                        resource = new Resource(null, htmlResource == null ? "none" : "html", false, userAgent);
                    }
                    // A NonLinear without its own id takes the Creative's id; all NonLinears of
                    // one element share the same tracking map.
                    nonLinears.add(new NonLinearCreative(id.isEmpty() ? creativeId : id, identifier, tracking, clicks, resource));
                }
            }
        }

        // An ad with only non-linear creatives is dropped too.
        if (linear == null)
        {
            YoLog.w(Constant.getLogTag(), "Skipping ad without linear creative: " + key);
            return null;
        }

        int sequence = 0;
        if (!ad.getAttribute("sequence").isEmpty())
        {
            Integer value = ConversionUtils.toInteger(ad.getAttribute("sequence"));
            // When toInteger gives null for the text, the sequence stays 0, as for a missing
            // attribute.
            sequence = value == null ? 0 : value;
        }

        // A filler fills a break's time with nothing to report: it has no impression and no
        // tracking URLs at all.
        boolean filler = !hasTracking;

        // The raw Duration text goes in, not the millisecond value.
        Advert advert = Advert.create(key,
                duration,
                sequence,
                pricing,
                text(child(inLine, "Description")),
                text(child(inLine, "AdTitle")),
                text(child(inLine, "Advertiser")),
                text(child(inLine, "Survey")),
                text(child(inLine, "Error")),
                adSystem,
                linear,
                nonLinears,
                impressions,
                filler,
                userAgent);
        // Advert.create can refuse the ad with null; it is then skipped like the others.
        if (advert == null)
        {
            return null;
        }

        Element extensions = child(inLine, "Extensions");
        if (extensions != null)
        {
            // The Extensions element and its whole subtree are kept as an XML string without
            // declaration.
            advert.setExtensionBlock(serialise(extensions));
        }
        // No error is known at parse time; postParse reports a failed prefetch itself.
        advert.postParse("");
        return advert;
    }

    /**
     * Tracking URLs by event. A "progress" event is keyed "progress-{fraction}" with its offset
     * as a fraction of the duration (given as a percentage or as a time); without a usable offset
     * it is dropped.
     */
    private static Map<String, List<String>> trackingEvents(Element trackingEvents, int durationMillis)
    {
        // LinkedHashMap keeps events in first-seen order, and a repeated event gathers all its
        // URLs in one list.
        Map<String, List<String>> tracking = new LinkedHashMap<String, List<String>>();
        for (Element element : children(trackingEvents, "Tracking"))
        {
            String event = element.getAttribute("event");
            if (event.isEmpty())
            {
                continue;
            }
            if (event.equals("progress"))
            {
                String offset = element.getAttribute("offset").trim();
                double fraction;
                // "25%" gives 0.25. A time offset that converts to 10000 ms against a 40000 ms
                // duration also gives 0.25, so both land on one key and their URLs merge.
                if (offset.endsWith("%"))
                {
                    fraction = ConversionUtils.toDouble(offset.substring(0, offset.length() - 1)) / 100.0;
                }
                else if (!offset.isEmpty() && durationMillis > 0)
                {
                    fraction = ConversionUtils.timeStringtoMillis(offset) / (double) durationMillis;
                }
                else
                {
                    // A progress event with no offset, or with a time offset while the duration is
                    // 0 or less, is dropped.
                    continue;
                }
                // Locale.ROOT keeps a dot as decimal separator on any device, and four places give
                // a fixed key: a third becomes "progress-0.3333". The prefix is what
                // TrackingReport.isTimeBased matches.
                event = "progress-" + String.format(Locale.ROOT, "%.4f", fraction);
            }
            String url = text(element);
            // A Tracking element without URL text adds no key, so every key has at least one URL
            // and hasTracking counts only real URLs.
            if (url.isEmpty())
            {
                continue;
            }
            List<String> urls = tracking.get(event);
            if (urls == null)
            {
                urls = new ArrayList<String>();
                tracking.put(event, urls);
            }
            urls.add(url);
        }
        return tracking;
    }

    private static String serialise(Element element) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(writer));
        return writer.toString();
    }

    /** The first child element of the given name, or null (also for a null parent). */
    private static Element child(Element parent, String name)
    {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements of the given name, in document order; none for a null parent. */
    private static List<Element> children(Element parent, String name)
    {
        List<Element> found = new ArrayList<Element>();
        if (parent == null)
        {
            return found;
        }
        // Walks direct children only, not deeper descendants, and compares getNodeName, the name
        // as written in the document.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
            {
                found.add((Element) node);
            }
        }
        return found;
    }

    /** The trimmed text (CDATA included) of an element; empty for a null element. */
    private static String text(Element element)
    {
        // getTextContent joins the text of all descendants, CDATA sections included; trimming
        // drops the whitespace around a URL.
        return element == null ? "" : element.getTextContent().trim();
    }

    private static List<String> texts(List<Element> elements)
    {
        List<String> values = new ArrayList<String>();
        for (Element element : elements)
        {
            String value = text(element);
            // Empty texts are left out, so a list holds only non-empty values and may be empty.
            if (!value.isEmpty())
            {
                values.add(value);
            }
        }
        return values;
    }
}

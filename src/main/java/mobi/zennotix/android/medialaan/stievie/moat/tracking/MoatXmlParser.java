/*
 * Reads an ad extension XML document with a pull parser and returns the moat and moat_callback
 * creative parameters it holds. The root must be an Extension element. Inside it, only the first
 * CreativeParameters child is scanned, and each CreativeParameter's name attribute, compared
 * case-insensitively, decides which slot its text fills. Every other element, with all its
 * descendants, is passed over by skipElement, and the input stream is closed whatever the outcome.
 */
package mobi.zennotix.android.medialaan.stievie.moat.tracking;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MoatXmlParser {

    /**
     * A null namespace passed to require matches any namespace, which fits parsing with namespace
     * processing turned off.
     */
    private static final String namespace = null;


    public static ParsedExtension parse(final InputStream in) throws IOException, XmlPullParserException {

        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document itself; nextTag then
            // moves to the root start tag.
            parser.setInput(in, null);
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private static ParsedExtension readFeed(final XmlPullParser parser) throws IOException, XmlPullParserException {

        ParsedExtension extension = new ParsedExtension();
        // A root other than Extension throws XmlPullParserException. An Extension without
        // CreativeParameters returns a ParsedExtension whose two fields are null.
        parser.require(XmlPullParser.START_TAG, namespace, "Extension");
        // The loop stops at the first end tag it reaches, which is Extension's own, because each
        // child start tag is fully consumed by the branches below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();
            if ("CreativeParameters".equals(name)) {
                extension = new ParsedExtension();
                parser.require(XmlPullParser.START_TAG, namespace, "CreativeParameters");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("CreativeParameter".equals(parser.getName())) {
                        parser.require(XmlPullParser.START_TAG, namespace, "CreativeParameter");
                        final String creativeId = parser.getAttributeValue(null, "creativeId");
                        final String creativeName = parser.getAttributeValue(null, "name");
                        String value = "";
                        // Text content becomes the value and nextTag steps to the element's end
                        // tag. An empty element such as <CreativeParameter/> lands straight on its
                        // end tag and keeps the empty value.
                        if (parser.next() == XmlPullParser.TEXT) {
                            value = parser.getText();
                            parser.nextTag();
                        }

                        final CreativeParameter parameter = new CreativeParameter(creativeId, creativeName, value);
                        // The name attribute is required, since equalsIgnoreCase is called on it
                        // directly. When two parameters share a name the later one wins, and other
                        // names are dropped.
                        if (creativeName.equalsIgnoreCase("moat")) {
                            extension.moat = parameter;
                        } else if (creativeName.equalsIgnoreCase("moat_callback")) {
                            extension.moatCallback = parameter;
                        }
                    } else {
                        skipElement(parser);
                    }

                }
                // only the first CreativeParameters block is read
                return extension;
            } else {
                skipElement(parser);
            }
        }
        return extension;
    }

    /**
     * Consumes the current element up to its matching end tag by counting depth: for <a><b/></a>
     * the count goes 1, 2, 1, 0. Throws IllegalStateException when the parser is not on a start
     * tag.
     */
    private static void skipElement(final XmlPullParser parser) throws IOException, XmlPullParserException {

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}

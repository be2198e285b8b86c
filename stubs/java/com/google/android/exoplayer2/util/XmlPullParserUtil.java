package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's XmlPullParserUtil (XML pull parser helpers). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class XmlPullParserUtil {

    private XmlPullParserUtil() {
    }

    public static boolean isStartTag(org.xmlpull.v1.XmlPullParser xpp, String name)
            throws org.xmlpull.v1.XmlPullParserException {
        return xpp.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG && name.equals(xpp.getName());
    }

    public static boolean isStartTag(org.xmlpull.v1.XmlPullParser xpp)
            throws org.xmlpull.v1.XmlPullParserException {
        return xpp.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG;
    }

    public static boolean isEndTag(org.xmlpull.v1.XmlPullParser xpp, String name)
            throws org.xmlpull.v1.XmlPullParserException {
        return xpp.getEventType() == org.xmlpull.v1.XmlPullParser.END_TAG && name.equals(xpp.getName());
    }

    public static String getAttributeValue(org.xmlpull.v1.XmlPullParser xpp, String attributeName) {
        return xpp.getAttributeValue(null, attributeName);
    }
}

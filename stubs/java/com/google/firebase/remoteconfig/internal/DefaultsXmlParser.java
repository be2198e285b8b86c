// Stand-in for Firebase Remote Config's defaults reader (not served by any registry): reads the
// key/value entries of the app's res/xml/remote_config_defaults.xml, if the app has one.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DefaultsXmlParser {

    public static Map<String, String> getDefaultsFromXml(Context context) {
        Map<String, String> defaults = new HashMap<>();
        // The resource is found by this fixed name, whereas Firebase's parser is given the
        // resource id by its caller.
        int resourceId = context.getResources().getIdentifier("remote_config_defaults", "xml", context.getPackageName());
        if (resourceId == 0) {
            return defaults;
        }
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText();
                    else if (tag.equals("value")) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        // An entry with no value is stored as "" here, whereas Firebase skips such
                        // an entry with a warning.
                        defaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            android.util.Log.e("FirebaseRemoteConfig", "Could not read the defaults", e);
        }
        return defaults;
    }
}

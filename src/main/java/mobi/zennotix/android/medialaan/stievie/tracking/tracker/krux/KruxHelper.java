package mobi.zennotix.android.medialaan.stievie.tracking.tracker.krux;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.CustomTagProvider;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import java.util.Map;

/**
 * Called with the parameters of a custom tag. Keys consumed here are removed from the map.
 */
public class KruxHelper implements CustomTagProvider {

    private static final String KRUX_CONFIG_ID = "r96v1vlxx";

    private static final String PAGE_VIEW = "pageview";
    private static final String EVENT = "event";
    private static final String EVENT_UID = "event_uid";

    private static final String METHOD = "method";
    private static final String SCREEN_NAME = "screen_name";

    public static void init(Application application) {
        // The segments passed to this callback are ignored.
        KruxEventAggregator.initialize(application, KRUX_CONFIG_ID, segments -> {
            // segment info is not used by the app
        });
    }

    @Override
    public void execute(Map<String, Object> map) {
        // The method key is removed so it is not forwarded as an attribute. A missing or
        // non-String method tracks nothing.
        String method = "";
        if (map.get(METHOD) instanceof String) {
            method = (String) map.remove(METHOD);
        }

        if (!TextUtils.isEmpty(method)) {
            // Matching ignores case; unknown methods are ignored.
            switch (method.toLowerCase()) {
                case (PAGE_VIEW):
                    trackPageView(map);
                    break;
                case (EVENT):
                    trackEvent(map);
                    break;
            }
        }
    }

    private void trackPageView(Map<String, Object> map) {
        String screenName = "";
        // Removed before attributes are collected, so it is not sent again.
        if (map.get(SCREEN_NAME) instanceof String) {
            screenName = (String) map.remove(SCREEN_NAME);
        }
        // Splits the rest by the page_ and user_ prefixes into two bundles.
        KruxEventAggregator.trackPageView(screenName, getAttributes("page_", map), getAttributes("user_", map));
    }

    /**
     * Returns a Bundle with the given attributes with the given prefix
     *
     * @param prefix - prefix used to differ between user and page attributes (user_, page_)
     * @param map    - map with attributes
     * @return Bundle with the given attributes
     */
    private Bundle getAttributes(String prefix, Map<String, Object> map) {
        Bundle bundle = new Bundle();

        // Only String values are copied. The prefix is stripped from the key, e.g. "page_section"
        // becomes "section".
        for (String attribute : map.keySet()) {
            if (attribute.toLowerCase().startsWith(prefix)) {
                if (map.get(attribute) instanceof String) {
                    bundle.putString(attribute.replaceFirst(prefix, ""), (String) map.get(attribute));
                }
            }
        }
        return bundle;
    }

    private void trackEvent(Map<String, Object> map) {
        String eventUid = "";
        if (map.get(EVENT_UID) instanceof String) {
            eventUid = (String) map.remove(EVENT_UID);
        }
        // The empty prefix matches every key, so all remaining String entries are sent.
        KruxEventAggregator.fireEvent(eventUid, getAttributes("", map));
    }
}

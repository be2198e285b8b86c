// Stand-in for the Krux audience SDK, which no registry here serves. It sends nothing and knows no
// segments: the page views and events the app hands it are written to Logcat (tag "Krux"), so that
// they can be seen.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class KruxEventAggregator {

    private static final String TAG = "Krux";

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback) {
        Log.i(TAG, "initialize " + configId);
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Log.i(TAG, "page view " + pageName + " page=" + pageAttributes + " user=" + userAttributes);
    }

    public static void fireEvent(String eventUid, Bundle attributes) {
        Log.i(TAG, "event " + eventUid + " " + attributes);
    }
}

// Stand-in for Google Analytics, which no registry here serves. It keeps and sends no hits; what
// the app asks of it is written to Logcat (tag "GoogleAnalytics"), so that it can be seen.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void dispatchLocalHits() {
        Log.i(TAG, "dispatch local hits");
    }
}

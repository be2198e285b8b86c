// Stand-in for Firebase Analytics, which no registry here serves. It sends nothing: each event and
// user property the app hands it is written to Logcat (tag "FirebaseAnalytics"), so that it can
// be seen.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name);
        if (params != null) {
            line.append(" {");
            String separator = "";
            // keys in a fixed order, so the same event always gives the same line
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
            line.append('}');
        }
        Log.i(TAG, line.toString());
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}

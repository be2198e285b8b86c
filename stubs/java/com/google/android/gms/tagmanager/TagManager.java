// Stand-in for Google Tag Manager, which no registry here serves. It loads no container and sends
// nothing; its creation is written to Logcat (tag "TagManager"), so that it can be seen.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

public final class TagManager {

    private static final String TAG = "TagManager";

    private static TagManager instance;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            Log.i(TAG, "tag manager for " + context.getPackageName());
            instance = new TagManager();
        }
        return instance;
    }
}

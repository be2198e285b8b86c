/*
 * Base for SDK plugins: PlayerSDK.registerPlugin calls register(), and init(Context) follows
 * successful SDK initialization.
 */
package com.branovex.android;

import android.content.Context;

public abstract class SdkPlugin {

    protected abstract void register();

    public void init(Context context) {
    }

    public String getId() {
        return null;
    }
}

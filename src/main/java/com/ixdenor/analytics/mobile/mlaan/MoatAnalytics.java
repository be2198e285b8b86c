package com.ixdenor.analytics.mobile.mlaan;

import android.content.Context;

/**
 * Entry point of the analytics SDK: the app starts it once, after which trackers track.
 */
public class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        SdkState.getInstance().status = SdkState.SdkStatus.ENABLED;
        LogHelper.logSuccess("[SUCCESS] ", "Moat Analytics started");
    }
}

/*
 * SDK plugin that, on register, logs an info message and adds a new CrashlyticsReporter to
 * LogDispatcher.
 */
package com.branovex.sdk.crashlytics;

import com.branovex.analytics.LogDispatcher;
import com.branovex.android.SdkPlugin;
import com.branovex.logging.Logger;

public final class CrashlyticsPlugin extends SdkPlugin {

    @Override
    public void register() {
        Logger.info("CrashlyticsPlugin", "Registering Crashlytics reporter");
        LogDispatcher.addLogger(new CrashlyticsReporter());
    }
}

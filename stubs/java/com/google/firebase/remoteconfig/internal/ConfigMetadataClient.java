// Stand-in for Firebase Remote Config's settings store (not served by any registry): the settings
// live in a SharedPreferences file.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ConfigMetadataClient {

    public final SharedPreferences preferences;
    public final Object lock = new Object();

    public ConfigMetadataClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        synchronized (lock) {
            FirebaseRemoteConfigSettings.Builder defaults = new FirebaseRemoteConfigSettings.Builder();
            // Only the settings are filled in here, whereas Firebase's getInfo also reads the last
            // fetch time and status from these preferences.
            return new FirebaseRemoteConfigInfo(new FirebaseRemoteConfigSettings(
                    preferences.getBoolean("is_developer_mode_enabled", defaults.developerModeEnabled),
                    preferences.getLong("fetch_timeout_in_seconds", defaults.fetchTimeoutInSeconds),
                    preferences.getLong("minimum_fetch_interval_in_seconds", defaults.minimumFetchIntervalInSeconds)));
        }
    }
}

// Stand-in for Firebase Remote Config's settings object and its builder (not served by any
// registry): only the members the app calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public final boolean developerModeEnabled;
    public final long fetchTimeoutInSeconds;
    public final long minimumFetchIntervalInSeconds;

    public FirebaseRemoteConfigSettings(boolean developerModeEnabled, long fetchTimeoutInSeconds, long minimumFetchIntervalInSeconds) {
        this.developerModeEnabled = developerModeEnabled;
        this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        public boolean developerModeEnabled = false;
        public long fetchTimeoutInSeconds = 60L;
        public long minimumFetchIntervalInSeconds = 12 * 60 * 60L;

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled, fetchTimeoutInSeconds, minimumFetchIntervalInSeconds);
        }
    }
}

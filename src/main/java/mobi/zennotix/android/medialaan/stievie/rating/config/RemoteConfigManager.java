package mobi.zennotix.android.medialaan.stievie.rating.config;

import android.util.Log;

import com.google.android.gms.d.h;
import com.google.firebase.remoteconfig.a_2;
import com.google.firebase.remoteconfig.b_2;
import com.google.firebase.remoteconfig.c_2;
import com.google.firebase.remoteconfig.internal.f;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.k;
import com.google.firebase.remoteconfig.internal.l;
import com.google.firebase.remoteconfig.internal.n;
import com.google.firebase.remoteconfig.j;

import rx.Single;
import rx.SingleSubscriber;

import java.util.Map;

import org.json.JSONException;

/**
 * Lazily created singleton around the Firebase remote config. It reads the "request_review" flag.
 */
public final class RemoteConfigManager
{
    private static RemoteConfigManager instance;

    private final a_2 firebaseRemoteConfig;

    private RemoteConfigManager()
    {
        this.firebaseRemoteConfig = a_2.a();

        // Setup the default config settings
        j.a_2 settingsBuilder = new j.a_2();
        settingsBuilder.a = false;
        j settings = settingsBuilder.a();

        l metadata = this.firebaseRemoteConfig.i;
        // The three settings are written under metadata.d's monitor, so they land together.
        synchronized (metadata.d) {
            metadata.c.edit().putBoolean("is_developer_mode_enabled", settings.a).putLong("fetch_timeout_in_seconds", settings.b).putLong("minimum_fetch_interval_in_seconds", settings.c).apply();
        }

        // Apply the default values if any
        a_2 config = this.firebaseRemoteConfig;
        Map<String, String> defaults = n.a(config.b);
        // If the defaults cannot be converted, they are logged and dropped, and construction still
        // completes.
        try {
            f defaultsConfig = f.a().a(defaults).a();
            config.f.a(defaultsConfig);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
        }
    }

    /**
     * Synchronized so the constructor, with its settings and defaults writes, runs only once.
     */
    public static synchronized RemoteConfigManager getInstance()
    {
        if(instance == null)
            instance = new RemoteConfigManager();

        return instance;
    }

    /**
     * @return a Single that emits <code>true</code> if the remote config returned true to trigger the rating dialog, or an error if the fetch failed.
     */
    public final Single<Boolean> shouldShowRating() {

        // Deferred: nothing is fetched until subscription, and each subscriber triggers its own
        // fetch.
        return Single.create(emitter -> this.fetchRatingFlag(emitter));
    }

    private void fetchRatingFlag(SingleSubscriber<Boolean> emitterForDownstreamCalls) {
        // No minimum fetch interval in developer mode
        long defaultFetchFrequency = 3600L;
        l metadata = this.firebaseRemoteConfig.i;

        // 3600 seconds is one hour. It becomes 0 if this metadata flag is set.
        long fetchThrottleInSeconds = metadata.a().a().a ? 0 : defaultFetchFrequency;
        g fetchHandler = this.firebaseRemoteConfig.g;
        // The stored is_developer_mode_enabled preference also forces 0, so either check disables
        // throttling.
        long fetchFrequency = !fetchHandler.e.c.getBoolean("is_developer_mode_enabled", false) ? fetchThrottleInSeconds : 0L;

        // The fetch chains off the task from fetchHandler.d.b(). The final task is handed to
        // resolveRatingFlag whether it succeeded or not.
        fetchHandler.d.b().b(fetchHandler.c, task -> g.access$3200(fetchHandler, fetchFrequency, task)).a(c_2.a()).a(task -> resolveRatingFlag(emitterForDownstreamCalls, task));
    }

    private void resolveRatingFlag(SingleSubscriber<Boolean> emitter, h result) {
        // If the subscriber has already gone, nothing is activated and nothing is emitted.
        if(!emitter.isUnsubscribed()) {
            // When result.b() is false, the error from result.e() goes to onError. Every other
            // path emits a value.
            if (result.b()) {

                a_2 config = this.firebaseRemoteConfig;
                f fetchedConfig = config.d.a();
                if (fetchedConfig != null) {
                    f activatedConfig = config.e.a();
                    // Activates the fetched config only when none is active yet or its b differs
                    // from the active one.
                    if (activatedConfig == null || !fetchedConfig.b.equals(activatedConfig.b)) {
                        config.e.a(fetchedConfig).a(config.c, b_2.a(config));
                    }
                }

                k info = this.firebaseRemoteConfig.h;
                // A match on k.b gives true and on k.c gives false. Any other value falls back to
                // the info.e lookup.
                String value = k.a(info.d, "request_review");
                Boolean isShown;
                if (value != null) {
                    if (k.b.matcher(value).matches()) {
                        isShown = true;
                    } else {
                        if (k.c.matcher(value).matches()) {
                            isShown = false;
                        } else {
                            String defaultValue = k.a(info.e, "request_review");
                            if (defaultValue != null) {
                                if (k.b.matcher(defaultValue).matches()) {
                                    isShown = true;
                                } else if (k.c.matcher(defaultValue).matches()) {
                                    isShown = false;
                                } else {
                                    // An unparseable value never errors. It emits false.
                                    k.a("request_review", "Boolean");
                                    isShown = false;
                                }
                            } else {
                                k.a("request_review", "Boolean");
                                isShown = false;
                            }
                        }
                    }

                    emitter.onSuccess(isShown);
                } else {
                    // No value in info.d, so only info.e is consulted, with the same true, false
                    // or fallback rules.
                    String value2 = k.a(info.e, "request_review");
                    if (value2 != null) {
                        if (k.b.matcher(value2).matches()) {
                            isShown = true;
                        } else {
                            if (k.c.matcher(value2).matches()) {
                                isShown = false;
                            } else {
                                k.a("request_review", "Boolean");
                                isShown = false;
                            }
                        }
                    } else {
                        k.a("request_review", "Boolean");
                        isShown = false;
                    }

                    emitter.onSuccess(isShown);
                }
            } else {
                emitter.onError(result.e());
            }
        }
    }
}

/*
 * Answers whether the rating prompt should be shown by driving Firebase Remote Config through its
 * internal handlers and caches. The single instance is built once through synchronized
 * getInstance. Building it writes settings with developer mode off and loads the XML defaults into
 * the defaults cache. shouldShowRating wraps a fetch in a Single. When the fetch completes,
 * resolveRatingFlag activates a newer fetched config, waiting for that to finish, and then reads
 * "request_review" as a boolean from the activated values, then from the defaults, and otherwise
 * falls back to false.
 */
package mobi.zennotix.android.medialaan.stievie.rating.config;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import rx.Single;
import rx.SingleSubscriber;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

public final class RemoteConfigManager
{
    private static RemoteConfigManager instance;

    private final FirebaseRemoteConfig firebaseRemoteConfig;

    private RemoteConfigManager()
    {
        this.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Setup the default config settings
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Developer mode is forced off here, which is why fetchRatingFlag later picks the
        // 3600-second throttle.
        settingsBuilder.developerModeEnabled = false;
        FirebaseRemoteConfigSettings settings = settingsBuilder.build();

        ConfigMetadataClient metadata = this.firebaseRemoteConfig.metadataClient;
        // The three settings are written under metadata.lock's monitor, so they land together.
        synchronized (metadata.lock) {
            // These preference keys are the ones fetchRatingFlag reads back, so renaming one
            // breaks the throttle choice.
            metadata.preferences.edit().putBoolean("is_developer_mode_enabled", settings.developerModeEnabled).putLong("fetch_timeout_in_seconds", settings.fetchTimeoutInSeconds).putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds).apply();
        }

        // Apply the default values if any
        FirebaseRemoteConfig config = this.firebaseRemoteConfig;
        // Defaults come from the app's XML resource. If the map cannot be turned into a container,
        // the error is logged and the defaults cache is left as it was.
        Map<String, String> defaults = DefaultsXmlParser.getDefaultsFromXml(config.context);
        try {
            ConfigContainer defaultsConfig = ConfigContainer.newBuilder().replaceConfigsWith(defaults).build();
            config.defaultConfigsCache.put(defaultsConfig);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
        }
    }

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

        // Nothing is fetched until subscription, and each new subscriber starts its own fetch.
        return Single.create(emitter -> this.fetchRatingFlag(emitter));
    }

    private void fetchRatingFlag(SingleSubscriber<? super Boolean> emitterForDownstreamCalls) {
        // No minimum fetch interval in developer mode
        long defaultFetchFrequency = 3600L;
        ConfigMetadataClient metadata = this.firebaseRemoteConfig.metadataClient;

        // Developer mode gives no throttle. Otherwise a cached fetch younger than 3600 seconds is
        // reused.
        long fetchThrottleInSeconds = metadata.getInfo().getConfigSettings().developerModeEnabled ? 0 : defaultFetchFrequency;
        ConfigFetchHandler fetchHandler = this.firebaseRemoteConfig.fetchHandler;
        // The preference flag can force 0 as well. With both flags false, as the constructor
        // writes them, the value is 3600. With the preference flag true, it is 0.
        long fetchFrequency = !fetchHandler.metadataClient.preferences.getBoolean("is_developer_mode_enabled", false) ? fetchThrottleInSeconds : 0L;

        // The fetch chains off the task from fetchHandler.fetchedConfigsCache.get(). The final task is handed to
        // resolveRatingFlag whether it succeeded or not.
        fetchHandler.fetchedConfigsCache.get().continueWithTask(fetchHandler.executor, task -> ConfigFetchHandler.fetchIfCacheExpired(fetchHandler, fetchFrequency, task)).onSuccessTask(fetched -> Tasks.forResult((Void) null)).addOnCompleteListener(task -> resolveRatingFlag(emitterForDownstreamCalls, task));
    }

    private void resolveRatingFlag(SingleSubscriber<? super Boolean> emitter, Task<Void> result) {
        // If the subscriber has gone, nothing is activated or emitted.
        if(!emitter.isUnsubscribed()) {
            // When result.isSuccessful() is false, the error from result.getException() goes to onError. Every other
            // path emits a value.
            if (result.isSuccessful()) {

                FirebaseRemoteConfig config = this.firebaseRemoteConfig;
                // getBlocking waits for the cache read before going on.
                ConfigContainer fetchedConfig = config.fetchedConfigsCache.getBlocking();
                if (fetchedConfig != null) {
                    ConfigContainer activatedConfig = config.activatedConfigsCache.getBlocking();
                    // Activates the fetched config only when none is active yet or its fetch time differs
                    // from the active one.
                    if (activatedConfig == null || !fetchedConfig.fetchTime.equals(activatedConfig.fetchTime)) {
                        // Waiting for the put to complete means the activated cache read below
                        // already holds the new values. Without it, the lookup could return the
                        // previous config. onActivateComplete runs on config.executor only after a
                        // successful put.
                        awaitCompletion(config.activatedConfigsCache.put(fetchedConfig).addOnSuccessListener(config.executor, config::onActivateComplete));
                    }
                }

                ConfigGetParameterHandler parameterHandler = this.firebaseRemoteConfig.getHandler;
                // A match on TRUE_REGEX gives true and on FALSE_REGEX gives false. Any other value
                // falls back to the defaults lookup.
                String value = ConfigGetParameterHandler.getStringFromCache(parameterHandler.activatedConfigsCache, "request_review");
                // Every branch below assigns this value, so exactly one onSuccess follows.
                Boolean isShown;
                if (value != null) {
                    if (ConfigGetParameterHandler.TRUE_REGEX.matcher(value).matches()) {
                        isShown = true;
                    } else {
                        if (ConfigGetParameterHandler.FALSE_REGEX.matcher(value).matches()) {
                            isShown = false;
                        } else {
                            String defaultValue = ConfigGetParameterHandler.getStringFromCache(parameterHandler.defaultConfigsCache, "request_review");
                            if (defaultValue != null) {
                                if (ConfigGetParameterHandler.TRUE_REGEX.matcher(defaultValue).matches()) {
                                    isShown = true;
                                } else if (ConfigGetParameterHandler.FALSE_REGEX.matcher(defaultValue).matches()) {
                                    isShown = false;
                                } else {
                                    // Neither the activated value nor the default reads as a
                                    // boolean, so the miss is logged and false is used.
                                    ConfigGetParameterHandler.logParameterValueDoesNotExist("request_review", "Boolean");
                                    isShown = false;
                                }
                            } else {
                                ConfigGetParameterHandler.logParameterValueDoesNotExist("request_review", "Boolean");
                                isShown = false;
                            }
                        }
                    }

                    emitter.onSuccess(isShown);
                } else {
                    // No activated value, so only the defaults are consulted, with the same true, false
                    // or fallback rules.
                    String defaultValue = ConfigGetParameterHandler.getStringFromCache(parameterHandler.defaultConfigsCache, "request_review");
                    if (defaultValue != null) {
                        if (ConfigGetParameterHandler.TRUE_REGEX.matcher(defaultValue).matches()) {
                            isShown = true;
                        } else {
                            if (ConfigGetParameterHandler.FALSE_REGEX.matcher(defaultValue).matches()) {
                                isShown = false;
                            } else {
                                ConfigGetParameterHandler.logParameterValueDoesNotExist("request_review", "Boolean");
                                isShown = false;
                            }
                        }
                    } else {
                        ConfigGetParameterHandler.logParameterValueDoesNotExist("request_review", "Boolean");
                        isShown = false;
                    }

                    emitter.onSuccess(isShown);
                }
            } else {
                // The fetch task's exception goes to onError, and no value is emitted.
                emitter.onError(result.getException());
            }
        }
    }

    /**
     * Blocks the calling thread until the task finishes, whether it succeeds or fails. The
     * listener runs inline on the thread that completes the task through Runnable::run. If the
     * task is already done, it runs at once, so the latch is released in either case.
     */
    private static void awaitCompletion(Task<?> task) {
        CountDownLatch latch = new CountDownLatch(1);
        task.addOnCompleteListener(Runnable::run, t -> latch.countDown());
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt, the thread's interrupt flag is restored and the method returns without
            // waiting further.
            Thread.currentThread().interrupt();
        }
    }
}

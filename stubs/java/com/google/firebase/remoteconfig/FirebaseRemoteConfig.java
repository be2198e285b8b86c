// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served by any registry): only the
// members the app calls. Values come from a fetched template (see ConfigFetchHandler), activated
// on request, with the defaults read from the app's res/xml/remote_config_defaults.xml if present.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public final Context context;
    public final Executor executor;
    public final ConfigCacheClient fetchedConfigsCache;
    public final ConfigCacheClient activatedConfigsCache;
    public final ConfigCacheClient defaultConfigsCache;
    public final ConfigFetchHandler fetchHandler;
    public final ConfigGetParameterHandler getHandler;
    public final ConfigMetadataClient metadataClient;

    FirebaseRemoteConfig(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.fetchedConfigsCache = new ConfigCacheClient();
        this.activatedConfigsCache = new ConfigCacheClient();
        this.defaultConfigsCache = new ConfigCacheClient();
        this.metadataClient = new ConfigMetadataClient(context.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE));
        this.fetchHandler = new ConfigFetchHandler(executor, fetchedConfigsCache, metadataClient);
        this.getHandler = new ConfigGetParameterHandler(activatedConfigsCache, defaultConfigsCache);
    }

    /**
     * The instance for the running application, found through the process's application object
     * (this stand-in has no FirebaseApp to take it from).
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(currentApplication());
        }
        return instance;
    }

    /**
     * Called once a fetched config has become the active one: the fetched copy is spent.
     */
    public void onActivateComplete(ConfigContainer activated) {
        fetchedConfigsCache.clear();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the remote config for", e);
        }
    }
}

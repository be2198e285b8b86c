// Stand-in for Firebase Remote Config's config cache (not served by any registry): holds one
// config in memory.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCacheClient {

    private ConfigContainer container;

    public synchronized Task<ConfigContainer> get() {
        return Tasks.forResult(container);
    }

    public synchronized ConfigContainer getBlocking() {
        return container;
    }

    public synchronized Task<ConfigContainer> put(ConfigContainer configContainer) {
        container = configContainer;
        return Tasks.forResult(configContainer);
    }

    public synchronized void clear() {
        container = null;
    }
}

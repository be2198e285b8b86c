// Stand-in for Firebase Remote Config's fetcher (not served by any registry). The template is read
// over HTTP from the URL in the system property "firebase.remoteconfig.url" (JSON:
// {"entries": {"key": "value", ...}}); with no URL set, a fetch fails. A fetched config younger
// than the minimum fetch interval is reused without a request.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Executor;

public class ConfigFetchHandler {

    public final Executor executor;
    public final ConfigCacheClient fetchedConfigsCache;
    public final ConfigMetadataClient metadataClient;

    public ConfigFetchHandler(Executor executor, ConfigCacheClient fetchedConfigsCache, ConfigMetadataClient metadataClient) {
        this.executor = executor;
        this.fetchedConfigsCache = fetchedConfigsCache;
        this.metadataClient = metadataClient;
    }

    /**
     * Runs on the executor, after the cached fetched config has been read.
     */
    public static Task<ConfigContainer> fetchIfCacheExpired(ConfigFetchHandler handler, long minimumFetchIntervalInSeconds, Task<ConfigContainer> cachedFetchTask) {
        ConfigContainer cached = cachedFetchTask.isSuccessful() ? cachedFetchTask.getResult() : null;
        long now = System.currentTimeMillis();
        // The age comes from the cached container's fetch time; the real handler reads the last
        // successful fetch time from its metadata and also applies throttling backoff.
        if (cached != null && cached.fetchTime.getTime() + minimumFetchIntervalInSeconds * 1000L > now) {
            return Tasks.forResult(cached);
        }
        try {
            JSONObject template = new JSONObject(download(handler.metadataClient.getInfo().getConfigSettings().fetchTimeoutInSeconds));
            JSONObject entries = template.optJSONObject("entries");
            ConfigContainer fetched = ConfigContainer.newBuilder()
                    .replaceConfigsWith(entries != null ? entries : new JSONObject())
                    .withFetchTime(new Date(now))
                    .build();
            // Nothing is written to the metadata client here, so no fetch status or fetch time is
            // recorded, unlike the real handler.
            return handler.fetchedConfigsCache.put(fetched);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static String download(long timeoutInSeconds) throws IOException {
        String url = System.getProperty("firebase.remoteconfig.url");
        if (url == null) {
            throw new IOException("No remote config server set (firebase.remoteconfig.url)");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) (timeoutInSeconds * 1000L));
        connection.setReadTimeout((int) (timeoutInSeconds * 1000L));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Remote config fetch failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}

// Stand-in for Firebase Remote Config's stored config (not served by any registry): a set of
// string values and the time they were fetched.
package com.google.firebase.remoteconfig.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;

public class ConfigContainer {

    /**
     * These are public fields here; the real class keeps them behind getConfigs and getFetchTime.
     */
    public final JSONObject configs;
    public final Date fetchTime;

    ConfigContainer(JSONObject configs, Date fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private JSONObject configs = new JSONObject();
        private Date fetchTime = new Date(0L);

        public Builder replaceConfigsWith(Map<String, String> values) throws JSONException {
            JSONObject replaced = new JSONObject();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                replaced.put(entry.getKey(), entry.getValue());
            }
            configs = replaced;
            return this;
        }

        public Builder replaceConfigsWith(JSONObject values) {
            configs = values;
            return this;
        }

        public Builder withFetchTime(Date time) {
            fetchTime = time;
            return this;
        }

        public ConfigContainer build() {
            return new ConfigContainer(configs, fetchTime);
        }
    }
}

// Stand-in for the Gemius SDK (no registry here serves it): an audience hit such as a page view.
// Nothing is sent; sendEvent writes the hit to Logcat (tag "Gemius"), so that it can be seen.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AudienceEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }

    private EventType eventType;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    public AudienceEvent(Context context) {
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void sendEvent() {
        AudienceConfig config = AudienceConfig.getSingleton();
        Log.i("Gemius", "audience " + eventType + " " + extraParameters
                + " script=" + config.getScriptIdentifier() + " host=" + config.getHitCollectorHost());
    }
}

// Stand-in for the Gemius SDK (no registry here serves it): where audience hits would go. It
// keeps the values the app sets, for the events that are sent.
package com.gemius.sdk.audience;

public final class AudienceConfig {

    private static final AudienceConfig singleton = new AudienceConfig();

    private String hitCollectorHost;
    private String scriptIdentifier;

    private AudienceConfig() {
    }

    public static AudienceConfig getSingleton() {
        return singleton;
    }

    public void setHitCollectorHost(String host) {
        hitCollectorHost = host;
    }

    public String getHitCollectorHost() {
        return hitCollectorHost;
    }

    public void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }
}

// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

/** One ad request: the server, the profile, and what the request asks for. */
public class AdRequestConfiguration {
    private final String serverUrl;
    private final String profile;
    private final List<TemporalSlotConfiguration> temporalSlots = new ArrayList<>();
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;
    private VisitorConfiguration visitor;
    private int requestMode;

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProfile() {
        return profile;
    }

    public List<TemporalSlotConfiguration> getTemporalSlotConfigurations() {
        return temporalSlots;
    }

    public List<KeyValueConfiguration> getKeyValueConfigurations() {
        return keyValues;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }

    public SiteSectionConfiguration getSiteSectionConfiguration() {
        return siteSection;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public VideoAssetConfiguration getVideoAssetConfiguration() {
        return videoAsset;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public VisitorConfiguration getVisitorConfiguration() {
        return visitor;
    }

    public void setVisitorConfiguration(VisitorConfiguration visitor) {
        this.visitor = visitor;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }
}

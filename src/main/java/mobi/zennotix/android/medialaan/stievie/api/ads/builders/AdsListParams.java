/*
 * Holds the parameters for one ad request and renders the slot part of its URL. The Builder
 * creates the object at once with its fixed values, and setCuePoints appends to its list. build
 * returns that same instance, so cue points added after build still change it. validate checks
 * nothing.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.builders;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class AdsListParams implements Params {

    private final int networkId;
    private final String playerProfile;
    private final String freewheelId;
    private final String siteSection;
    private final int videoDuration;
    /**
     * Empty unless the builder adds cue points; their order sets the midroll numbering.
     */
    private final List<Integer> cuePoints = new ArrayList<>();

    private AdsListParams(final int networkId, final String playerProfile, final String freewheelId, final String siteSection,
                          final int videoDuration) {
        this.networkId = networkId;
        this.playerProfile = playerProfile;
        this.freewheelId = freewheelId;
        this.siteSection = siteSection;
        this.videoDuration = videoDuration;
    }

    @Override
    public final void validate() {
    }

    public final int getNetworkId() {
        return networkId;
    }

    public final String getPlayerProfile() {
        return playerProfile;
    }

    public final String getFreewheelId() {
        return freewheelId;
    }

    public final String getSiteSection() {
        return siteSection;
    }

    public final int getRandom() {
        // Each call draws a new value between 0 and Integer.MAX_VALUE - 1.
        return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
    }

    public final String getSlotUrl() {
        final StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < cuePoints.size(); i++) {
            // Example: cue points [300, 600] with duration 1800 give
            // &slid=mid0&tpos=300&ptgt=a&slau=midroll;0&slid=mid1&tpos=600&ptgt=a&slau=midroll;1&slid=post&tpos=1800&ptgt=a&slau=postroll;
            stringBuilder.append("&slid=mid").append(i).append("&tpos=").append(cuePoints.get(i)).append("&ptgt=a").append("&slau=midroll;")
                    .append(i);
        }

        // The postroll slot is always appended, at the video duration, even when there are no cue
        // points.
        stringBuilder.append("&slid=post").append("&tpos=").append(videoDuration).append("&ptgt=a").append("&slau=postroll;");

        return stringBuilder.toString();
    }

    public static class Builder implements ParamsBuilder {

        private final AdsListParams params;

        public Builder(final int networkId, final String playerProfile, final String freewheelId, final String siteSection, final int videoDuration) {
            this.params = new AdsListParams(networkId, playerProfile, freewheelId, siteSection, videoDuration);
        }

        public Builder setCuePoints(final List<Integer> cuePoints) {
            // Appends to any earlier cue points, so calling this twice keeps both lists.
            params.cuePoints.addAll(cuePoints);
            return this;
        }

        @Override
        public AdsListParams build() {
            return params;
        }
    }
}

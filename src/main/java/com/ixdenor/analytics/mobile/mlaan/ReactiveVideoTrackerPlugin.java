package com.ixdenor.analytics.mobile.mlaan;

/**
 * Makes the video trackers for one partner code.
 */
public class ReactiveVideoTrackerPlugin {
    private final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public ReactiveVideoTracker create() {
        return new PartnerVideoTracker(partnerCode);
    }
}

package com.ixdenor.analytics.mobile.mlaan;

/**
 * Whether the analytics SDK runs: STOPPED until MoatAnalytics is started.
 */
final class SdkState {
    enum SdkStatus {
        ENABLED,
        STOPPED
    }

    private static final SdkState INSTANCE = new SdkState();

    volatile SdkStatus status = SdkStatus.STOPPED;

    private SdkState() {
    }

    static SdkState getInstance() {
        return INSTANCE;
    }
}

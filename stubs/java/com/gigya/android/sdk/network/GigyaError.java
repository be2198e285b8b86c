// Stand-in for the Gigya SDK's error (see Gigya).
package com.gigya.android.sdk.network;

import java.util.UUID;

public class GigyaError {

    private final int errorCode;
    private final String message;
    /**
     * Random per error here, unlike the SDK, which takes it from responses.
     */
    private final String callId = UUID.randomUUID().toString();

    public GigyaError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCallId() {
        return callId;
    }

    public String getLocalizedMessage() {
        return message;
    }
}

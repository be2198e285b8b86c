/*
 * Takes the string result of a WebView script run and uses it to drive the owning bridge's
 * ad-polling state. A "true" result marks the ad found, shuts down and stops polling. Null, "null"
 * or "false" count as a failed attempt, and a first "false" marks the bridge registered. Any other
 * value is only logged.
 */
package com.ixdenor.analytics.mobile.mlaan;

import android.webkit.ValueCallback;

final class JavascriptCallback
implements ValueCallback {
    private WebViewBridge owner;

    JavascriptCallback(WebViewBridge webViewBridge) {
        this.owner = webViewBridge;
    }

    // Handles the result of the ad lookup script: "true" means the ad was found,
    // "false" means the bridge answered but the ad is not there yet.
    @Override
    public final void onReceiveValue(Object object) {
        String value = (String)object;
        // Null, "null" and "false" fall through to the failed-attempt path below.
        if (value != null && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("false")) {
            if (value.equalsIgnoreCase("true")) {
                // Repeated "true" results skip marking and shutdown, but polling is stopped every
                // time.
                if (!this.owner.isAdFound()) {
                    this.owner.markAdFound();
                    LogHelper.LogHelper(3, "JavaScriptBridge", this.owner, "Javascript has found ad");
                    this.owner.shutdown();
                }
                this.owner.stopPolling();
                return;
            }
            object = new StringBuilder();
            ((StringBuilder)object).append("Received unusual value from Javascript:");
            ((StringBuilder)object).append(value);
            LogHelper.LogHelper(3, "JavaScriptBridge", this.owner, ((StringBuilder)object).toString());
            return;
        }
        object = new StringBuilder("Received value is:");
        String description = value != null ? new StringBuilder("(String)").append(value).toString() : "null";
        ((StringBuilder)object).append(description);
        LogHelper.LogHelper(3, "JavaScriptBridge", this.owner, ((StringBuilder)object).toString());
        // The check runs before the increment, so destroy is called once the count reaches 150,
        // and the count still grows afterward.
        if (this.owner.getAttemptCount() >= 150) {
            LogHelper.LogHelper(3, "JavaScriptBridge", this.owner, "Giving up on finding ad");
            this.owner.destroy();
        }
        this.owner.incrementAttemptCount();
        // Only a literal "false", not null or "null", sets registration, and only once.
        if (value != null && value.equalsIgnoreCase("false") && !this.owner.isRegistered()) {
            this.owner.setRegistered();
            LogHelper.LogHelper(3, "JavaScriptBridge", this.owner, "Bridge connection established");
        }
    }
}

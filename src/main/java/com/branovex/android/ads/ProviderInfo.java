/*
 * Identifies an ads provider by the string stored under KEY_PROVIDER_NAME in its extras Bundle;
 * equality and hashing use only that name, so any other extras are ignored.
 */
package com.branovex.android.ads;

import android.os.Bundle;

import com.google.android.exoplayer2.util.Util;

public final class ProviderInfo {
    public Bundle extras;

    /**
     * @return Name of the provider.
     */
    private String getProviderName() {
        // A missing key yields an empty string, so every provider without a name compares equal to
        // every other one.
        return extras.getString("KEY_PROVIDER_NAME", "");
    }

    public ProviderInfo(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public final int hashCode() {
        return getProviderName().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProviderInfo that = (ProviderInfo) o;
        if (!(Util.areEqual(getProviderName(), that.getProviderName()))) {
            return false;
        }
        return true;
    }
}

package com.branovex;

import android.content.Context;

/**
 * The licence loader the SDK sets up by default, bound to the application.
 */
public final class DefaultLicenseLoader implements LicenseLoader {
    private final Context context;

    public DefaultLicenseLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}

package com.branovex.android.drm;

/**
 * A licence or provisioning request that failed, with the SDK's error code (0 unreadable
 * response, 3 licence not found, 4 licence acquisition failed, 5 provisioning failed).
 */
public final class DrmLicenseException extends Exception {

    public final int code;

    public DrmLicenseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public DrmLicenseException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The exception for a server-reported error, or null for none. */
    public static DrmLicenseException fromError(LicenseError error) {
        if (error == null) {
            return null;
        }
        return new DrmLicenseException(error.getMessage(), 4, error);
    }
}

package com.branovex;

/**
 * Where the SDK's licence comes from. The licence itself is checked natively in
 * PlayerSDK.validateLicense.
 */
public interface LicenseLoader {
}

package com.branovex.android.drm;

final class DrmSecurityLevels {

    /**
     * Maps the securityLevel property to a SecurityLevel. Any other value, a null property, or a
     * read failure yields SOFTWARE.
     */
    static SecurityLevel resolveSecurityLevel(MediaDrmWrapper mediaDrm) {
        try {
            String level = mediaDrm.exoMediaDrm.getPropertyString("securityLevel");
            switch (level) {
                case "L1":
                    //L1 - Key material and cryptographic operations performed within TEE/HW hardware.
                    //     Decoding and all other operations are performed in TEE/HW
                    return SecurityLevel.SECURE_MEDIA_PATH;
                case "L2":
                    //L2 - Key material and cryptographic operations performed within TEE/HW
                    //     hardware. Decoding and all other operations are performed in SW.
                    return SecurityLevel.ROOT_OF_TRUST;
            }
        } catch (Exception ignored) {
        }
        //L3 - All of the cryptographic operations performed in software.
        return SecurityLevel.SOFTWARE;
    }
}

/*
 * Returns the lowercase hexadecimal MD5 of a string's UTF-8 bytes, 32 characters long, or an empty
 * string if any step throws, including on a null input.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import java.security.MessageDigest;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

public final class HashUtils {
    public static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = s.getBytes("UTF-8");
            digest.reset();
            digest.update(data);
            byte[] digestedBytes = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digestedBytes) {
                // Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes "ff" rather
                // than the hex of a negative int.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    // Pad to two hex digits
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception x) {
            Logger.errorWithThrowable("MD5", x.getMessage(), x);
            return "";
        }
    }
}

/*
 * Supplies the player configuration and an error detail made of a code and a message; also
 * declares the Auto and Restart reload modes.
 */
package com.branovex.android.player;

public interface PlayerStateSource {

    PlayerConfig getConfig();

    ErrorDetail getRecoveryInfo();

    public enum ReloadMode {
        Auto,
        Restart
    }

    public final class ErrorDetail {
        public int code;
        public String message;
    }
}

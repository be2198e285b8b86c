/*
 * Defines the player's checked exception, which carries a severity level and an integer error code
 * alongside the usual message and cause, together with the severity and code constants. toString
 * assembles a log line of the form "[SEVERITY] [CODE_NAME] message: detail". The detail comes from
 * an explicit detail message or else from the message at the end of the cause chain. logError
 * sends that line to the Logger at the level matching the severity, and passes the cause along
 * only for ERROR and unrecognised severities.
 */
package com.branovex.android.player.error;

import com.branovex.logging.Logger;

/**
 * Error facility of the player
 */
public class PlayerException extends Exception {

    /**
     * One of the SEVERITY_ constants. Any other value prints as UNKNOWN and is logged through the
     * error path.
     */
    public final int severity;
    /**
     * Optional text appended after the message by toString. When it is null, toString derives a
     * detail from the cause chain instead.
     */
    private final String detailMessage;
    /**
     * One of the code constants below. toString maps it to its name and prints UNKNOWN for any
     * value it has no case for.
     */
    private final int code;

    /**
     * Message-only shortcut that uses WARN severity, the DOWNLOAD_ERROR code, no cause and no
     * detail. For example, new PlayerException("x") prints "[WARNING] [DOWNLOAD_ERROR] x", because
     * the derived detail equals the message and is dropped.
     */
    public PlayerException(String msg) {
        this(SEVERITY_WARN, DOWNLOAD_ERROR, msg, null, null);
    }

    public PlayerException(int severity, int code, String msg, Throwable cause) {
        this(severity, code, msg, cause, null);
    }

    /**
     * Both msg and detailMessage may be null; toString handles each combination when it builds the
     * line.
     */
    public PlayerException(int severity, int code, String msg, Throwable cause, String detailMessage) {
        super(msg, cause);
        this.severity = severity;
        this.code = code;
        this.detailMessage = detailMessage;
    }

    /**
     * Error severity: INFO
     */
    public static final int SEVERITY_INFO = 0;

    /**
     * Error severity: WARN
     */
    public static final int SEVERITY_WARN = 1;

    /**
     * Error severity: ERROR
     */
    public static final int SEVERITY_ERROR = 2;

    /**
     * Codes are turned into names only in toString's switch, so a new code needs a matching case
     * there or it prints as UNKNOWN.
     */
    public static final int AUDIO_TRACK_INIT = 1;

    /**
     * Audio decoder initialization failed
     */
    public static final int AUDIO_DECODER_INIT = 2;

    /**
     * An error occurred and we were not able to write to the audio sink.
     */
    public static final int AUDIO_WRITE = 3;

    public static final int AUDIO_DECRYPTION = 4;


    /**
     * Video decoder could not be opened.
     */
    public static final int VIDEO_DECODER_INIT = 5;

    public static final int VIDEO_DECRYPTION = 6;

    /**
     * The manifest could not be loaded.
     */
    public static final int MANIFEST_LOADING_FAILED = 7;

    public static final int INIT_ERROR = 8;

    public static final int NO_RENDERER = 9;

    /**
     * This error indicates that no playable content is detected.
     */
    public static final int NO_PLAYABLE_CONTENT = 10;

    public static final int PLAYER_ERROR = 11;

    public static final int API_MISPATCH = 12;

    public static final int UNSUPPORTED_DRM = 13;

    public static final int NOT_INITIALIZED = 14;

    public static final int DRMTODAY_ERROR = 15;


    public static final int DOWNLOAD_ERROR = 16;

    public static final int DISPLAY_ERROR = 17;


    public static final int KEY_EXPIRED = 18;

    /**
     * Key download error
     */
    public static final int TYPE_DRM_KEY_DOWNLOAD_ERROR = 19;

    /**
     * Error that is triggered when the network goes offline
     */
    public static final int CONNECTIVITY_LOST = 20;

    /**
     * Error that is triggered when the network becomes online
     */
    public static final int CONNECTIVITY_GAINED = 21;

    /**
     * Error that is triggered when the buffer has lost the live window.
     */
    public static final int BEHIND_LIVE_WINDOW = 22;

    /**
     * Error that is thrown when the license is invalid
     */
    public static final int INVALID_LICENSE = 23;

    /**
     * Error related to DRM issues
     */
    public static final int DRM_ERROR = 25;

    /**
     * Error that occurs when audio track type is not supported
     */
    public static final int TYPE_AUDIO_UNSUPPORTED = 26;

    /**
     * Error that occurs when video track type is not supported
     */
    public static final int TYPE_VIDEO_UNSUPPORTED = 27;

    /**
     * Error that occurs when subtitle track type is not supported or not recognized
     */
    public static final int TYPE_TEXT_UNSUPPORTED = 28;

    /**
     * Error that occurs when UserID is not provided
     */
    public static final int TYPE_USER_ID_NOT_PROVIDED = 29;

    /**
     * Error that occurs when unable to parse the manifest file
     */
    public static final int TYPE_MANIFEST_PARSING_FAILED = 30;


    public final void logError() {
        switch (severity) {
            case SEVERITY_INFO:
                Logger.info("BranovexPlayerException", toString());
                break;

            case SEVERITY_WARN:
                Logger.warn("BranovexPlayerException", toString());
                break;

            case SEVERITY_ERROR:
                // Only ERROR and unrecognised severities pass the cause to the logger; INFO and
                // WARN log the formatted line alone.
                Logger.error("BranovexPlayerException", toString(), getCause());
                break;

            default:
                Logger.error("BranovexPlayerException", toString(), getCause());
                break;
        }
    }

    @Override
    public String toString() {
        String message = getMessage();
        String detailMessage = this.detailMessage;
        // Walks the chain starting from this exception itself. Only the last link, the one without
        // a cause, supplies a message. For example, message "Load failed" with cause
        // IOException("timeout") gives "Load failed: timeout".
        Throwable theCause = this;
        if (detailMessage == null) {
            while (theCause != null) {
                if (theCause.getCause() == null) {
                    detailMessage = theCause.getMessage();
                }

                if (detailMessage != null) {
                    break;
                }

                theCause = theCause.getCause();
            }

            // If the last cause has no message, this falls back to this exception's own message,
            // which the duplicate check below then removes.
            if (detailMessage == null) {
                detailMessage = getMessage();
            }
        }

        String detail = "";

        // A detail identical to the message would print twice, so it is dropped and only the
        // message appears.
        if ((message != null) && (detailMessage != null) && message.equals(detailMessage)) {
            detailMessage = null;
        }

        // Maps the severity to a label: 0 gives INFO, 1 gives WARNING, 2 gives ERROR and any other
        // value gives UNKNOWN.
        StringBuilder sb = new StringBuilder("[")
                .append(severity == SEVERITY_INFO ? "INFO" : severity == SEVERITY_WARN ? "WARNING" : severity == SEVERITY_ERROR ? "ERROR" : "UNKNOWN")
                .append("] [");

        switch (code) {
            case AUDIO_TRACK_INIT:
                sb.append("AUDIO_TRACK_INIT");
                break;

            case AUDIO_DECODER_INIT:
                sb.append("AUDIO_DECODER_INIT");
                break;

            case AUDIO_WRITE:
                sb.append("AUDIO_WRITE");
                break;

            case AUDIO_DECRYPTION:
                sb.append("AUDIO_DECRYPTION");
                break;

            case VIDEO_DECODER_INIT:
                sb.append("VIDEO_DECODER_INIT");
                break;

            case VIDEO_DECRYPTION:
                sb.append("VIDEO_DECRYPTION");
                break;

            case MANIFEST_LOADING_FAILED:
                sb.append("MANIFEST_LOADING_FAILED");
                break;

            case INIT_ERROR:
                sb.append("INIT_ERROR");
                break;

            case DOWNLOAD_ERROR:
                sb.append("DOWNLOAD_ERROR");
                break;

            case NO_RENDERER:
                sb.append("NO_RENDERER");
                break;

            case NO_PLAYABLE_CONTENT:
                sb.append("NO_PLAYABLE_CONTENT");
                break;

            case PLAYER_ERROR:
                sb.append("PLAYER_ERROR");
                break;

            case API_MISPATCH:
                sb.append("API_MISPATCH");
                break;

            case UNSUPPORTED_DRM:
                sb.append("UNSUPPORTED_DRM");
                break;

            case NOT_INITIALIZED:
                sb.append("NOT_INITIALIZED");
                break;

            case DRMTODAY_ERROR:
                sb.append("DRMTODAY_ERROR");
                break;

            case DISPLAY_ERROR:
                sb.append("DISPLAY_ERROR");
                break;

            case KEY_EXPIRED:
                sb.append("KEY_EXPIRED");
                break;

            case TYPE_DRM_KEY_DOWNLOAD_ERROR:
                sb.append("TYPE_DRM_KEY_DOWNLOAD_ERROR");
                break;

            case CONNECTIVITY_LOST:
                sb.append("CONNECTIVITY_LOST");
                break;

            case CONNECTIVITY_GAINED:
                sb.append("CONNECTIVITY_GAINED");
                break;

            case BEHIND_LIVE_WINDOW:
                sb.append("BEHIND_LIVE_WINDOW");
                break;

            case INVALID_LICENSE:
                sb.append("INVALID_LICENSE");
                break;

            case DRM_ERROR:
                sb.append("DRM_ERROR");
                break;

            case TYPE_AUDIO_UNSUPPORTED:
                sb.append("TYPE_AUDIO_UNSUPPORTED");
                break;

            case TYPE_VIDEO_UNSUPPORTED:
                sb.append("TYPE_VIDEO_UNSUPPORTED");
                break;

            case TYPE_TEXT_UNSUPPORTED:
                sb.append("TYPE_TEXT_UNSUPPORTED");
                break;

            case TYPE_USER_ID_NOT_PROVIDED:
                sb.append("TYPE_USER_ID_NOT_PROVIDED");
                break;

            case TYPE_MANIFEST_PARSING_FAILED:
                sb.append("TYPE_MANIFEST_PARSING_FAILED");
                break;

            default:
                sb.append("UNKNOWN");
        }

        sb.append("] ");
        // The ": " separator appears only when both parts exist. A null message with a detail
        // prints the detail alone, and with neither the line ends at "] ".
        sb.append((message != null) ? message : "");
        sb.append((detailMessage != null) ? ((message != null ? ": " : "") + detailMessage) : "");
        return sb.toString();
    }
}

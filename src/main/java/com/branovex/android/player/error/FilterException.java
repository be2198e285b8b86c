/*
 * Builds warning-severity PlayerExceptions for unsupported tracks through the create factory,
 * which keeps the offending track's index and maps a track type number to the matching
 * unsupported-type code.
 */
package com.branovex.android.player.error;

/**
 * The custom exception for filter errors
 */
public final class FilterException extends PlayerException {

    public final int filterIndex;

    private FilterException(int filterIndex, int exceptionCode, String message) {
        super(SEVERITY_WARN, exceptionCode, message, null, "FilterException");
        this.filterIndex = filterIndex;
    }

    public static FilterException create(int type, int index, String message) {
        // Any type other than 0, 1 or 2 leaves the code at 0, which PlayerException.toString
        // prints as UNKNOWN.
        int exceptionCode = 0;

        // type 0 is video, 1 is audio, 2 is text
        switch (type) {
            case 0:
                exceptionCode = TYPE_VIDEO_UNSUPPORTED;

                break;

            case 1:
                exceptionCode = TYPE_AUDIO_UNSUPPORTED;

                break;

            case 2:
                exceptionCode = TYPE_TEXT_UNSUPPORTED;

                break;
        }

        return new FilterException(index, exceptionCode, message);
    }
}

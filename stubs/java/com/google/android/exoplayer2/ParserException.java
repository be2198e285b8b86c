package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's ParserException (a parse error). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class ParserException extends java.io.IOException {

    public ParserException() {
    }

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}

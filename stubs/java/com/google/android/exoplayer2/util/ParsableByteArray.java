package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's ParsableByteArray (a byte array with a read position). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class ParsableByteArray {

    public byte[] data;
    private int position;
    private int limit;

    public ParsableByteArray(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int getPosition() {
        return position;
    }

    public void skipBytes(int bytes) {
        position += bytes;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}

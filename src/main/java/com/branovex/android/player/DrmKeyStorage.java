/*
 * Holds a DRM offline key set id plus the timing data needed to judge its expiry, and reads it
 * back from bytes. The byte constructor accepts a big-endian layout: magic, id length, id,
 * version, four longs and a flag byte. Any input with a different magic or total length is taken
 * as a bare key set id with no timing data.
 */
package com.branovex.android.player;

import com.branovex.logging.Logger;

import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * Stored DRM offline key data.
 */
public final class DrmKeyStorage {

    private static final String TAG = "DrmKeyStorage";
    private final static int MAGIC = -900261195;
    private final static int VERSION = 1;

    public final byte[] keySetId;
    public final long serverToLocalOffsetMs;
    public final long keyValidUntilMs;
    public final long syncLocalTime;
    public final long syncElapsedTime;
    public final byte flags;

    public DrmKeyStorage(byte[] keySetId, long serverToLocalOffsetMs, long keyValidUntilMs, long syncLocalTime, long syncSystemTime) {
        this.keySetId = keySetId;
        this.serverToLocalOffsetMs = serverToLocalOffsetMs;
        this.keyValidUntilMs = keyValidUntilMs;
        this.syncLocalTime = syncLocalTime;
        this.syncElapsedTime = syncSystemTime;
        // Entries created from values always start with all flags cleared.
        this.flags = 0;
    }

    public DrmKeyStorage(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        int magic = bb.getInt();
        int keySetIdLength = bb.getInt();
        // key set id + magic + length + version + four longs + flags
        if (magic == MAGIC && (keySetIdLength + 4 + 4 + 4 + 4 * 8 + 1) == data.length) {
            this.keySetId = new byte[keySetIdLength];
            bb.get(this.keySetId);
            int version = bb.getInt();
            // Versions up to the current one are read with this layout; a newer version is
            // rejected rather than misread.
            if (version > VERSION) {
                throw new IllegalArgumentException("Unexpected version: " + version);
            }
            this.serverToLocalOffsetMs = bb.getLong();
            this.keyValidUntilMs = bb.getLong();
            this.syncLocalTime = bb.getLong();
            this.syncElapsedTime = bb.getLong();
            this.flags = bb.get();
        } else {
            // This is the DrmKeyStorage that is older without expiration information
            Logger.info(TAG, "Magic not found or length not matching, assuming old format");
            // The whole input becomes the key set id, including the eight bytes already read for
            // the magic and length check.
            this.keySetId = data;
            this.serverToLocalOffsetMs = 0;
            this.keyValidUntilMs = -1;
            this.syncLocalTime = -1;
            this.syncElapsedTime = -1;
            this.flags = 0;
        }
    }


    @Override
    public String toString() {
        // The key set id is printed as unsigned hex, which drops its leading zero bytes, and the
        // flags are printed in binary.
        return "DrmKeyStorage{" +
                "keySetId=" + new BigInteger(1, keySetId).toString(16) +
                ", serverToLocalOffsetMs=" + serverToLocalOffsetMs +
                ", keyValidUntilMs=" + keyValidUntilMs +
                ", syncLocalTime=" + syncLocalTime +
                ", syncElapsedTime=" + syncElapsedTime +
                ", flags=" + new BigInteger(1, new byte[]{flags}).toString(2) +
                '}';
    }

}

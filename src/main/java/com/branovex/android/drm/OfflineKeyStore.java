/*
 * Turns a DrmKeyStorage into a flat byte record and leaves persistence to the subclass hooks,
 * keyed by content id; loading passes the stored bytes to the DrmKeyStorage(byte[]) constructor,
 * or returns null when none exist.
 */
package com.branovex.android.drm;

import com.branovex.android.player.DrmKeyStorage;

import java.nio.ByteBuffer;

public abstract class OfflineKeyStore {

    public final void saveLicense(String drmContentId, DrmKeyStorage keyStorage) {
        // The 45 fixed bytes are three ints (12), four longs (32) and one byte for flags, so a
        // 16-byte keySetId gives 61 bytes.
        byte[] data = ByteBuffer.allocate(45 + keyStorage.keySetId.length)
                .putInt(-900261195)
                .putInt(keyStorage.keySetId.length).put(keyStorage.keySetId)
                .putInt(1)
                .putLong(keyStorage.serverToLocalOffsetMs)
                .putLong(keyStorage.keyValidUntilMs)
                .putLong(keyStorage.syncLocalTime)
                .putLong(keyStorage.syncElapsedTime)
                .put(keyStorage.flags).array();

        storeKey(drmContentId, data);
    }

    public final DrmKeyStorage loadLicense(String drmContentId) {
        final byte[] data = loadKey(drmContentId);
        if (data == null) {
            return null;
        } else {
            return new DrmKeyStorage(data);
        }
    }

    /**
     * Remove a key from the store
     */
    public final boolean removeLicense(String drmContentId) {
        return removeKey(drmContentId);
    }

    protected abstract void storeKey(String drmContentId, byte[] key);

    protected abstract byte[] loadKey(String drmContentId);

    protected abstract boolean removeKey(String drmContentId);

}

/*
 * Keeps downloads as protobuf nano records, one file per id named id.dat in the given directory,
 * plus an index file storage.dat that lists the known ids. An in-memory map caches loaded and
 * saved Download objects. Disk access goes through a fair read-write lock, and methods with a lock
 * flag take the write lock themselves only when that flag is true. Every record write also adds
 * the id to the index and rewrites storage.dat, and the index is loaded lazily once and then kept
 * in memory.
 */
package com.branovex.sdk.downloader;

import com.branovex.sdk.downloader.StoredModels.DownloadRecord;
import com.branovex.sdk.downloader.StoredModels.StorageMeta;
import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Local Storage for {@link Download}s.
 *
 */
final class DownloadRepository {

    private final File dir;
    /**
     * Cache keyed by download id; as a synchronized map, its single gets and puts are synchronized
     * even outside the read-write lock.
     */
    final Map<String, Download> downloads;
    /**
     * Volatile so that, once set, getStorageMeta can check it without taking any lock.
     */
    private volatile StorageMeta storageMeta;

    /**
     * Lock used to modify the content to ensure atomicity of the content.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = rwLock.readLock();
    final Lock writeLock = rwLock.writeLock();

    DownloadRepository(File dir) {
        this.dir = dir;
        this.downloads = Collections.synchronizedMap(new HashMap<String, Download>());
    }

    final void save(Download download) throws IOException {
        if (download == null) {
            throw new NullPointerException("NULL download can not be persisted");
        }

        // Caches first, then writes the record and the index under the write lock, so a failed
        // write still leaves the download in the cache.
        downloads.put(download.downloadId, download);
        persist(download, true, true);
    }

    /**
     * Load the download.
     *
     * @param downloadId the download id.
     * @return the loaded download will return <code>null</code> if the file is not present or empty.
     */
    final Download load(String downloadId) throws IOException {
        // A cache hit returns without locking or touching disk, so for load a cached object always
        // wins over the file's content.
        Download cached = downloads.get(downloadId);
        if (cached != null) {
            return cached;
        }

        readLock.lock();
        try {
            // readRecord gives null for a missing or empty file, and only a non-null mapped
            // Download is cached.
            Download download = RecordMapper.toDownloadTask(readRecord(downloadId));
            if (download != null) {
                downloads.put(downloadId, download);
            }
            return download;
        } finally {
            readLock.unlock();
        }
    }

    final boolean remove(String downloadId) throws IOException {
        boolean success = false;
        writeLock.lock();
        try {
            downloads.remove(downloadId);
            File file = fileFor(downloadId);
            // success stays false when the file is absent or cannot be deleted. In that case the
            // index is left unchanged, even though the cache entry is already gone.
            if (file.exists()) {
                success = file.delete();
            }
            if (success) {
                // Removing download locally succeeded. Now update the meta-data.
                StorageMeta meta = getStorageMeta();
                final String[] ids = getStorageMeta().downloadIds;
                int found = -1;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].equals(downloadId)) {
                        found = i;
                        break;
                    }
                }
                if (found < 0) {
                    meta.downloadIds = ids;
                } else {
                    // Drops the found slot by copying around it: for ids a, b, c with b at index
                    // 1, the first copy takes a and the second moves c into index 1, giving a, c.
                    String[] newIds = new String[ids.length - 1];
                    System.arraycopy(ids, 0, newIds, 0, found);
                    System.arraycopy(ids, found + 1, newIds, found, ids.length - found - 1);
                    meta.downloadIds = newIds;
                }
                saveMeta();
            }
            return success;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Finds the download by looping through all locally available downloads and probing for the status.
     */
    final Download findById(int downloadSlot) throws IOException {
        // Holding the read lock keeps out any thread taking the write lock while the index and
        // record files are scanned.
        readLock.lock();
        try {
            final String[] ids = getStorageMeta().downloadIds;
            // Returns the first id, in index order, whose state equals the argument. The cached
            // Download is checked when there is one and the stored record otherwise; a matching
            // record whose mapping yields null ends the search with null.
            for (String id : ids) {
                Download task = downloads.get(id);
                if (task != null) {
                    if (task.state == downloadSlot) {
                        return task;
                    }
                } else {
                    DownloadRecord record = readRecord(id);
                    if (record != null) {
                        if (record.state == downloadSlot) {
                            Download download = RecordMapper.toDownloadTask(record);
                            if (download != null) {
                                downloads.put(id, download);
                            }
                            return download;
                        }
                    }
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Adds addedBytes to the known length, so 1000 plus 250 gives 1250. load() runs first
     * because it takes the read lock, which cannot be upgraded. With lock true, the write lock is
     * held and the record and index files are written. With lock false, nothing is written and the
     * new length stays in memory.
     */
    final void addProgress(String downloadId, boolean lock, int addedBytes) throws IOException {
        boolean needsUnlock = false;
        try {
            Download download = load(downloadId);
            if (download != null) {
                if (lock) {
                    writeLock.lock();
                    needsUnlock = true;
                }
                download.setKnownLength(download.getKnownLength() + addedBytes);
                // persist gets doWrite false here, so it skips the record write and only re-puts
                // the download in the map and adds its id to the in-memory index. The lock flag
                // decides whether persist takes the write lock again, which is reentrant.
                persist(download, false, lock);
            }
        } finally {
            if (needsUnlock) {
                writeLock.unlock();
            }
        }
    }

    /**
     * Update the slot to use. Use this method to update the download state.
     */
    final void setSlot(String downloadId, int slot) throws IOException {
        writeLock.lock();
        try {
            DownloadRecord record;
            // A cached Download is updated in place so the cache and the file agree. Without a
            // cache entry only the file record changes, and a state already equal on disk skips
            // the write.
            final Download download = downloads.get(downloadId);
            if (download != null) {
                download.state = slot;
                record = RecordMapper.toStoredTask(download);
            } else {
                // Load it from disk.
                record = readRecord(downloadId);
                if (record != null && record.state == slot) {
                    return;
                }
            }
            if (record != null) {
                record.state = slot;
                // Passes lock false because the write lock is already held for this whole method.
                persistRecord(record, false);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Persists all {@link Download}s and all {@link StorageMeta} to disk.
     */
    final void saveAll() throws IOException {
        // Writes the index first, then each cached download with lock true, which rewrites its
        // record and storage.dat once per download.
        saveMeta();
        for (Download download : downloads.values()) {
            persist(download, true, true);
        }
    }

    private File fileFor(String id) {
        return new File(dir, id + ".dat");
    }

    private void persist(Download download, boolean lock, boolean doWrite) throws IOException {
        if (doWrite) {
            DownloadRecord record = RecordMapper.toStoredTask(download);
            persistRecord(record, lock);
        }

        // With doWrite true, persistRecord has already written the record and storage.dat, locking
        // by the same flag. The lock here guards only the cache put and the in-memory index
        // update.
        if (lock) {
            writeLock.lock();
        }

        downloads.put(download.downloadId, download);
        try {
            final String[] ids = getStorageMeta().downloadIds;
            getStorageMeta().downloadIds = withId(ids, download.downloadId);
        } finally {
            if (lock) {
                writeLock.unlock();
            }
        }
    }

    final void persistRecord(DownloadRecord record, boolean lock) throws IOException {
        if (lock) {
            writeLock.lock();
        }
        try {
            // Make sure we keep track of this file.
            final String[] ids = getStorageMeta().downloadIds;
            getStorageMeta().downloadIds = withId(ids, record.downloadId);
            writeMeta(record, fileFor(record.downloadId));
            saveMeta();
        } finally {
            if (lock) {
                writeLock.unlock();
            }
        }

    }

    final StorageMeta getStorageMeta() {
        if (storageMeta == null) {
            // Double-checked loading: the volatile null test skips locking once the meta is
            // loaded, and the synchronized block lets only one thread build it. A thread already
            // holding the write lock may also take the read lock, so remove can reach this.
            readLock.lock();
            try {
                synchronized (this) {
                    if (storageMeta == null) {
                        StorageMeta meta = new StorageMeta();
                        File file = new File(dir, "storage.dat");
                        if (file.exists()) {
                            try {
                                byte[] data = readBytes(file);
                                com.google.protobuf.nano.MessageNano.mergeFrom(meta, data, 0, data.length);
                            } catch (IOException e) {
                                Logger.error("ContentValues", "Error while loading storage meta-data: " + e.getMessage(), e);
                            }
                        }
                        storageMeta = meta;
                    }
                }
            } finally {
                readLock.unlock();
            }
        }
        return storageMeta;
    }

    private void saveMeta() throws IOException {
        writeMeta(getStorageMeta(), new File(dir, "storage.dat"));
    }

    private static byte[] readBytes(File file) throws IOException {
        return IoUtils.toByteArray(new BufferedInputStream(new FileInputStream(file)));
    }

    /**
     * Serializes a nano message, either a record or the index, and overwrites target with it; the
     * stream is closed even when the write fails.
     */
    private static void writeMeta(com.google.protobuf.nano.MessageNano meta, File target) throws IOException {
        byte[] data = com.google.protobuf.nano.MessageNano.toByteArray(meta);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target));
        try {
            outputStream.write(data);
        } finally {
            IoUtils.close(outputStream);
        }
    }

    final DownloadRecord readRecord(String downloadId) throws IOException {
        File file = fileFor(downloadId);
        if (!file.exists()) {
            return null;
        }
        byte[] data = readBytes(file);
        if (data != null && data.length != 0) {
            return DownloadRecord.parseFrom(data);
        }
        return null;
    }

    /**
     * Returns the same array when id is already listed, otherwise a copy one element longer with
     * id at the end: a, b plus c gives a, b, c.
     */
    private static String[] withId(String[] ids, String id) {
        int found = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            // All good nothing needs to be written. The file is already in the list of available file IDs.
            return ids;
        }
        // Add it for next time!
        String[] newIds = new String[ids.length + 1];
        System.arraycopy(ids, 0, newIds, 0, ids.length);
        newIds[newIds.length - 1] = id;
        return newIds;
    }
}

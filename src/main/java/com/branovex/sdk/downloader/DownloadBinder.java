/*
 * Binder for clients bound to DownloadService that exposes the service and loads a download by id
 * from its storage, returning null whenever that load throws IOException.
 */
package com.branovex.sdk.downloader;

import android.os.Binder;

import java.io.IOException;

public final class DownloadBinder extends Binder {
    public final DownloadService service;

    DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public final Download getDownload(String id) {
        try {
            return service.storage.load(id);
        } catch (IOException e) {
            return null;
        }
    }
}

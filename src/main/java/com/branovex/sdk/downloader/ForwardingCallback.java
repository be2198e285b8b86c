/*
 * Forwards onError and onSuccess to an optional delegate callback and does nothing when the
 * delegate is null. The binder is only stored.
 */
package com.branovex.sdk.downloader;

public final class ForwardingCallback implements BaseIntentAction.Callback {
    final DownloadBinder binder;
    final BaseIntentAction.Callback delegate;

    public ForwardingCallback(DownloadBinder binder, BaseIntentAction.Callback callback) {
        this.binder = binder;
        this.delegate = callback;
    }

    @Override
    public final void onError(Exception e) {
        if (delegate != null) {
            delegate.onError(e);
        }
    }

    @Override
    public final void onSuccess(Download download) {
        if (delegate != null) {
            delegate.onSuccess(download);
        }
    }
}

/*
 * Holds one shared snapshot of a view as an Observable of Drawable, created lazily as a singleton.
 * bind replaces the stored observable with a fresh capture, and getDrawable hands out whatever
 * bind last stored.
 */
package mobi.zennotix.android.medialaan.stievie.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.ui.ViewSnapshotUtils;

public final class DrawableRequestHolder {

    private static DrawableRequestHolder instance;

    public Observable<Drawable> requestedDrawable = null;

    private DrawableRequestHolder() { }

    public static DrawableRequestHolder getInstance()
    {
        if(instance == null)
            instance = new DrawableRequestHolder();

        return instance;
    }

    /**
     * Until bind has run, this returns Observable.empty().
     */
    public final Observable<Drawable> getDrawable() {
        if (requestedDrawable != null) {
            return requestedDrawable;
        } else {
            return Observable.empty();
        }
    }

    public final void bind(Context context, View view, int alpha) {
        // Each call overwrites the previous observable, so readers get only the latest bound view.
        requestedDrawable = ViewSnapshotUtils.captureViewAsDrawable(context, view, alpha);
    }
}

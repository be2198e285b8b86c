/*
 * Snapshots a view's drawing cache into a new bitmap and paints a color resource over it. It hands
 * the result out as a BitmapDrawable through an Observable that does the drawing on subscription.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import rx.Subscriber;

// Convert a view to a bitmap and tint it
public final class ViewSnapshotUtils {
    public static rx.Observable<Drawable> captureViewAsDrawable(Context context, View view, int color) {
        view.buildDrawingCache();

        // The drawing cache is read right away, but the tinted copy is made only when the
        // Observable is subscribed.
        return createTintedDrawable(context, view.getDrawingCache(), color);
    }

    private static rx.Observable<Drawable> createTintedDrawable(Context context, Bitmap source, int color) {
        return rx.Observable.create((rx.Observable.OnSubscribe<Drawable>) s -> drawTintedBitmap(source, context, color, s));
    }

    private static void drawTintedBitmap(Bitmap source, Context context, int color, Subscriber<? super Drawable> subscriber) {
        Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(copy);
        canvas.scale(1, 1);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        // drawColor fills the whole bitmap in source-over mode, so a translucent color tints the
        // snapshot and an opaque one covers it; color is a resource id resolved here.
        canvas.drawColor(androidx.core.content.ContextCompat.getColor(context, color));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), copy);
        // The drawable is emitted only to a subscriber that is still subscribed.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(drawable);
        }
    }
}

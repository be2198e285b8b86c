/*
 * Turns a content provider query into an RxJava Observable that emits results as lists of
 * CursorModel instances of a given class. Subscribing runs the query at once and emits one list.
 * With observe false the stream then completes. With observe true, a ContentObserver on the URI
 * re-runs the query and emits a new list on each change until the subscriber unsubscribes, which
 * unregisters the observer. A null cursor is reported through onError instead of as an empty list.
 */
package mobi.zennotix.android.medialaan.stievie.database.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.EntityFactory;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;

public final class CursorQuery {

    //region Utility methods

    public static <T extends CursorModel> Observable<List<T>> query(final Context context, final Class<T> clazz, final Uri uri, final boolean observe) {
        // Runs the query with no selection and no selection arguments, so the only filter on the
        // rows is what the URI itself selects.
        return query(context, clazz, uri, observe, null, null);
    }

    /**
     * Argument checks return an error Observable instead of throwing, so the caller sees the
     * failure only on subscribing; where and whereArgs may be null and go to the resolver
     * unchanged.
     */
    public static <T extends CursorModel> Observable<List<T>> query(final Context context, final Class<T> clazz, final Uri uri, final boolean observe, final String where, final String[] whereArgs) {
        // checking params
        if (context == null) {
            return Observable.error(new IllegalArgumentException("context cannot be null"));
        }
        if (uri == null) {
            return Observable.error(new IllegalArgumentException("uri cannot be null"));
        }
        if (clazz == null) {
            return Observable.error(new IllegalArgumentException("clazz cannot be null"));
        }

        // create observable
        Observable.OnSubscribe<List<T>> onSubscribe = new Observable.OnSubscribe<List<T>>() {

            // Observer callbacks are posted to the main looper, so each re-query after a data
            // change runs on the main thread; one handler is shared by all subscriptions to this
            // Observable.
            private final Handler handler = new Handler(Looper.getMainLooper());

            // Runs once per subscription, so each subscriber gets its own initial query and, when
            // observing, its own ContentObserver.
            @Override
            public final void call(final Subscriber<? super List<T>> subscriber) {
                // get resolver from the application context
                final ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                // query content resolver & notify subscriber
                queryAndNotify(contentResolver, subscriber);

                // checking if we need to register an observer for data changes
                if (observe) {
                    // register observer
                    final ContentObserver contentObserver = new ContentObserver(handler) {
                        @Override
                        public final void onChange(boolean selfChange) {
                            // Forwards to the two-argument callback so both delivery paths
                            // re-query the same way.
                            this.onChange(selfChange, null);
                        }

                        @Override
                        public final void onChange(boolean selfChange, Uri changeUri) {
                            try {
                                // A failure while re-querying is delivered as onError rather than
                                // thrown on the main thread, and is dropped if the subscriber has
                                // already unsubscribed.
                                queryAndNotify(contentResolver, subscriber);
                            } catch (RuntimeException e) {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onError(e);
                                }
                            }
                        }
                    };
                    // Passing true also fires for changes reported on URIs beneath this one; the
                    // subscription added next unregisters the observer on unsubscription, without
                    // which the resolver would keep calling it.
                    contentResolver.registerContentObserver(uri, true, contentObserver);

                    // clean-up after unsubscription
                    subscriber.add(Subscriptions.create(() -> unregisterObserver(contentResolver, contentObserver)));
                } else if (!subscriber.isUnsubscribed()) {
                    // complete the subscriber
                    subscriber.onCompleted();
                }
            }

            // Queries all columns with no sort order, turns each row into a fresh model and emits
            // the whole list in one onNext; an empty cursor yields an empty list, not an error.
            private void queryAndNotify(ContentResolver contentResolver, Subscriber<? super List<T>> subscriber) {
                // query content provider
                Cursor cursor = contentResolver.query(uri, null, where, whereArgs, null);

                // notify subscriber with data/error
                if (cursor != null) {
                    // put cursor data into object list
                    List<T> models = new ArrayList<>();

                    // The finally block closes the cursor even when constructFromCursor throws;
                    // the exception then propagates to the caller.
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // A null from EntityFactory skips that row, so the list can hold
                                // fewer models than the cursor has rows.
                                T model = EntityFactory.newInstance(clazz);
                                if (model != null) {
                                    model.constructFromCursor(cursor);
                                    models.add(model);
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // cleaning up
                        cursor.close();
                    }

                    // notify of data change, if subscription has not been canceled
                    if (!subscriber.isUnsubscribed()) {
                        // Nothing is emitted after unsubscription, although the query and
                        // conversion have already run.
                        subscriber.onNext(models);
                    }
                } else if (!subscriber.isUnsubscribed()) {
                    // ContentResolver returns null, for example, when no provider is found for the
                    // URI; that surfaces here as an error naming the URI.
                    subscriber.onError(new Exception("could not query database for uri " + uri));
                }
            }

            private void unregisterObserver(ContentResolver contentResolver, ContentObserver contentObserver) {
                contentResolver.unregisterContentObserver(contentObserver);
            }
        };

        // Lists produced faster than downstream requests them are buffered instead of raising a
        // backpressure error.
        return Observable.create(onSubscribe).onBackpressureBuffer();
    }

    //endregion
}

/*
 * Builds a cold RxJava observable that wipes the signed-in user's local state and then ends the
 * Gigya session. Nothing happens until it is subscribed. Then it emits true, clears the user
 * repository and the analytics user properties, deletes rows from seven content providers,
 * completes, and finally calls Gigya logout. A null context short-circuits to a single false, with
 * no clearing and no Gigya logout.
 */
package mobi.zennotix.android.medialaan.stievie.gigya.helpers;

import android.content.ContentResolver;
import android.content.Context;

import com.gigya.android.sdk.Gigya;


import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.providers.ChannelsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.ProductionsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.SubProfilesContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.VodContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.WatchHistoryContentProvider;

public final class LogoutHelper {

    public static Observable<Boolean> logout(Context context) {
        if (context == null) {
            return Observable.just(false);
        }

        final Context appContext = context.getApplicationContext();

        Observable<Boolean> obs = Observable.create(
                new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        if (!subscriber.isUnsubscribed()) {
                            // true is emitted before any clearing, so subscriber code such as a
                            // logout broadcast runs before the data below is deleted.
                            subscriber.onNext(true);
                        }

                        // Clear UserRepository
                        UserRepository.getInstance().clear();

                        // Reset profile with analytics
                        FirebaseAnalyticsHelper.setUserProperties(context, null);

                        // Delete all users data from providers
                        ContentResolver contentResolver = appContext.getContentResolver();
                        // Each delete passes no selection, asking the provider to remove all its
                        // rows; these deletes run even if the subscriber has already unsubscribed.
                        contentResolver.delete(ChannelsContentProvider.contentUri, null, null);
                        contentResolver.delete(EpgContentProvider.contentUri, null, null);
                        contentResolver.delete(FavoritesContentProvider.contentUri, null, null);
                        contentResolver.delete(ProductionsContentProvider.contentUri, null, null);
                        contentResolver.delete(SubProfilesContentProvider.contentUri, null, null);
                        contentResolver.delete(VodContentProvider.contentUri, null, null);
                        contentResolver.delete(WatchHistoryContentProvider.contentUri, null, null);

                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                })
                .compose(new LogoutAction());
        // doAfterTerminate runs the Gigya logout after completion or error, so the SDK session
        // ends only once the local clearing has finished.
        Action0 action = LogoutHelper::clearGigyaSession;
        // subscribeOn makes the clearing and the deletes run on the main thread whatever thread
        // the caller subscribes from.
        return obs
                .doAfterTerminate(action)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void clearGigyaSession() {
        Gigya.getInstance().logout();
    }
}

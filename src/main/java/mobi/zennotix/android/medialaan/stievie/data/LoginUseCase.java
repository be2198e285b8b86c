/*
 * Signs a user in by chaining a Gigya account lookup, a back-end token request and sub-profile
 * setup into one RxJava Observable that emits a LoginResult. The public login checks its arguments
 * and calls accounts.getAccountInfo on a new thread, parsing the reply into a GigyaUser. The
 * private login then trades that user's uid, signature and timestamp for a token and stores user
 * and token in UserRepository. It lists the account's sub-profiles, saves them in SubProfileStore
 * and activates the master one, creating a new sub-profile when none is marked master. Only after
 * that does it pass the original LoginResult on and log a login analytics event.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.AddSubProfileParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.ListSubProfilesParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.RequestTokenParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.AddSubProfileResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.ListSubProfilesResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.LoginResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.RequestTokenResult;
import mobi.zennotix.android.medialaan.stievie.database.subprofiles.SubProfileStore;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public final class LoginUseCase {

    public static LoginUseCase instance;

    /**
     * Null arguments produce an error Observable rather than a thrown exception. gigyaAccount is
     * only null-checked; the account data itself is fetched anew through the Gigya singleton when
     * the returned Observable is subscribed.
     */
    public final Observable<LoginResult> login(final Context context, final GigyaAccount gigyaAccount) {

        //parameter check
        if (context == null) {
            return Observable.error(new IllegalArgumentException("context cannot be null"));
        }
        if (gigyaAccount == null) {
            return Observable.error(new IllegalArgumentException("gigyaAccount cannot be null"));
        }

        //Observable that starts the login process.
        Observable<GigyaUser> observable = Observable.create(new Observable.OnSubscribe<GigyaApiResponse>() {
            @Override
            public void call(Subscriber<? super GigyaApiResponse> subscriber) {
                requestAccountInfo(subscriber);
            }
        }).subscribeOn(Schedulers.newThread()).map(new Func1<GigyaApiResponse, GigyaUser>() {
            @Override
            public GigyaUser call(GigyaApiResponse response) {
                return parseGigyaUser(response);
            }
        });

        return login(context, observable);
    }

    /**
     * Called by {@link #login(Context context, GigyaAccount)} with the appropriate GigyaUserObservable.
     *
     * @param gigyaUserObservable The Observable that is executing creating the {@link GigyaUser}.
     */
    private Observable<LoginResult> login(Context context, Observable<GigyaUser> gigyaUserObservable) {

        //parameter check
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context cannot be null."));
        }
        if (gigyaUserObservable == null) {
            return Observable.error(new IllegalArgumentException("GigyaUserObservable cannot be null."));
        }

        // The steps depend on each other in this order: the token request needs the GigyaUser,
        // completeLogin needs the token, and trackLogin only sees results that came through
        // sub-profile setup. If completeLogin completes without emitting, no login event is logged
        // and the caller receives no LoginResult.
        return gigyaUserObservable
                .flatMap(new Func1<GigyaUser, Observable<LoginResult>>() {
                    @Override
                    public Observable<LoginResult> call(GigyaUser gigyaUser) {
                        return requestToken(gigyaUser);
                    }
                })
                .flatMap(new Func1<LoginResult, Observable<LoginResult>>() {
                    @Override
                    public Observable<LoginResult> call(LoginResult authResult) {
                        return completeLogin(context, authResult);
                    }
                })
                .doOnNext(new Action1<LoginResult>() {
                    @Override
                    public void call(LoginResult authResult) {
                        trackLogin(context, authResult);
                    }
                });
    }

    /**
     * Calls the API to retrieve account information.
     */
    private void requestAccountInfo(final Subscriber<? super GigyaApiResponse> subscriber) {
        Gigya<? extends GigyaAccount> gigya = Gigya.getInstance();

        // The request is sent with null parameters. Both callbacks check isUnsubscribed, so a
        // reply that arrives after the subscriber has left is dropped. A success emits exactly one
        // response and then completes.
        gigya.send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {

            @Override
            public void onSuccess(GigyaApiResponse gigyaApiResponse) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(gigyaApiResponse);
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(GigyaError gigyaError) {
                if (!subscriber.isUnsubscribed()) {
                    // A Gigya error becomes a plain Exception whose message joins the localized
                    // message, error code and call id, so downstream code only sees that text.
                    subscriber.onError(new Exception(gigyaError.getLocalizedMessage() + ", gigya error code:" + gigyaError.getErrorCode() + ", gigya callId: " + gigyaError.getCallId()));
                }
            }
        });
    }

    /**
     * Turns the raw JSON of the response into a GigyaUser, whose uid, uidSignature and
     * signatureTimestamp are what requestToken needs.
     */
    private static GigyaUser parseGigyaUser(final GigyaApiResponse gigyaApiResponse) {
        return GigyaUser.fromJson(gigyaApiResponse.asJson());
    }

    /**
     * Requests the core back-end system for a new or existing token for this user
     */
    private static Observable<LoginResult> requestToken(final GigyaUser gigyaUser) {
        // The token request is built solely from the uid, uidSignature and signatureTimestamp that
        // Gigya returned.
        RequestTokenParams params = new RequestTokenParams.Builder()
                .setUid(gigyaUser.uid)
                .setSignature(gigyaUser.uidSignature)
                .setTimestamp(gigyaUser.signatureTimestamp)
                .build();

        return TokenApiManager
                .getInstance()
                .requestToken(params)
                .map(new Func1<RequestTokenResult, LoginResult>() {
                    @Override
                    public LoginResult call(RequestTokenResult requestTokenResult) {
                        return toLoginResult(gigyaUser, requestTokenResult);
                    }
                });
    }

    private static LoginResult toLoginResult(final GigyaUser gigyaUser, final RequestTokenResult requestTokenResult) {
        return new LoginResult(gigyaUser, requestTokenResult.getResponse());
    }

    /**
     * These first steps run immediately when the flatMap calls this method. The user and token are
     * stored and the analytics user properties are set before the sub-profile list is requested,
     * so they stay set even if the later steps fail.
     */
    private Observable<LoginResult> completeLogin(final Context context, final LoginResult loginResult) {

        UserRepository.getInstance().setUser(loginResult.getGigyaUser());
        UserRepository.getInstance().setToken(loginResult.getToken());

        FirebaseAnalyticsHelper.setUserProperties(context, loginResult.getGigyaUser());

        final ListSubProfilesParams params = new ListSubProfilesParams.Builder()
                .setUid(loginResult.getGigyaUser().uid)
                .build();

        Observable<SubProfile> observable;
        if (context == null) {
            observable = Observable.error(new IllegalStateException("Context may not be null."));
        } else {
            // Sub-profiles are saved locally first, and the saved list then decides which profile
            // becomes active.
            observable = UserApiManager.getInstance()
                    .listSubProfiles(params)
                    .flatMap(new Func1<ListSubProfilesResult, Observable<List<SubProfile>>>() {
                        @Override
                        public Observable<List<SubProfile>> call(ListSubProfilesResult result) {
                            return storeSubProfiles(context, result);
                        }
                    })
                    .flatMap(new Func1<List<SubProfile>, Observable<SubProfile>>() {
                        @Override
                        public Observable<SubProfile> call(List<SubProfile> subprofiles) {
                            return selectOrCreateSubProfile(params, context, subprofiles);
                        }
                    });
        }
        // keepLoginResult drops the SubProfile. Login therefore emits the same LoginResult once
        // for each SubProfile that reaches this point, and nothing if none does.
        return observable
                .map(new Func1<SubProfile, LoginResult>() {
                    @Override
                    public LoginResult call(SubProfile subProfile) {
                        return keepLoginResult(loginResult, subProfile);
                    }
                });
    }

    private static LoginResult keepLoginResult(LoginResult loginResult, SubProfile subProfile) {
        return loginResult;
    }

    /**
     * Saves the listed sub-profiles in SubProfileStore and passes the original list on, whatever
     * boolean the save reports.
     */
    private static Observable<List<SubProfile>> storeSubProfiles(final Context context, final ListSubProfilesResult result) {
        return SubProfileStore.getInstance()
                .saveSubProfiles(context, result.getResponse())
                .map(new Func1<Boolean, List<SubProfile>>() {
                    @Override
                    public List<SubProfile> call(Boolean saved) {
                        return getSubProfileList(result, saved);
                    }
                });
    }

    private static List<SubProfile> getSubProfileList(ListSubProfilesResult result, Boolean saved) {
        return result.getResponse();
    }

    /**
     * Picks the first non-null profile whose isMaster() is true. For example, [child, master,
     * master2] selects master; a list with only child, an empty list or a null list falls through
     * to creating a new sub-profile for the same uid.
     */
    private Observable<SubProfile> selectOrCreateSubProfile(ListSubProfilesParams params, final Context context, List<SubProfile> subprofiles) {
        SubProfile masterProfile = null;
        if (!CollectionUtils.isEmpty(subprofiles)) {
            final Iterator<SubProfile> iterator = subprofiles.iterator();
            while (iterator.hasNext()) {
                SubProfile profile = iterator.next();
                if ((profile != null) && profile.isMaster()) {
                    masterProfile = profile;
                    break;
                }
            }

            // Activation runs synchronously, and keepMasterProfile turns the activation flag into
            // either the profile or null.
            if (masterProfile != null) {
                final SubProfile selectedProfile = masterProfile;
                return setActiveSubProfile(selectedProfile)
                        .map(new Func1<Boolean, SubProfile>() {
                            @Override
                            public SubProfile call(Boolean activated) {
                                return keepMasterProfile(selectedProfile, activated);
                            }
                        });
            }
        }

        // The new sub-profile uses the uid from the listing parameters and a fixed first name.
        AddSubProfileParams addParams = new AddSubProfileParams.Builder()
                .setUid(params.getUid())
                .setFirstName("test")
                .build();

        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        } else if (addParams == null) {
            return Observable.error(new IllegalStateException("AddSubProfileParams may not be null."));
        }

        // The result of the add call is saved locally and made active in storeNewSubProfile.
        return UserApiManager
                .getInstance()
                .addSubprofile(addParams)
                .flatMap(new Func1<AddSubProfileResult, Observable<SubProfile>>() {
                    @Override
                    public Observable<SubProfile> call(AddSubProfileResult addSubProfileResult) {
                        return storeNewSubProfile(context, addSubProfileResult);
                    }
                });

    }

    /**
     * Returns the profile when activation returned true and null otherwise, so a false activation
     * sends null downstream instead of an error.
     */
    private static SubProfile keepMasterProfile(SubProfile profile, Boolean activated) {
        if (activated) {
            return profile;
        }
        return null;
    }

    /**
     * An empty add response completes without emitting. Login then ends with no LoginResult and no
     * login event.
     */
    private Observable<SubProfile> storeNewSubProfile(final Context context, final AddSubProfileResult addSubProfileResult) {
        SubProfile result = addSubProfileResult.getResponse();
        if (result == null) {
            return Observable.empty();
        }

        SubProfileStore subProfileStore = SubProfileStore.getInstance();
        SubProfile newProfile = addSubProfileResult.getResponse();
        Observable<Boolean> dbObservable;
        if (context == null) {
            dbObservable = Observable.error(new IllegalStateException("Context may not be null."));
        } else if (newProfile == null) {
            dbObservable = Observable.error(new IllegalStateException("SubProfile may not be null."));
        } else {
            // The single new profile is saved as a one-element list.
            dbObservable = subProfileStore.saveSubProfiles(context, Collections.singletonList(newProfile));
        }

        // setActiveSubProfile runs while the zip is being built, so the profile is already active
        // in UserRepository before the database save is subscribed. zip then pairs the one save
        // flag with the one activation flag.
        return Observable.zip(dbObservable, setActiveSubProfile(addSubProfileResult.getResponse()), new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean saved, Boolean activated) {
                return bothTrue(saved, activated);
            }
        }).map(new Func1<Boolean, SubProfile>() {
            @Override
            public SubProfile call(Boolean savedAndActivated) {
                return getAddedSubProfile(addSubProfileResult, savedAndActivated);
            }
        });
    }

    /**
     * Unboxes both flags and is true only when the save and the activation both reported success.
     */
    private static Boolean bothTrue(Boolean saved, Boolean activated) {
        return saved && activated;
    }

    /**
     * Returns the added profile whatever the combined flag, so a false save or activation does not
     * stop login.
     */
    private static SubProfile getAddedSubProfile(AddSubProfileResult addSubProfileResult, Boolean savedAndActivated) {
        return addSubProfileResult.getResponse();
    }

    /**
     * Stores the profile in UserRepository synchronously and wraps the returned flag in a one-item
     * Observable so it can be combined with zip and map.
     */
    private static Observable<Boolean> setActiveSubProfile(SubProfile subProfile) {
        boolean savedSuccesfully = UserRepository.getInstance().setSubProfile(subProfile);
        return Observable.just(savedSuccesfully);
    }

    /**
     * Logs a login event with no extra parameters; the result itself is not inspected.
     */
    private static void trackLogin(Context context, LoginResult authResult) {
        FirebaseAnalyticsHelper.logEvent(context, "login", null);
    }

}

/*
 * Singleton Retrofit client for account sub-profile calls: it lists a user's sub-profiles and adds
 * new ones. init must run once before getInstance, and UserRepository must already be usable at
 * that point, because its instance is handed to a TokenInterceptor. Each call checks its params
 * first and then hands off to UserApiService.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account;

import android.content.Context;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.AddSubProfileParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.ListSubProfilesParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.AddSubProfileResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.ListSubProfilesResult;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class UserApiManager {

    private static UserApiManager instance;

    private final UserApiService userApiService;

    private UserApiManager(Context context, OkHttpClient.Builder builder,
                           ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory,
                           RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        UserRepository userRepository = UserRepository.getInstance();
        // It is added before the API key interceptor, and OkHttp runs application interceptors in
        // list order, so the token interceptor sees each request first.
        builder.interceptors().add(new TokenInterceptor(userRepository));
        builder.interceptors().add(apiKeyInterceptor);

        userApiService = new Retrofit.Builder().baseUrl("https://user.tvservice.example/user/v1/").client(builder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory).addConverterFactory(gsonConverterFactory)
                .build().create(UserApiService.class);
    }

    public static void init(Context context, OkHttpClient okHttpClient, ApiKeyInterceptor apiKeyInterceptor,
                            GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // Later calls keep the first instance and drop their arguments.
        if (instance == null) {
            instance = new UserApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory,
                    rxJavaCallAdapterFactory);
        }
    }

    public static UserApiManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You need to initialize UserApiManager first in your Application class");
        }

        return instance;
    }

    public final Observable<ListSubProfilesResult> listSubProfiles(ListSubProfilesParams listSubProfilesParams) {
        // Null or invalid params come back as Observable.error instead of being thrown.
        if (listSubProfilesParams == null) {
            return Observable.error(new IllegalArgumentException("ListSubProfileParams may not be null."));
        }

        try {
            listSubProfilesParams.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        // Only the uid from the params goes into the request path.
        return userApiService.subprofiles(listSubProfilesParams.getUid());
    }

    public final Observable<AddSubProfileResult> addSubprofile(AddSubProfileParams params) {
        if (params == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        // validate runs outside any try, so an exception it throws reaches the caller directly
        // instead of arriving through the Observable's onError.
        params.validate();

        // The uid fills the path, and the JSON body is serialised by the Gson converter configured
        // in the constructor.
        return userApiService.addSubprofile(params.getUid(), params.getJsonBody());
    }
}

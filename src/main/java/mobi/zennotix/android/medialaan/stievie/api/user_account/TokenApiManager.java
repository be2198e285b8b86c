/*
 * Singleton that uses Retrofit to request a session token from a user's uid, signature and
 * timestamp. init must be called once before getInstance, which throws otherwise. refreshToken
 * reads those values from the user held by UserRepository, calls requestToken, and writes the
 * returned response back into UserRepository as the current token. Null or invalid params passed
 * to requestToken reach the caller as an Observable error, not as a thrown exception.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account;

import android.content.Context;

import rx.Observable;
import rx.functions.Func1;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.RequestTokenParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.RequestTokenResult;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class TokenApiManager {

    private static TokenApiManager instance;

    private final TokenApiService tokenApiService;

    private TokenApiManager(Context context, OkHttpClient.Builder builder,
                            ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory,
                            RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // The interceptor is added to a builder derived from the shared client, so the shared
        // client's own interceptor list stays as it was.
        builder.addInterceptor(apiKeyInterceptor);

        // Retrofit generates TokenApiService from its annotations, using the given Gson converter
        // to parse replies and the RxJava adapter so that calls return Observables.
        tokenApiService = new Retrofit.Builder().baseUrl("https://user.tvservice.example/user/v1/").client(builder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory).addConverterFactory(gsonConverterFactory)
                .build().create(TokenApiService.class);
    }

    public static void init(Context context, OkHttpClient okHttpClient, ApiKeyInterceptor apiKeyInterceptor,
                            GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // Only the first call builds the instance; later calls are ignored along with their
        // arguments.
        if (instance == null) {
            instance = new TokenApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory,
                    rxJavaCallAdapterFactory);
        }
    }

    public static TokenApiManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You need to initialize TokenApiManager first in your Application class");
        }

        return instance;
    }

    public final Observable<RequestTokenResult> requestToken(RequestTokenParams requestTokenParams) {
        // Null params and validate failures are returned as Observable.error, so they arrive in
        // onError just as request failures do.
        if (requestTokenParams == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        try {
            requestTokenParams.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        return tokenApiService.requestToken(requestTokenParams.getUid(), requestTokenParams.getSignature(),
                requestTokenParams.getTimestamp());
    }

    /**
     * Depends on UserRepository already holding a user. The token is stored only when the returned
     * Observable is subscribed and a non-null result arrives.
     */
    public final Observable<RequestTokenResult> refreshToken() {
        final GigyaUser user = UserRepository.getInstance().getUser();
        RequestTokenParams requestTokenParams = new RequestTokenParams.Builder()
                .setUid(user.uid)
                .setSignature(user.uidSignature)
                .setTimestamp(user.signatureTimestamp)
                .build();

        return requestToken(requestTokenParams)
                .map(new Func1<RequestTokenResult, RequestTokenResult>() {
                    @Override
                    public RequestTokenResult call(RequestTokenResult requestTokenResult) {
                        if (requestTokenResult != null) {
                            UserRepository.getInstance().setToken(requestTokenResult.getResponse());
                        }

                        return requestTokenResult;
                    }
                });
    }
}

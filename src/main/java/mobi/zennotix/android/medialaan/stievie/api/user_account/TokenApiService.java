/*
 * Retrofit interface for the token endpoint: a GET that sends the fixed database query from its
 * path together with the uid, signature and timestamp query parameters.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.user_account.results.RequestTokenResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TokenApiService {

    @GET("gigya/request_token?database=stievie-sso")
    Observable<RequestTokenResult> requestToken(@Query("uid") String uid,
                                                @Query("signature") String signature,
                                                @Query("timestamp") String timestamp);
}

/*
 * Retrofit interface for an account's sub-profiles, with the uid substituted into the path. A GET
 * lists them, and a POST to the same path adds one from a JSON body that the configured converter
 * serialises.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.AddSubProfileParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.AddSubProfileResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.ListSubProfilesResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserApiService {

    @GET("accounts/{uid}/subprofiles")
    Observable<ListSubProfilesResult> subprofiles(@Path("uid") String uid);

    @POST("accounts/{uid}/subprofiles")
    Observable<AddSubProfileResult> addSubprofile(@Path("uid") String uid,
                                                  @Body AddSubProfileParams.JsonBody jsonBody);
}

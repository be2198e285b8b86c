/*
 * Retrofit declaration of the one GET call that loads this platform's versions as an Observable.
 */
package mobi.zennotix.android.medialaan.stievie.api.versions;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.versions.results.GetVersionsResult;

import retrofit2.http.GET;

public interface VersionsApiService {

    @GET("versions/stievie-android")
    Observable<GetVersionsResult> getVersions();
}

/*
 * Retrofit endpoint that issues a GET to the full URL passed in and decodes the body into a
 * GeoblockResult.
 */
package mobi.zennotix.android.medialaan.stievie.api.geoblock;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.geoblock.models.GeoblockResult;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GeoblockApiService {
    @GET
    Observable<GeoblockResult> getGeoblock(final @Url String url);
}

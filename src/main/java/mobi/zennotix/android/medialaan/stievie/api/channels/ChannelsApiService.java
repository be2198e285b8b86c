/*
 * Declares the GET "channels" request, resolved against the manager's base URL, as an Observable.
 */
package mobi.zennotix.android.medialaan.stievie.api.channels;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.channels.results.ChannelsResult;

import retrofit2.http.GET;

public interface ChannelsApiService
{

    @GET("channels")
    Observable<ChannelsResult> channels();

}

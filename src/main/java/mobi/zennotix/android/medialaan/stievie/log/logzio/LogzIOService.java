package mobi.zennotix.android.medialaan.stievie.log.logzio;

import okhttp3.RequestBody;
import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/*
Retrofit service that posts log entries to Logz.io.
*/
public interface LogzIOService {

    /**
     * Posts to the base URL root, passing the token as a query parameter.
     */
    @POST("/")
    Observable<Void> log(@Query("token") String token,
                     @Body RequestBody body);
}

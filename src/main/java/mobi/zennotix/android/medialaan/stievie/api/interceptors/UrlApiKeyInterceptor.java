/*
 * OkHttp interceptor that appends an apikey query parameter to every request URL. The value is
 * picked once at construction, as the tablet or phone key, from the tablet_layout boolean
 * resource.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.content.Context;
import android.net.Uri;

import be.stievie.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlApiKeyInterceptor implements Interceptor {

    private final String apiKey;

    public UrlApiKeyInterceptor(Context context){
        if (context.getResources().getBoolean(R.bool.tablet_layout)) {
            apiKey = "TABLET_API_KEY_PLACEHOLDER";
        } else {
            apiKey = "PHONE_API_KEY_PLACEHOLDER";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(appendApiKey(chain.request()));
    }

    private Request appendApiKey(Request request) {
        // Building through android.net.Uri encodes the key as a query value. It also leaves any
        // existing apikey parameter in place beside the new one.
        final Uri newUri = Uri.parse(request.url().toString()).buildUpon()
                .appendQueryParameter("apikey", apiKey)
                .build();

        return request.newBuilder()
                .url(newUri.toString())
                .build();
    }
}

/*
 * OkHttp interceptor that rebuilds each request's URL with an app_id query parameter appended,
 * keeping the rest of the request.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AppIdInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(appendAppId(chain.request()));
    }

    private Request appendAppId(Request request) {
        // appendQueryParameter adds rather than replaces, so a URL that already has app_id ends up
        // with two.
        final Uri newUri = Uri.parse(request.url().toString()).buildUpon()
                .appendQueryParameter("app_id", "APP_ID_PLACEHOLDER")
                .build();

        return request.newBuilder()
                .url(newUri.toString())
                .build();
    }
}

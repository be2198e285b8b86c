/*
 * OkHttp interceptor that adds an API key to the Authorization header of every outgoing request.
 * The key is chosen once at construction, as the tablet or phone key, from the tablet_layout
 * boolean resource.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.content.Context;
import android.text.TextUtils;

import be.stievie.R;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiKeyInterceptor implements Interceptor {

    private final String apiKey;

    public ApiKeyInterceptor(Context context) {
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
        final String existingAuthHeader = request.header("Authorization");
        String newAuthHeader = "";

        // An existing value is kept and the key is appended after a comma, so "x" becomes
        // "x,apikey=<key>". With no header, it is just "apikey=<key>".
        if (!TextUtils.isEmpty(existingAuthHeader)) {
            newAuthHeader += existingAuthHeader + ",";
        }
        newAuthHeader += "apikey=" + apiKey;

        // header() replaces any earlier Authorization value, so the request carries one combined
        // header.
        return request.newBuilder()
                .header("Authorization", newAuthHeader)
                .build();
    }
}

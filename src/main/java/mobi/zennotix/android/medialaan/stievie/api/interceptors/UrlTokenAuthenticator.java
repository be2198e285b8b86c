/*
 * Variant of TokenAuthenticator that puts a refreshed token into the retried request's URL as the
 * access_token query parameter instead of the Authorization header. Any earlier access_token
 * parameter is dropped first, so the retry carries only the new one. An empty or null token leaves
 * the request as it was.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

import okhttp3.Request;

public class UrlTokenAuthenticator extends TokenAuthenticator {

    @Override
    protected Request appendToken(Request request, String token) {
        if (!TextUtils.isEmpty(token)) {
            // Remove any instance of "access_token=" that might already exist, and then add the latest access token
            final Uri uriWithoutAccessToken = removeAccessToken(request.url().toString());
            final Uri uriWithAccessToken = uriWithoutAccessToken.buildUpon()
                    .appendQueryParameter("access_token", token)
                    .build();

            request = request.newBuilder()
                    .url(uriWithAccessToken.toString())
                    .build();
        }

        return request;
    }

    private Uri removeAccessToken(String url) {
        final Uri oldUri = Uri.parse(url);
        final Set<String> queryParamNames = oldUri.getQueryParameterNames();
        final Uri.Builder newUriBuilder = oldUri.buildUpon();

        // The query is cleared and rebuilt from the remaining names. getQueryParameter returns
        // only the first value, so a repeated parameter such as a=1&a=2 comes back as a=1.
        newUriBuilder.clearQuery();

        for (String name : queryParamNames) {
            if (!"access_token".equals(name)) {
                newUriBuilder.appendQueryParameter(name, oldUri.getQueryParameter(name));
            }
        }

        return newUriBuilder.build();
    }
}

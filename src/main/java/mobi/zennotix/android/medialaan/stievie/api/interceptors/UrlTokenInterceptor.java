/*
 * OkHttp interceptor that appends access_token=<token> as a query parameter to each request URL,
 * reading the token from the repository on every call. With no repository, or an empty or null
 * token, the request goes out as it was.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.TokenRepository;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlTokenInterceptor implements Interceptor {

    private static final String PARAM_ACCESS_TOKEN = "access_token";

    private final TokenRepository tokenRepository;

    public UrlTokenInterceptor(TokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(appendToken(chain.request()));
    }

    protected Request appendToken(Request request) {
        final String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            // No existing access_token parameter is removed here, so a URL that already carries
            // one gets a second. UrlTokenAuthenticator, by contrast, strips old values before
            // adding the new token.
            final Uri newUri = Uri.parse(request.url().toString()).buildUpon()
                    .appendQueryParameter(PARAM_ACCESS_TOKEN, token)
                    .build();

            request = request.newBuilder()
                    .url(newUri.toString())
                    .build();
        }

        return request;
    }

    protected String getToken() {
        if (tokenRepository != null) {
            return tokenRepository.getToken();
        }

        return "";
    }
}

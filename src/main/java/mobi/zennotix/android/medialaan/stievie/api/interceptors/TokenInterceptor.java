/*
 * OkHttp interceptor that adds the current token to the Authorization header as
 * access_token=<token>. The token is read from the repository on every request. The request passes
 * through unchanged when no repository was given or the token is empty or null.
 */
package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.TokenRepository;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private final TokenRepository tokenRepository;

    public TokenInterceptor(TokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(appendToken(chain.request()));
    }

    protected Request appendToken(Request request) {

        final String token = getToken();

        if (!TextUtils.isEmpty(token)) {
            final String existingAuthHeader = request.header("Authorization");
            String newAuthHeader = "";

            // Earlier header text stays in front, comma-separated, so "apikey=k" becomes
            // "apikey=k,access_token=t". Unlike TokenAuthenticator, this step does not strip an
            // older access_token entry first.
            if (!TextUtils.isEmpty(existingAuthHeader)) {
                newAuthHeader += existingAuthHeader + ",";
            }
            newAuthHeader += "access_token=" + token;

            request = request.newBuilder()
                    .header("Authorization", newAuthHeader)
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

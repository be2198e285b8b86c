package mobi.zennotix.android.medialaan.stievie.api.interceptors;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp calls this after an authentication challenge; it refreshes the token and returns the
 * original request with the new token for retry.
 */
public class TokenAuthenticator implements Authenticator {


    @Override
    public Request authenticate(Route route, Response response) {
        // Blocks the OkHttp thread until the refresh emits; an error from refreshToken, or
        // completion without a value, gives up the retry by returning null.
        try {
            return TokenApiManager.getInstance().refreshToken()
                    .map(requestTokenResult -> appendToken(response.request(), requestTokenResult.getResponse()))
                    .toBlocking()
                    .first();
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected Request appendToken(Request request, String token) {

        // With an empty token the request is returned unchanged.
        if (!TextUtils.isEmpty(token)) {
            // Remove any instance of "access_token=" that might already exist, and then add the latest access token
            final String existingAuthHeader = stripAccessToken(request.header("Authorization"));
            // stripAccessToken leaves a trailing comma, so "apikey=k,access_token=old" becomes
            // "apikey=k,access_token=new".
            String newAuthHeader = existingAuthHeader + "access_token=" + token;

            request = request.newBuilder()
                    .header("Authorization", newAuthHeader)
                    .build();
        }

        return request;
    }

    private String stripAccessToken(String existingHeader) {
        StringBuilder newHeader = new StringBuilder();

        if (!TextUtils.isEmpty(existingHeader)) {
            final String[] oldHeaders = existingHeader.split(",");

            for (String oldHeader : oldHeaders) {
                // Matches only at the start of a segment with no trimming, so " access_token=old"
                // would be kept.
                if (!oldHeader.startsWith("access_token=")) {
                    newHeader.append(oldHeader)
                            .append(",");
                }
            }
        }

        return newHeader.toString();
    }
}

// Stand-in for the Gigya sign-in SDK, which no registry here serves. A sign-in service is not
// rebuilt: this keeps the accounts in accounts.json beside it (free users), signs one in when the
// login page's web bridge reports a login (see GigyaWebBridge), keeps that session, answers
// "accounts.getAccountInfo" with the signed-in account, and forgets the session on logout.
package com.gigya.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.gigya.android.sdk.session.SessionInfo;
import com.gigya.android.sdk.ui.plugin.GigyaWebBridge;
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public class Gigya<T extends GigyaAccount> {

    private static final Gigya<GigyaAccount> instance = new Gigya<>();
    private final JsonArray accounts;
    private JsonObject session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Gigya() {
        accounts = JsonParser.parseReader(new InputStreamReader(
                Gigya.class.getResourceAsStream("accounts.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    public static void setApplication(Application app) {
    }

    public static Gigya<GigyaAccount> getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static <A extends GigyaAccount> Gigya<A> getInstance(Class<A> accountClass) {
        return (Gigya<A>) instance;
    }

    public void init(String apiKey, String apiDomain) {
    }

    public SessionInfo getSession() {
        return session == null ? null : new SessionInfo();
    }

    public void logout() {
        session = null;
    }

    public IGigyaWebBridge<T> createWebBridge() {
        return new GigyaWebBridge<>(this);
    }

    /**
     * Signs in the account with this login id and password; returns it as the API sends it
     * (UID, UIDSignature, signatureTimestamp, profile, data), or null when they don't match.
     */
    public JsonObject login(String loginId, String password) {
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("loginID").getAsString().equalsIgnoreCase(String.valueOf(loginId))
                    && account.get("password").getAsString().equals(password)) {
                JsonObject signedIn = account.deepCopy();
                signedIn.remove("password");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                signedIn.addProperty("signatureTimestamp", timestamp);
                signedIn.addProperty("UIDSignature", sign(timestamp + "_" + signedIn.get("UID").getAsString()));
                session = signedIn;
                return signedIn;
            }
        }
        return null;
    }

    public void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback) {
        final JsonObject account = session;
        handler.post(() -> {
            if (!"accounts.getAccountInfo".equals(api)) {
                callback.onError(new GigyaError(400096, "Not supported: " + api));
            } else if (account == null) {
                callback.onError(new GigyaError(403005, "Unauthorized user"));
            } else {
                callback.onSuccess(new GigyaApiResponse(account.toString()));
            }
        });
    }

    private static String sign(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

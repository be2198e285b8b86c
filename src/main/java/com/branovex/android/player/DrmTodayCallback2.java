/*
 * Fetches Widevine provisioning and license responses over HTTP for a DRM session and keeps
 * per-session state from license replies. Both request paths run the optional request interceptors
 * in order, each receiving the previous one's RequestData. They then send the request with the
 * configured timeouts through DrmUtils.executeLicenseRequest and consult the response providers. A
 * key reply is checked for header errors and its Date header is kept. Its JSON body yields the
 * supported key IDs and a Base64 license. A tracking token from its headers is sent with each
 * following key request until resetSession clears it.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.android.drm.DrmLicenseException;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayRequestHelper;
import com.branovex.android.drm.DrmTodayResponseHeaders;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.RequestData;
import com.branovex.android.network.RequestInterceptor;
import com.branovex.android.network.ResponseData;
import com.branovex.android.network.ResponseProvider;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DrmTodayCallback2 implements DrmLicenseSource {

    private static final String LOG_TAG = "DRMTodayCallback";
    /**
     * Shared by all instances. SimpleDateFormat is not thread-safe, hence the synchronized block
     * where it is used. Locale.US keeps day and month names in English, e.g. "Sun, 06 Nov 1994
     * 08:49:37 GMT", whatever the device locale.
     */
    public static final SimpleDateFormat HTTP_DATE_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    /**
     * Either interceptor list may be null, in which case that interception step is skipped.
     */
    private final List<RequestInterceptor> requestInterceptors;
    private final List<ResponseProvider> responseInterceptors;
    private final int connectTimeout;
    private final int readTimeout;

    private DrmTodayConfiguration configuration;
    /**
     * Taken from the headers of a key response and cleared by resetSession.
     */
    private String trackingToken;

    /**
     * List of all Key Ids (KID) supported by the current license
     */
    private List<UUID> supportedKeyIds;

    /**
     * Stays -1 until a key response carries a parsable Date header; after that it holds the server
     * time in epoch milliseconds.
     */
    private long originTimeMillis;


    DrmTodayCallback2(DrmTodayConfiguration configuration) {
        // No interceptors, and -1 for both timeouts, which are passed to DrmUtils unchanged.
        this(configuration, null, null, -1, -1);
    }

    /**
     * Creates a new Callback that executes the license acquisition on behalf of the MediaDrm API
     * using the credentials of the given DRMToday configuration.
     *
     * @param configuration DRMToday configuration
     */
    DrmTodayCallback2(DrmTodayConfiguration configuration, List<RequestInterceptor> requestInterceptors, List<ResponseProvider> responseInterceptors, int connectTimeout, int readTimeout) {
        this.configuration = configuration;
        this.requestInterceptors = requestInterceptors;
        this.responseInterceptors = responseInterceptors;
        this.originTimeMillis = -1;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws DrmLicenseException {
        // The request data is appended as text to the default URL in the signedRequest query
        // parameter.
        String _url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());

        try {
            Logger.info(LOG_TAG, "Executing DRMToday Provisioning request to : " + _url);

            byte[] body = null;
            Map<String, String> headers = null;

            if (this.requestInterceptors != null) {
                // Interceptors start from a request that has the URI but no headers or body. The
                // final interceptor's output replaces the URL, headers and body.
                RequestData requestData = new RequestData(3, Uri.parse(_url), (Map) null, (byte[]) null);
                Iterator iterator = this.requestInterceptors.iterator();

                while (iterator.hasNext()) {
                    RequestInterceptor requestInterceptor = (RequestInterceptor) iterator.next();
                    requestData = requestInterceptor.onRequest(requestData);
                }

                body = requestData.body;
                headers = requestData.headers;
                _url = requestData.uri.toString();
            }

            HashMap responseHeaders = new HashMap();
            // Without interceptors, the body and headers stay null.
            byte[] response = DrmUtils.executeLicenseRequest(_url, body, headers, responseHeaders, this.connectTimeout, this.readTimeout);
            if (this.responseInterceptors != null) {
                ResponseData responseData = new ResponseData(3, Uri.parse(_url), responseHeaders, response);
                Iterator responseIterator = this.responseInterceptors.iterator();

                while (responseIterator.hasNext()) {
                    ResponseProvider responseProvider = (ResponseProvider) responseIterator.next();
                    responseData = responseProvider.getResponse();
                }

                // Only the body of the response from the last provider is used.
                response = responseData.body;
            }

            return response;
        } catch (IOException e) {
            throw new DrmLicenseException("Provisioning failed", 5, e);
        }
    }

    @Override
    @SneakyThrows
    public byte[] executeKeyRequest(UUID uuid, final ExoMediaDrm.KeyRequest request) throws DrmLicenseException {
        String url = request.getLicenseServerUrl();
        Uri finalUri;
        Map<String, String> headers = null;
        // With no server URL in the request, the DRMToday URI is built from the configuration and
        // its auth headers are added. The Widevine proxy path is appended only when the
        // configuration does not already hold the full license URL.
        if (TextUtils.isEmpty(url)) {
            final Uri.Builder builder = DrmTodayRequestHelper.createBaseUriBuilder(configuration);
            if (!configuration.useFullLicenseUrl) {
                builder.appendEncodedPath("license-proxy-widevine/cenc/");
            }
            finalUri = builder.build();

            // Set the headers
            headers = new HashMap<>();
            DrmTodayRequestHelper.addHeaders(configuration, headers);
        } else {
            // Someone else does the auth
            finalUri = Uri.parse(url);
        }


        Logger.info(LOG_TAG, "Executing DRMToday request to : " + finalUri);

        // Filled with the response headers, which are read below for errors, the Date and the
        // tracking token.
        final Map<String, List<String>> headersOut = new HashMap<>();
        // If we have a tracking token, add it to the header

        if (trackingToken != null) {
            Logger.debug(LOG_TAG, "Attaching CSL Tracking token");
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("x-dt-csl-tracking-token", trackingToken);
        }

        byte[] body = request.getData();

        if (this.requestInterceptors != null) {
            // Interceptors see the tracking-token header, since it is added to headers before this
            // point.
            RequestData requestData = new RequestData(4, finalUri, headers, body);

            for (RequestInterceptor requestInterceptor : this.requestInterceptors) {
                requestData = requestInterceptor.onRequest(requestData);
            }

            body = requestData.body;
            headers = requestData.headers;
            finalUri = requestData.uri;
        }

        byte[] response;
        try {
            response = DrmUtils.executeLicenseRequest(finalUri.toString(), body, headers, headersOut, this.connectTimeout, this.readTimeout);

            if (this.responseInterceptors != null) {
                ResponseData responseData = new ResponseData(4, finalUri, headersOut, response);

                for (ResponseProvider responseProvider : this.responseInterceptors) {
                    responseData = responseProvider.getResponse();
                }

                response = responseData.body;
            }
        } catch (FileNotFoundException e) {
            // Reported as a missing license key, without the original exception as its cause.
            throw new DrmLicenseException("License Key not found", 3);
        } catch (IOException e) {
            Throwable tmpThrowable = e.getCause();
            // A DrmLicenseException carried as the cause is rethrown unchanged, so its code reaches the
            // caller.
            if (tmpThrowable != null && tmpThrowable instanceof DrmLicenseException) {
                throw (DrmLicenseException) tmpThrowable;
            } else {
                throw new DrmLicenseException("Error during license acquisition", 4, e);
            }
        }

        // Errors reported by the server through the response headers
        DrmLicenseException headerError = DrmLicenseException.fromError(DrmTodayResponseHeaders.parseError(headersOut));
        // Checked before the body is parsed, so a server error is reported even when the body is
        // not license JSON.
        if (headerError != null) {
            throw headerError;
        }

        // The map lookup is by the exact key "Date". If parsing fails, the error is only logged
        // and the previous value is kept.
        List<String> dateHeader = headersOut.get("Date");
        if (dateHeader != null && dateHeader.size() > 0) {
            String date = dateHeader.get(0);
            try {
                synchronized (HTTP_DATE_FORMAT) {
                    originTimeMillis = HTTP_DATE_FORMAT.parse(date).getTime();
                }
            } catch (ParseException e) {
                Logger.warn(LOG_TAG, "Could not parse origin Date: " + e);
            }
        }

        String license;
        try {
            // Supported tracks are parsed before "license" is read, so the key ID list is updated
            // even when the license field is missing. Malformed JSON or a missing "license"
            // becomes a DrmLicenseException.
            JSONObject json = new JSONObject(new String(response));
            parseSupportedTracks(json);
            license = json.getString("license");
        } catch (JSONException e) {
            Logger.debug(LOG_TAG, "Error while parsing DRMToday response: " + new String(response), e);
            throw new DrmLicenseException("Error while parsing response", 0, e);
        }

        // When the header is absent, the previous token is kept; when there are several, the first
        // one is used.
        List<String> trackingTokens = headersOut.get("x-dt-csl-tracking-token");
        if (trackingTokens != null) {
            if (trackingTokens.size() > 1) {
                Logger.warn(LOG_TAG, "Found more than one tracking token in response header");
            }
            if (trackingTokens.size() > 0) {
                trackingToken = trackingTokens.get(0);
                Logger.debug(LOG_TAG, "Extracted CSL Tracking token " + trackingToken);
            }
        }
        // Flag 0 is Base64.DEFAULT.
        return Base64.decode(license, 0);
    }

    @Override
    public void resetSession() {
        // Simply reset the tracking token since we have a new session:
        trackingToken = null;

        // Also clear all known supported track ids
        if (supportedKeyIds != null) {
            // Cleared rather than set to null, so once a list exists, getSupportedUuids returns an
            // empty list after a reset instead of null.
            supportedKeyIds.clear();
        }
    }

    /**
     * Each key_id is turned from Base64 into a UUID by DrmUtils. Any failure, such as a missing
     * array, a missing field or a bad key, empties the list, including IDs already added, and
     * never fails the key request. If "supported_tracks" is missing, the previous response's list
     * is the one emptied.
     */
    private void parseSupportedTracks(JSONObject json) {
        try {
            JSONArray supportedTracks = json.getJSONArray("supported_tracks");
            supportedKeyIds = new ArrayList<>();

            for (int i = 0; i < supportedTracks.length(); i++) {
                final JSONObject track = supportedTracks.getJSONObject(i);

                final UUID uuid = DrmUtils.uuidFromBase64(track.getString("key_id"));
                Logger.info(LOG_TAG, "Found license support for KID: " + uuid + " [" + track.getString("type") + "]");

                supportedKeyIds.add(uuid);
            }
        }
        catch (Exception e) {
            if (supportedKeyIds != null) {
                supportedKeyIds.clear();
            }
            Logger.warn(LOG_TAG, "Unable to extract supported track KID(s) from response. Skipping.");
        }
    }

    @Override
    public List<UUID> getSupportedUuids() {
        if (supportedKeyIds == null) {
            return null;
        }
        // Returns a copy, so callers cannot change the internal list. Null means no response has
        // yet contained a supported_tracks array.
        return new ArrayList<>(supportedKeyIds);
    }

    @Override
    public long getDurationLimit() {
        // The origin server time from the last Date header, or -1.
        return originTimeMillis;
    }
}

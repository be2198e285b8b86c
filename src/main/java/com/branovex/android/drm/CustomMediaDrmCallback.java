/*
 * Performs the HTTP exchanges that ExoPlayer's DRM layer asks for: device provisioning requests
 * and license (key) requests. A DrmConfiguration supplies the scheme, a fallback license URL and
 * extra headers. Each request is assembled, passed in order through the optional request
 * interceptors, which may replace its URI, headers and body, and then sent through
 * DrmUtils.executeLicenseRequest with the configured timeouts. If response providers are present,
 * the last one's body becomes the result. For Widevine, provisioning moves the request data into
 * the URL, and a key response in JSON form is unwrapped to its decoded license bytes.
 */
package com.branovex.android.drm;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.branovex.logging.Logger;
import com.branovex.android.network.RequestData;
import com.branovex.android.network.RequestInterceptor;
import com.branovex.android.network.ResponseData;
import com.branovex.android.network.ResponseProvider;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomMediaDrmCallback implements MediaDrmCallback {

    private final DrmConfiguration configuration;
    /**
     * Either list may be null, which skips that stage entirely; when present, the elements are
     * used in list order.
     */
    private final List<RequestInterceptor> requestInterceptors;
    private final List<ResponseProvider> responseInterceptors;
    /**
     * Both timeouts are passed unchanged to DrmUtils.executeLicenseRequest; the one-argument
     * constructor uses -1 for each.
     */
    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    public CustomMediaDrmCallback(DrmConfiguration configuration) {
        this(configuration, null, null, -1, -1);
    }

    public CustomMediaDrmCallback(DrmConfiguration configuration,
                           List<RequestInterceptor> requestInterceptors,
                           List<ResponseProvider> responseInterceptors,
                           int connectTimeoutMs, int readTimeoutMs) {
        this.configuration = configuration;
        this.requestInterceptors = requestInterceptors;
        this.responseInterceptors = responseInterceptors;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public final byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        String url = request.getDefaultUrl();
        if (configuration.scheme == DrmScheme.Widevine) {
            // Widevine provisioning sends the request data as the signedRequest query parameter,
            // decoded with the platform default charset; joining with '&' assumes the default URL
            // already has a query part.
            url = url + "&signedRequest=" + new String(request.getData());
        }
        // With Widevine the data already travels in the URL, so no body is sent; other schemes
        // post the raw request data.
        byte[] body = configuration.scheme == DrmScheme.Widevine ? null : request.getData();
        Map<String, String> headers = null;
        if (requestInterceptors != null) {
            // Type 3 is used here for provisioning and 4 in executeKeyRequest. Each interceptor
            // receives the previous one's result, so later interceptors see earlier changes.
            RequestData requestData = new RequestData(3, Uri.parse(url), headers, body);
            for (RequestInterceptor requestInterceptor : requestInterceptors) {
                requestData = requestInterceptor.onRequest(requestData);
            }
            url = requestData.uri.toString();
            body = requestData.body;
            headers = requestData.headers;
        }
        HashMap<String, List<String>> responseBodyHeaders = new HashMap<>();
        byte[] responseData = DrmUtils.executeLicenseRequest(url, body, headers, responseBodyHeaders,
                connectTimeoutMs, readTimeoutMs);
        if (responseInterceptors != null) {
            ResponseData responseData1 = new ResponseData(3, Uri.parse(url), responseBodyHeaders, responseData);
            for (ResponseProvider responseProvider : responseInterceptors) {
                // The final provider's result replaces the downloaded body; with an empty list,
                // the wrapped original response is kept.
                responseData1 = responseProvider.getResponse();
            }
            responseData = responseData1.body;
        }
        return responseData;
    }

    @Override
    public final byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        String url = request.getLicenseServerUrl();
        // A key request with a null or empty server URL falls back to the configured license URL.
        if (TextUtils.isEmpty(url)) {
            url = configuration.licenseUrl;
        }
        Logger.info("DrmCallback", "Executing DRM request to : " + url);
        Map<String, String> headers = new HashMap<>();
        // Scheme-specific content headers are set first, so entries from
        // configuration.requestHeaders with the same key override them.
        if (configuration.scheme == DrmScheme.Playready) {
            headers.put("Content-Type", "text/xml");
            headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        } else if (configuration.scheme == DrmScheme.Widevine) {
            headers.put("Content-Type", "application/octet-stream");
        }
        if (configuration.requestHeaders != null) {
            for (String key : configuration.requestHeaders.keySet()) {
                Object v = configuration.requestHeaders.get(key);
                // Null header values are skipped; any other value is stored through toString.
                if (v != null) {
                    headers.put(key, v.toString());
                }
            }
        }
        Uri uri = Uri.parse(url);
        byte[] body = request.getData();
        if (requestInterceptors != null) {
            RequestData requestData = new RequestData(4, uri, headers, body);
            for (RequestInterceptor requestInterceptor : requestInterceptors) {
                requestData = requestInterceptor.onRequest(requestData);
            }
            uri = requestData.uri;
            body = requestData.body;
            headers = requestData.headers;
        }
        HashMap<String, List<String>> responseBodyHeaders = new HashMap<>();
        // The request goes to the interceptor-adjusted URI, while the log line above and the
        // ResponseData below still use the original url.
        byte[] responseData = DrmUtils.executeLicenseRequest(uri.toString(), body, headers, responseBodyHeaders, connectTimeoutMs, readTimeoutMs);
        // Kept as a separate reference so the Widevine step below can tell, by identity, whether a
        // response provider replaced the downloaded body; only the untouched array is unwrapped.
        byte[] responseData1 = responseData;
        if (responseInterceptors != null) {
            ResponseData responseData2 = new ResponseData(3, Uri.parse(url), responseBodyHeaders, responseData1);
            for (ResponseProvider responseProvider : responseInterceptors) {
                responseData2 = responseProvider.getResponse();
            }
            responseData1 = responseData2.body;
        }
        // Special handling for Widevine
        if (configuration.scheme == DrmScheme.Widevine && responseData1 != null && responseData1 == responseData) {
            // A JSON response carries the license base64 encoded under "license"
            final String responseAsString = new String(responseData1);
            try {
                JSONObject object = new JSONObject(responseAsString);
                // Flag 0 is Base64.DEFAULT; for example {"license":"AAEC"} yields the bytes 0, 1,
                // 2. A missing license entry throws JSONException, which is handled below.
                return Base64.decode(object.getString("license"), 0);
            } catch (JSONException e) {
                Logger.error("DrmCallback", "DRM response is not in JSON format!");
                // Bodies that are not JSON, or that lack a license entry, are returned unchanged.
                return responseData1;
            }
        }
        return responseData1;
    }
}

/*
 * Performs ExoPlayer's DRM network requests. Provisioning goes to the URL supplied by the
 * provision request, while key requests go to a fixed license-proxy path under the DRMtoday base
 * URI, with headers added by DrmTodayRequestHelper. In both methods the request passes through
 * each interceptor in list order, each receiving the previous one's output, and is then sent
 * through DrmUtils with the stored timeouts. When response providers are set, the body is replaced
 * by the last provider's response. Key responses are also checked for an error in their headers,
 * and I/O failures become a DrmLicenseException with a distinct code per case.
 */
package com.branovex.android.player;

import android.net.Uri;

import com.branovex.logging.Logger;
import com.branovex.android.drm.DrmLicenseException;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayResponseHeaders;
import com.branovex.android.drm.DrmTodayRequestHelper;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.RequestData;
import com.branovex.android.network.RequestInterceptor;
import com.branovex.android.network.ResponseData;
import com.branovex.android.network.ResponseProvider;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class DrmTodayCallback implements MediaDrmCallback {

    /**
     * Applied in list order to every outgoing request; when null, requests go out as built.
     */
    private final List<RequestInterceptor> interceptors;

    /**
     * When null, the body returned by the network request is passed back unchanged.
     */
    private final List<ResponseProvider> responseInterceptors;

    private DrmTodayConfiguration configuration;

    /**
     * Passed to DrmUtils.executeLicenseRequest on every request; the one-argument constructor sets
     * both to -1.
     */
    private final int connectTimeout;
    private final int readTimeout;

    public DrmTodayCallback(final DrmTodayConfiguration configuration) {
        this(configuration, null, null, -1, -1);
    }

    public DrmTodayCallback(final DrmTodayConfiguration configuration, final List<RequestInterceptor> interceptors, final List<ResponseProvider> responseInterceptors, int connectTimeout, int readTimeout) {
        this.configuration = configuration;
        this.interceptors = interceptors;
        this.responseInterceptors = responseInterceptors;

        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public final byte[] executeProvisionRequest(final UUID uuid, final ExoMediaDrm.ProvisionRequest provisionRequest) throws
            DrmLicenseException {
        try {
            byte[] response = null;

            // Starts from the CDM's own payload and default URL; interceptors may replace the
            // body, headers and URI.
            byte[] body = provisionRequest.getData();
            String uri = provisionRequest.getDefaultUrl();

            // Stays null without interceptors, so no headers are supplied for provisioning.
            Map<String, String> headers = null;

            if (this.interceptors != null) {
                // Headers start as null here, unlike key requests, which start with the DRMtoday
                // headers.
                RequestData request = new RequestData(3, Uri.parse(uri), null, body);

                // Each interceptor receives the previous one's result, so the order of the list
                // decides the final request.
                for (final RequestInterceptor interceptor : this.interceptors) {
                    request = interceptor.onRequest(request);
                }

                body = request.body;
                headers = request.headers;
                uri = request.uri.toString();
            }
            // Collects the response headers of the request so they can be handed on with the
            // response.
            Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
            response = DrmUtils.executeLicenseRequest(uri, body, headers, responseHeaders, connectTimeout, readTimeout);

            if (this.responseInterceptors != null) {
                ResponseData responseData = new ResponseData(3, Uri.parse(uri), responseHeaders, response);

                for (final ResponseProvider provider : this.responseInterceptors) {
                    responseData = provider.getResponse();
                }
                // The returned body is whatever the last provider in the list supplies.
                response = responseData.body;
            }
            return response;
        } catch (IOException e) {
            // Any I/O failure during provisioning, a missing resource included, becomes code 5
            // with the cause attached.
            throw new DrmLicenseException("Provisioning failed", 5, e);
        }
    }

    @Override
    public final byte[] executeKeyRequest(final UUID uuid, final ExoMediaDrm.KeyRequest keyRequest) throws Exception {
        // The license URI is the configuration's base URI plus a fixed proxy path.
        Uri.Builder builder = DrmTodayRequestHelper.createBaseUriBuilder(this.configuration);

        builder.appendEncodedPath("license-proxy-headerauth/drmtoday/RightsManager.asmx");

        Uri licenseUri = builder.build();

        Map<String, String> headers = new HashMap<String, String>();

        // Headers built from the configuration are the starting point that interceptors may add to
        // or replace.
        DrmTodayRequestHelper.addHeaders(this.configuration, headers);

        byte[] body = keyRequest.getData();


        if (this.interceptors != null) {
            RequestData request = new RequestData(4, licenseUri, headers, body);

            for (final RequestInterceptor interceptor : this.interceptors) {
                request = interceptor.onRequest(request);
            }

            body = request.body;
            headers = request.headers;
            licenseUri = request.uri;
        }

        // Logged after interception, so the message shows the URI that is actually requested.
        Logger.info("PR-DRMTodayCallback", "Executing DRMToday request to : " + licenseUri);


        try {
            byte[] result = null;

            Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
            // Response headers are gathered here because the error check below reads them.
            result = DrmUtils.executeLicenseRequest(licenseUri.toString(), body, headers, responseHeaders, connectTimeout, readTimeout);


            if (this.responseInterceptors != null) {
                ResponseData response = new ResponseData(4, licenseUri, responseHeaders, result);

                for (final ResponseProvider provider : this.responseInterceptors) {
                    response = provider.getResponse();
                }
                result = response.body;
            }

            // if the response headers carry an error, throw it
            final DrmLicenseException errorCode = DrmLicenseException.fromError(DrmTodayResponseHeaders.parseError(responseHeaders));
            if (errorCode != null) {
                throw errorCode;
            }
            return result;
        } catch (FileNotFoundException e2) {
            // Must be caught before IOException, its superclass; a missing resource is reported as
            // a missing license with code 3 and no cause.
            throw new DrmLicenseException("License Key not found", 3);
        } catch (IOException e3) {
            // Other I/O failures use code 4 and keep the cause.
            throw new DrmLicenseException("Error during license acquisition", 4, e3);
        }
    }
}

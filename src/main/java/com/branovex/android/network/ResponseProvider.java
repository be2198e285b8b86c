package com.branovex.android.network;

/**
 * Provides the current {@link ResponseData}.
 */
public interface ResponseProvider {
    ResponseData getResponse();
}

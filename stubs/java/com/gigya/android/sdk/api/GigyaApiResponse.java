// Stand-in for the Gigya SDK's API response (see Gigya): the JSON the API answered.
package com.gigya.android.sdk.api;

public class GigyaApiResponse {

    private final String json;

    public GigyaApiResponse(String json) {
        this.json = json;
    }

    public String asJson() {
        return json;
    }
}

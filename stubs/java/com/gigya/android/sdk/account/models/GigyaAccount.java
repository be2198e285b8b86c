// Stand-in for the Gigya SDK's account model (see Gigya): the signed-in account as the API sent it.
package com.gigya.android.sdk.account.models;

public class GigyaAccount {

    private final String json;

    public GigyaAccount(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}

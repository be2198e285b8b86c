// Stand-in for the Gigya SDK's session (see Gigya): present while a user is signed in.
package com.gigya.android.sdk.session;

public class SessionInfo {
}

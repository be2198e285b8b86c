// Stand-in for Google's Cast framework (play-services-cast-framework).
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}

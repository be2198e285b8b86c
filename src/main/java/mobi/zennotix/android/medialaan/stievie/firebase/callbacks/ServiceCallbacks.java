/*
 * Callbacks a service uses to report start, stop or error.
 */
package mobi.zennotix.android.medialaan.stievie.firebase.callbacks;

public interface ServiceCallbacks {
    void onServiceStarted();
    void onServiceStopped();
    void onServiceError();
}

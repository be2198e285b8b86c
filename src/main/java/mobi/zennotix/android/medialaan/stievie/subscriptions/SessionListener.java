/*
 * Two no-argument callbacks that signal the start and the end of a session.
 */
package mobi.zennotix.android.medialaan.stievie.subscriptions;

public interface SessionListener {
    void onSessionStart();

    void onSessionEnd();
}

/*
 * Lets a screen consume a back press; WebFragment returns true after stepping back in its page
 * history.
 */
package mobi.zennotix.android.medialaan.stievie.subscriptions;

public interface BackHandler {
    boolean handleBackPressed();
}

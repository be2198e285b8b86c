/*
 * A single no-argument refresh hook without a result, defined by each implementer.
 */
package mobi.zennotix.android.medialaan.stievie.subscriptions;

public interface Refreshable {
    void refresh();
}

/*
 * Lets holders of RxJava subscriptions register them with an owner and remove them later.
 */
package mobi.zennotix.android.medialaan.stievie.subscriptions;

import rx.Subscription;

public interface SubscriptionManager {

    void registerSubscription(Subscription subscription);

    void unregisterSubscription(Subscription subscription);
}

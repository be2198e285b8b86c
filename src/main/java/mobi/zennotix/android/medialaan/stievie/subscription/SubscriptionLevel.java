/*
 * Integer constants for the subscription levels NONE, FREE and PREMIUM, numbered 1 to 3.
 */
package mobi.zennotix.android.medialaan.stievie.subscription;

public final class SubscriptionLevel {

    public static final int NONE = 1;
    public static final int FREE = 2;
    public static final int PREMIUM = 3;

    protected SubscriptionLevel() {
    }
}

/*
 * Ad break timing from an ad SDK: a double duration and a start position in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.ads;

public interface AdTiming {

    double getDuration();

    long getPosition();
}

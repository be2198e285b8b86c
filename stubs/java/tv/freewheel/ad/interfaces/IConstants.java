// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

/** Names of the events and of the keys of their data. */
public interface IConstants {
    String INFO_KEY_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_ERROR();
}

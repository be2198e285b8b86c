package mobi.zennotix.android.medialaan.stievie.tracking.gemius;

import android.content.Context;

import com.gemius.sdk.audience.AudienceEvent;

/**
 * Sends a Gemius page view for a screen, named as the screen passes it.
 */
public final class GemiusPageView {

    private GemiusPageView() {
    }

    public static void sendPageView(Context context, String pageName) {
        AudienceEvent event = new AudienceEvent(context);
        event.setEventType(AudienceEvent.EventType.FULL_PAGEVIEW);
        event.addExtraParameter("page", pageName);
        event.sendEvent();
    }
}

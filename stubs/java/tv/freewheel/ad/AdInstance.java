// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls. A plain ad service: it answers a request with the slots the
// request asks for, one ad each, and plays them on the main loopers clock.
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ICreativeRendition;

/** One ad of a slot: its id, its length and its click-through URL. */
final class AdInstance implements IAdInstance {
    private final int adId;
    private final double duration;
    private final String clickUrl;
    private final Map<String, Object> parameters = new HashMap<>();

    AdInstance(int adId, double duration, String clickUrl) {
        this.adId = adId;
        this.duration = duration;
        this.clickUrl = clickUrl;
    }

    @Override
    public int getAdId() {
        return adId;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public ArrayList<String> getEventCallbackURLs(String eventName, String eventType) {
        ArrayList<String> urls = new ArrayList<>();
        if ("defaultClick".equals(eventName) && "CLICK".equals(eventType)) urls.add(clickUrl);
        return urls;
    }

    @Override
    public ICreativeRendition getActiveCreativeRendition() {
        return new ICreativeRendition() {
            @Override
            public String getBaseUnit() {
                return "video";
            }
        };
    }
}

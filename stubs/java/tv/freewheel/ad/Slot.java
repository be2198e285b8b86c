// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls. A plain ad service: it answers a request with the slots the
// request asks for, one ad each, and plays them on the main loopers clock.
package tv.freewheel.ad;

import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ISlot;

/** A temporal slot: plays its ads one after the other, timed on the uptime clock. */
final class Slot implements ISlot {
    /**
     * Nothing is drawn into the base view, unlike the SDK, which renders the ad's creative. Each
     * ad is only a timer on the uptime clock. Only the start, impression, pause, resume, complete
     * and end events are dispatched; the quartile and midpoint events that the SDK sends during
     * playback never fire here.
     */
    final AdContext context;
    final String customId;
    final int timePositionClass;
    final double timePosition;
    final ArrayList<IAdInstance> adInstances = new ArrayList<>();
    final Map<String, Object> parameters = new HashMap<>();
    private int adIndex = -1;
    private double playedSeconds;
    private long startedAt = -1;
    private final Runnable endOfAd = new Runnable() {
        @Override
        public void run() {
            endCurrentAd();
        }
    };

    Slot(AdContext context, String customId, int timePositionClass, double timePosition) {
        this.context = context;
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.timePosition = timePosition;
    }

    @Override
    public ArrayList<IAdInstance> getAdInstances() {
        return adInstances;
    }

    @Override
    public ViewGroup getBase() {
        return context.videoDisplayBase;
    }

    @Override
    public int getTimePositionClass() {
        return timePositionClass;
    }

    @Override
    public double getTimePosition() {
        return timePosition;
    }

    @Override
    public double getTotalDuration() {
        double total = 0;
        for (IAdInstance ad : adInstances) total += ad.getDuration();
        return total;
    }

    @Override
    public double getPlayheadTime() {
        double before = 0;
        for (int i = 0; i < adIndex && i < adInstances.size(); i++) before += adInstances.get(i).getDuration();
        return before + currentAdPlayed();
    }

    private double currentAdPlayed() {
        return playedSeconds + (startedAt >= 0 ? (SystemClock.uptimeMillis() - startedAt) / 1000.0 : 0);
    }

    @Override
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    @Override
    public void play() {
        context.dispatch("slotStarted", data(null));
        adIndex = 0;
        startAd();
    }

    private void startAd() {
        if (adIndex >= adInstances.size()) {
            adIndex = -1;
            context.dispatch("slotEnded", data(null));
            return;
        }
        playedSeconds = 0;
        context.dispatch("defaultImpression", data(adInstances.get(adIndex)));
        run();
    }

    private void run() {
        startedAt = SystemClock.uptimeMillis();
        long remainingMs = (long) ((adInstances.get(adIndex).getDuration() - playedSeconds) * 1000);
        context.handler.postDelayed(endOfAd, Math.max(0, remainingMs));
    }

    private void endCurrentAd() {
        startedAt = -1;
        context.dispatch("complete", data(adInstances.get(adIndex)));
        adIndex++;
        startAd();
    }

    @Override
    public void pause() {
        if (adIndex < 0 || startedAt < 0) return;
        playedSeconds = currentAdPlayed();
        startedAt = -1;
        context.handler.removeCallbacks(endOfAd);
        context.dispatch("_pause", data(adInstances.get(adIndex)));
    }

    @Override
    public void resume() {
        if (adIndex < 0 || startedAt >= 0) return;
        context.dispatch("_resume", data(adInstances.get(adIndex)));
        run();
    }

    void stop() {
        context.handler.removeCallbacks(endOfAd);
        startedAt = -1;
        adIndex = -1;
    }

    private HashMap<String, Object> data(IAdInstance ad) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("customId", customId);
        if (ad != null) {
            data.put("adId", ad.getAdId());
            data.put("adInstance", ad);
        }
        return data;
    }
}

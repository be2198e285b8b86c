// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

/** A slot the request asks for: its custom id, its type (PREROLL, MIDROLL, POSTROLL), its position in seconds. */
public class TemporalSlotConfiguration {
    public final String customId;
    public final String type;
    public final double timePosition;
    public int cuePointSequence;

    public TemporalSlotConfiguration(String customId, String type, double timePosition) {
        this.customId = customId;
        this.type = type;
        this.timePosition = timePosition;
    }

    public void setCuePointSequence(int cuePointSequence) {
        this.cuePointSequence = cuePointSequence;
    }
}

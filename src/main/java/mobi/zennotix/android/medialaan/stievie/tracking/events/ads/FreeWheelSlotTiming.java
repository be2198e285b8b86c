/*
 * Adapts a FreeWheel ISlot to AdTiming, copying its values once at construction so later slot
 * changes are not seen.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.ads;

import tv.freewheel.ad.interfaces.ISlot;

public final class FreeWheelSlotTiming implements AdTiming {

    private final double duration;
    private final long position;

    public FreeWheelSlotTiming(ISlot slot) {
        duration = slot.getTotalDuration();
        // Scales by 1000 and truncates, e.g. 12.3456 becomes 12345.
        position = (long) (slot.getTimePosition() * 1000);
    }

    @Override
    public final double getDuration() {
        return duration;
    }

    @Override
    public final long getPosition() {
        return position;
    }
}

// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

/** The context of one ad request: its slots, its constants and its event listeners. */
public interface IAdContext {
    IConstants getConstants();

    ISlot getSlotByCustomId(String customId);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);
}

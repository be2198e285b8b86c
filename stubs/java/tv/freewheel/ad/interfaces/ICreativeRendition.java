// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.interfaces;

/** The rendition of an ad's creative that plays. */
public interface ICreativeRendition {
    String getBaseUnit();
}

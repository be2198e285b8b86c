/*
 * Declares a string FreeWheel id and an integer list of cue points.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

import java.util.List;

public interface FreeWheelVideoObject
{
    String getFreeWheelId();
    List<Integer> getCuePoints();
}

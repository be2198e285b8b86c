/*
 * Declares a list of images typed by the ImageObject bound I.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

import java.util.List;

public interface ImageListObject<I extends ImageObject>
{
    List<I> getImages();
}

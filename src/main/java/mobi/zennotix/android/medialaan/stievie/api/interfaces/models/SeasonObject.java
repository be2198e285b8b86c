/*
 * Declares a season with a string id and number that is also Comparable, ITPParcelable and carries
 * a typed image list.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

import mobi.zennotix.android.common.utils.ITPParcelable;

public interface SeasonObject<I extends ImageObject> extends Comparable, ITPParcelable, ImageListObject<I>
{
    String getId();
    String getNumber();
}

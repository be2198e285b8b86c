/*
 * Declares an image with purpose and type strings, a nested ImageStylesObject holding one string
 * per named size or style, and merge, which takes another image.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

public interface ImageObject
{
    String getPurpose();

    String getType();

    ImageStylesObject getStyles();

    void merge(final ImageObject imageObject);

    public interface ImageStylesObject
    {
        String getSize1();

        String getSize2();

        String getSize3();

        String getSize4();

        String getSize5();

        String getSize6();

        String getLarge();

        String getThumb();

        String getVtmLarge();

        String getVtmThumb();
    }

}

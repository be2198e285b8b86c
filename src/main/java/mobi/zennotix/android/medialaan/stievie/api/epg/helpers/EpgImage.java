/*
 * Wraps one EpgImageStyles as an ImageObject that can travel in a Parcel. The styles are built
 * from a raw Image list at construction and can be replaced by merge from another ImageObject.
 * They are the only state written to and read from the Parcel. Type and purpose are always empty
 * strings.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.helpers;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Image;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public final class EpgImage implements ITPParcelable, ImageObject {

    public static final ParcelableCreator<EpgImage> CREATOR = new ParcelableCreator<>(EpgImage.class);

    private EpgImageStyles imageStyles;

    /**
     * With no images, every style URL starts as "", and getThumb also returns "" because size5 is
     * empty.
     */
    public EpgImage() {
        this(new ArrayList<Image>());
    }

    public EpgImage(List<Image> rawImages) {
        this.imageStyles = new EpgImageStyles(rawImages);
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getPurpose() {
        return "";
    }

    @Override
    public EpgImageStyles getStyles() {
        return imageStyles;
    }

    @Override
    public void merge(ImageObject source) {
        // Replaces all styles with a copy built through source's getters. Null sizes therefore become
        // "", and an empty thumb takes source's size5 URL.
        this.imageStyles = new EpgImageStyles(source.getStyles());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads back the single value that writeToParcel writes, using the class loader of
        // EpgImageStyles.
        this.imageStyles = in.readParcelable(EpgImageStyles.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.imageStyles, flags);
    }

}

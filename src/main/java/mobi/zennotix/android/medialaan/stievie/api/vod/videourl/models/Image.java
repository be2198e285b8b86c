/*
 * Image entry parsed from JSON by Gson, carried through an Android Parcel, and exposed through
 * ImageObject. Getters never return null: an empty type or purpose becomes "", and a missing
 * styles object is created on first access. merge copies another ImageObject's values into this
 * one, building a fresh ImageStyles from the source's getters.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videourl.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public class Image implements ITPParcelable, ImageObject {

    public static final ParcelableCreator<Image> CREATOR = new ParcelableCreator<>(Image.class);

    @SerializedName("styles")
    private ImageStyles styles;
    @SerializedName("type")
    private String type;
    @SerializedName("purpose")
    private String purpose;

    /**
     * The write order of styles, type and purpose must match readFromParcel exactly, because a
     * Parcel is read back in sequence; adding a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.styles, flags);
        dest.writeString(this.type);
        dest.writeString(this.purpose);
    }

    @Override
    public void readFromParcel(Parcel inParcel) {
        this.styles = inParcel.readParcelable(ImageStyles.class.getClassLoader());
        this.type = inParcel.readString();
        this.purpose = inParcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lazily creates and stores an empty ImageStyles, so repeated calls return the same instance
     * and values set on it stay with this image.
     */
    @Override
    public ImageStyles getStyles() {
        if (this.styles == null) {
            this.styles = new ImageStyles();
        }

        return this.styles;
    }

    @Override
    public String getType() {
        if (!TextUtils.isEmpty(this.type)) {
            return this.type;
        }

        return "";
    }

    @Override
    public String getPurpose() {
        if (!TextUtils.isEmpty(this.purpose)) {
            return this.purpose;
        }

        return "";
    }

    /**
     * Replaces rather than combines: every field is overwritten. Because the source getters turn
     * null into "", a source with nothing set leaves this image holding empty strings, not nulls.
     * Only sizes 1 to 4 are copied, as ImageStyles stores nothing for 5 and 6.
     */
    @Override
    public void merge(ImageObject from) {
        this.type = from.getType();
        this.purpose = from.getPurpose();
        this.styles = new ImageStyles();
        this.styles.setThumb(from.getStyles().getThumb());
        this.styles.setLarge(from.getStyles().getLarge());
        this.styles.setVtmThumb(from.getStyles().getVtmThumb());
        this.styles.setVtmLarge(from.getStyles().getVtmLarge());
        this.styles.setSize1(from.getStyles().getSize1());
        this.styles.setSize2(from.getStyles().getSize2());
        this.styles.setSize3(from.getStyles().getSize3());
        this.styles.setSize4(from.getStyles().getSize4());
    }
}

/*
 * Holds the style variants of one image as strings keyed by the JSON names in the annotations, and
 * writes them to a Parcel field by field. Every getter maps null or empty to "", so readers of
 * ImageObject.ImageStylesObject never see null. getSize5 and getSize6 always return "" because
 * nothing is stored for them. The setters store values as given, and Image.merge uses them to fill
 * a new instance.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videourl.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public class ImageStyles implements ITPParcelable, ImageObject.ImageStylesObject {

    public static final ParcelableCreator<ImageStyles> CREATOR = new ParcelableCreator<>(ImageStyles.class);

    @SerializedName("thumb")
    private String thumb;
    @SerializedName("large")
    private String large;
    @SerializedName("vtm_thumb")
    private String vtm_thumb;
    @SerializedName("vtm_large")
    private String vtm_large;

    /**
     * The four size fields are read from and written to JSON under the keys in their annotations,
     * not their Java names. Renaming the Java fields leaves parsing unchanged, while editing a key
     * changes which JSON value lands here.
     */
    @SerializedName("1520x855")
    private String size1;
    @SerializedName("800x450")
    private String size2;
    @SerializedName("400x225")
    private String size3;
    @SerializedName("272x153")
    private String size4;

    /**
     * Eight strings are written in a fixed order that readFromParcel repeats. A null is written as
     * a null string and comes back as null, which the getters then turn into "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumb);
        dest.writeString(this.large);
        dest.writeString(this.vtm_thumb);
        dest.writeString(this.vtm_large);
        dest.writeString(this.size1);
        dest.writeString(this.size2);
        dest.writeString(this.size3);
        dest.writeString(this.size4);
    }

    @Override
    public void readFromParcel(Parcel inParcel) {
        this.thumb = inParcel.readString();
        this.large = inParcel.readString();
        this.vtm_thumb = inParcel.readString();
        this.vtm_large = inParcel.readString();
        this.size1 = inParcel.readString();
        this.size2 = inParcel.readString();
        this.size3 = inParcel.readString();
        this.size4 = inParcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parsed thumb of "" or null both yield "", so callers cannot tell an absent value from an
     * empty one; the other getters follow the same rule.
     */
    @Override
    public String getThumb() {
        if (TextUtils.isEmpty(this.thumb)) {
            return "";
        }

        return this.thumb;
    }

    @Override
    public String getLarge() {
        if (TextUtils.isEmpty(this.large)) {
            return "";
        }

        return this.large;
    }

    @Override
    public String getVtmThumb() {
        if (TextUtils.isEmpty(this.vtm_thumb)) {
            return "";
        }

        return this.vtm_thumb;
    }

    @Override
    public String getVtmLarge() {
        if (TextUtils.isEmpty(this.vtm_large)) {
            return "";
        }

        return this.vtm_large;
    }

    @Override
    public String getSize1() {
        if (TextUtils.isEmpty(this.size1)) {
            return "";
        }

        return this.size1;
    }

    @Override
    public String getSize2() {
        if (TextUtils.isEmpty(this.size2)) {
            return "";
        }

        return this.size2;
    }

    @Override
    public String getSize3() {
        if (TextUtils.isEmpty(this.size3)) {
            return "";
        }

        return this.size3;
    }

    @Override
    public String getSize4() {
        if (TextUtils.isEmpty(this.size4)) {
            return "";
        }

        return this.size4;
    }

    /**
     * The constant "" satisfies the interface; no field backs sizes 5 or 6, so no parse or setter
     * can change the result.
     */
    @Override
    public String getSize5() {
        return "";
    }

    @Override
    public String getSize6() {
        return "";
    }

    /**
     * Setters store the value unchanged, null included; normalising to "" happens only in the
     * getters.
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setVtmThumb(String vtm_thumb) {
        this.vtm_thumb = vtm_thumb;
    }

    public void setVtmLarge(String vtm_large) {
        this.vtm_large = vtm_large;
    }

    public void setSize1(String size1) {
        this.size1 = size1;
    }

    public void setSize2(String size2) {
        this.size2 = size2;
    }

    public void setSize3(String size3) {
        this.size3 = size3;
    }

    public void setSize4(String size4) {
        this.size4 = size4;
    }
}

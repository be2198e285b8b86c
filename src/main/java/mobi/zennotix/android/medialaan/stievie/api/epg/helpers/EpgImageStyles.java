/*
 * Picks image URLs for ten fixed sizes and exposes them through the ImageStylesObject getters. The
 * list constructor looks each ImageSize up in the raw Image list, and the copy constructor reads
 * another styles object through its getters. readFromParcel restores the fields that writeToParcel
 * wrote, in the same order. The getters turn null or empty fields into "", and thumb falls back to
 * size5.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.helpers;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.ImageSize;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Image;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public final class EpgImageStyles implements ITPParcelable, ImageObject.ImageStylesObject {

    public static final ParcelableCreator<EpgImageStyles> CREATOR = new ParcelableCreator<>(EpgImageStyles.class);

    /**
     * Each field holds a URL or "" after the list constructor, but may be null after
     * readFromParcel if a null was written.
     */
    private String thumb;
    private String large;
    private String vtm_thumb;
    private String vtm_large;
    private String size1;
    private String size2;
    private String size3;
    private String size4;
    private String size5;
    private String size6;

    public EpgImageStyles() {
        this(new ArrayList<Image>());
    }

    /**
     * Scans the list once per size. For example, a list holding only {resolution "800x450", url U}
     * sets large and size2 to U and every other field to "", so getThumb returns "" as well.
     */
    public EpgImageStyles(List<Image> rawImages) {
        this.thumb = getUrlForResolution(rawImages, ImageSize.THUMB);
        this.large = getUrlForResolution(rawImages, ImageSize.LARGE);
        this.vtm_thumb = getUrlForResolution(rawImages, ImageSize.VTM_THUMB);
        this.vtm_large = getUrlForResolution(rawImages, ImageSize.VTM_LARGE);
        this.size1 = getUrlForResolution(rawImages, ImageSize.SIZE1);
        this.size2 = getUrlForResolution(rawImages, ImageSize.SIZE2);
        this.size3 = getUrlForResolution(rawImages, ImageSize.SIZE3);
        this.size4 = getUrlForResolution(rawImages, ImageSize.SIZE4);
        this.size5 = getUrlForResolution(rawImages, ImageSize.SIZE5);
        this.size6 = getUrlForResolution(rawImages, ImageSize.SIZE6);
    }

    /**
     * Values come from the source's getters rather than its fields, so this copy stores the
     * normalised values those getters return.
     */
    public EpgImageStyles(ImageObject.ImageStylesObject source) {
        this.thumb = source.getThumb();
        this.large = source.getLarge();
        this.vtm_thumb = source.getVtmThumb();
        this.vtm_large = source.getVtmLarge();
        this.size1 = source.getSize1();
        this.size2 = source.getSize2();
        this.size3 = source.getSize3();
        this.size4 = source.getSize4();
        this.size5 = source.getSize5();
        this.size6 = source.getSize6();
    }

    @Override
    public String getThumb() {
        // Return thumb if it was specified and not empty, fall back to 120x90 on failure
        return !TextUtils.isEmpty(this.thumb) ? this.thumb : getSize5();
    }

    @Override
    public String getLarge() {
        return TextUtils.isEmpty(large) ? "" : large;
    }

    @Override
    public String getVtmThumb() {
        return TextUtils.isEmpty(this.vtm_thumb) ? "" : this.vtm_thumb;
    }

    @Override
    public String getVtmLarge() {
        return TextUtils.isEmpty(this.vtm_large) ? "" : this.vtm_large;
    }

    @Override
    public String getSize1() {
        return TextUtils.isEmpty(this.size1) ? "" : this.size1;
    }

    @Override
    public String getSize2() {
        return TextUtils.isEmpty(this.size2) ? "" : this.size2;
    }

    @Override
    public String getSize3() {
        return TextUtils.isEmpty(this.size3) ? "" : this.size3;
    }

    @Override
    public String getSize4() {
        return TextUtils.isEmpty(this.size4) ? "" : this.size4;
    }

    /**
     * getThumb depends on this getter, so any change to how size5 is normalised also changes the
     * thumb fallback.
     */
    @Override
    public String getSize5() {
        return TextUtils.isEmpty(this.size5) ? "" : this.size5;
    }

    @Override
    public String getSize6() {
        return TextUtils.isEmpty(this.size6) ? "" : this.size6;
    }

    /**
     * Dig the {@link List} to search the {@link Image} object with the specified {@link ImageSize}.
     *
     * @param images List of {@link Image} instances you want to dig.
     * @param imageSize {@link ImageSize} you want to find.
     * @return {@link String} URL, if the size cannot be found it will return {@code empty string}
     */
    private String getUrlForResolution(List<Image> images, ImageSize imageSize) {
        // A null list and an empty list both yield "", the same result as finding no match.
        if (CollectionUtils.isEmpty(images)) {
            return "";
        }

        // The first image whose resolution equals the size's text wins, and later images with that
        // resolution are ignored.
        for (Image image : images) {
            if (image.getResolution().equals(imageSize.getValue())) {
                return image.getUrl();
            }
        }

        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The read order must match writeToParcel exactly. Parcel strings carry no names, so
        // swapping two lines on one side would swap those sizes after a round trip.
        this.thumb = in.readString();
        this.large = in.readString();
        this.vtm_thumb = in.readString();
        this.vtm_large = in.readString();
        this.size1 = in.readString();
        this.size2 = in.readString();
        this.size3 = in.readString();
        this.size4 = in.readString();
        this.size5 = in.readString();
        this.size6 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw fields are written, not the getter values, so a null field stays null across the
        // Parcel and the thumb fallback is applied only when the value is read.
        dest.writeString(this.thumb);
        dest.writeString(this.large);
        dest.writeString(this.vtm_thumb);
        dest.writeString(this.vtm_large);
        dest.writeString(this.size1);
        dest.writeString(this.size2);
        dest.writeString(this.size3);
        dest.writeString(this.size4);
        dest.writeString(this.size5);
        dest.writeString(this.size6);
    }

}

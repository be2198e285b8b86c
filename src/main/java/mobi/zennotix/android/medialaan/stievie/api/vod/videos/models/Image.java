/*
 * Models an image whose JSON nests style strings as category, then format, then styles, and
 * exposes them through ImageObject. getStyles prefers the landscape format's styles, falls back to
 * the default format's styles, and otherwise returns an empty styles object. merge copies each
 * non-empty style string from another ImageObject into the landscape styles, building any missing
 * link of that chain first. Each nested class writes and reads its fields through a Parcel in one
 * fixed order, and the two calls must match.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

public class Image implements ITPParcelable, ImageObject {

    public static final ParcelableCreator<Image> CREATOR = new ParcelableCreator<>(Image.class);

    /**
     * Gson fills this from the key shown; it is the only state Image keeps, so it is all that is
     * parcelled.
     */
    @SerializedName("Stievie/vtmwatch")
    private ImageCategory category;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads back the single value writeToParcel writes, passing the ImageCategory class loader
        // so the nested type can be rebuilt.
        category = in.readParcelable(ImageCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(category, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        // This model has no type field, so an empty string is returned rather than null.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPurpose() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageObject.ImageStylesObject getStyles() {
        // check first 16:9 landscape
        if (category != null) {
            // Landscape wins only when large, thumb and size1 are all non-null; the vtm fields are
            // not checked. For example, landscape styles with thumb and large but no size1 fall
            // through to the default format, even if the default's own strings are null.
            if (category.landscapeFormat != null
                    && category.landscapeFormat.styles != null
                    && category.landscapeFormat.styles.large != null
                    && category.landscapeFormat.styles.thumb != null
                    && category.landscapeFormat.styles.size1 != null) {
                return category.landscapeFormat.styles;
            } else if (category.defaultFormat != null
                    && category.defaultFormat.styles != null) {
                // fall back to the default format
                return category.defaultFormat.styles;
            }
        }

        // return something if all else fails
        return new ImageStyleFormat.ImageStyles();
    }

    /**
     * Each style string of other that is non-empty overwrites the matching landscape value, and
     * null or empty ones leave it untouched. For example, if other has only thumb set, only thumb
     * changes. getSize2 to getSize6 are not merged.
     */
    @Override
    public void merge(ImageObject other) {
        // ensure basedata is available
        if (category == null
                || category.landscapeFormat == null
                || category.landscapeFormat.styles == null) {
            // create objects
            if (category == null) {
                category = new ImageCategory();
            }
            // Only missing objects are created, so an existing default format is kept.
            if (category.landscapeFormat == null) {
                category.landscapeFormat = new ImageStyleFormat();
            }
            // This line runs only when styles is null, either because a link was just created or
            // because landscape existed without styles, so no stored value is discarded.
            category.landscapeFormat.styles = new ImageStyleFormat.ImageStyles();
        }

        // TextUtils.isEmpty treats null and "" alike, so a value in other that is missing can
        // never clear a stored one.
        if (!TextUtils.isEmpty(other.getStyles().getThumb())) {
            category.landscapeFormat.styles.thumb = other.getStyles().getThumb();
        }

        if (!TextUtils.isEmpty(other.getStyles().getLarge())) {
            category.landscapeFormat.styles.large = other.getStyles().getLarge();
        }

        if (!TextUtils.isEmpty(other.getStyles().getVtmThumb())) {
            category.landscapeFormat.styles.vtm_thumb = other.getStyles().getVtmThumb();
        }

        if (!TextUtils.isEmpty(other.getStyles().getVtmLarge())) {
            category.landscapeFormat.styles.vtm_large = other.getStyles().getVtmLarge();
        }

        if (!TextUtils.isEmpty(other.getStyles().getSize1())) {
            category.landscapeFormat.styles.size1 = other.getStyles().getSize1();
        }
    }

    /**
     * Holds the default and 16:9 landscape formats under the JSON keys shown; Image reads and
     * assigns these private fields directly, which nesting permits.
     */
    public static class ImageCategory implements ITPParcelable {
        public static final ParcelableCreator<ImageCategory> CREATOR = new ParcelableCreator<>(ImageCategory.class);

        @SerializedName("default")
        private ImageStyleFormat defaultFormat;

        @SerializedName("16_9_Landscape")
        private ImageStyleFormat landscapeFormat;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {
            // The read order, default then landscape, must mirror writeToParcel; swapping one side
            // would swap the two formats after a round trip.
            defaultFormat = in.readParcelable(ImageStyleFormat.class.getClassLoader());
            landscapeFormat = in.readParcelable(ImageStyleFormat.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(defaultFormat, flags);
            dest.writeParcelable(landscapeFormat, flags);
        }
    }

    /**
     * Wraps one styles object; the field is public so that Image.merge can create and assign it.
     */
    public static class ImageStyleFormat implements ITPParcelable {
        public static final ParcelableCreator<ImageStyleFormat> CREATOR = new ParcelableCreator<>(ImageStyleFormat.class);

        @SerializedName("styles")
        public ImageStyles styles;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void readFromParcel(Parcel in) {
            styles = in.readParcelable(ImageStyles.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(styles, flags);
        }

        /**
         * Holds the style strings under the JSON keys shown; size1 is filled from the "480x270"
         * key.
         */
        public static class ImageStyles implements ITPParcelable, ImageObject.ImageStylesObject {
            public static final ParcelableCreator<ImageStyles> CREATOR = new ParcelableCreator<>(ImageStyles.class);

            @SerializedName("thumb")
            private String thumb;

            @SerializedName("large")
            private String large;

            @SerializedName("vtm_thumb")
            private String vtm_thumb;

            @SerializedName("vtm_large")
            private String vtm_large;

            @SerializedName("480x270")
            private String size1;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void readFromParcel(Parcel in) {
                // These five strings are read in exactly the order writeToParcel writes them; any
                // mismatch shifts every value into the wrong field.
                thumb = in.readString();
                large = in.readString();
                vtm_thumb = in.readString();
                vtm_large = in.readString();
                size1 = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(thumb);
                dest.writeString(large);
                dest.writeString(vtm_thumb);
                dest.writeString(vtm_large);
                dest.writeString(size1);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getThumb() {
                // A null or empty value becomes "", so none of these getters returns null, which
                // merge and getStyles callers rely on.
                if (TextUtils.isEmpty(thumb)) {
                    return "";
                } else {
                    return thumb;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getLarge() {
                if (TextUtils.isEmpty(large)) {
                    return "";
                } else {
                    return large;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getVtmThumb() {
                if (TextUtils.isEmpty(vtm_thumb)) {
                    return "";
                } else {
                    return vtm_thumb;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getVtmLarge() {
                if (TextUtils.isEmpty(vtm_large)) {
                    return "";
                } else {
                    return vtm_large;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize1() {
                if (TextUtils.isEmpty(size1)) {
                    return "";
                } else {
                    return size1;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize2() {
                // Sizes 2 to 6 have no field mapped here, so they always return an empty string.
                return "";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize3() {
                return "";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize4() {
                return "";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize5() {
                return "";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getSize6() {
                return "";
            }
        }
    }
}

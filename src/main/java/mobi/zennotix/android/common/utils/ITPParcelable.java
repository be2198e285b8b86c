package mobi.zennotix.android.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable that fills an instance made by its no-argument constructor, so that one
 * {@link ParcelableCreator} serves every model.
 */
public interface ITPParcelable extends Parcelable {

    void readFromParcel(Parcel source);

    @Override
    default int describeContents() {
        return 0;
    }
}

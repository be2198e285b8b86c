/*
 * Rebuilds ITPParcelable models of one class: EntityFactory makes a blank instance, then the model
 * reads its own fields from the Parcel.
 */
package mobi.zennotix.android.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Creates models of one class from a Parcel: a new instance, then its readFromParcel.
 */
public class ParcelableCreator<T extends ITPParcelable> implements Parcelable.Creator<T> {

    private final Class<T> clazz;

    public ParcelableCreator(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T createFromParcel(Parcel source) {
        T model = EntityFactory.newInstance(clazz);
        // A class without a usable no-argument constructor gives null, which is returned without
        // reading the Parcel.
        if (model != null) {
            model.readFromParcel(source);
        }
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(clazz, size);
    }
}

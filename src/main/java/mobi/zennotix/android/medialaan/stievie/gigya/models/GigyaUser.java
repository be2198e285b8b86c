/*
 * Holds a user account that fromJson builds from JSON, with each field matched to its JSON key
 * through SerializedName, and lets that account travel in an Android Parcel. The getters ending in
 * 2 read from the profile and return an empty string or 0 when there is no profile.
 * hasPremiumSubscription and hasPvr walk the chain of nested objects from data down to a single
 * flag, checking each link for null. Only uid, uidSignature, signatureTimestamp, profile and
 * hashedUid go into a parcel. data is neither written nor read, so those two checks on an
 * unparcelled copy depend on whatever data that instance already had.
 */
package mobi.zennotix.android.medialaan.stievie.gigya.models;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.ui.HashUtils;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class GigyaUser implements ITPParcelable
{
    /**
     * Android looks up a static field with exactly the name CREATOR when it unparcels a GigyaUser,
     * so renaming this field breaks unparcelling.
     */
    public static final ParcelableCreator<GigyaUser> CREATOR = new ParcelableCreator<>(GigyaUser.class);

    @SerializedName("UID")
    public String uid;
    @SerializedName("UIDSignature")
    public String uidSignature;
    @SerializedName("signatureTimestamp")
    public String signatureTimestamp;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("data")
    public Data data;

    /**
     * Cache for getHashedUid. It is parcelled too, so an unparcelled copy keeps the hash without
     * recomputing it.
     */
    private String hashedUid;

    /**
     * Returns whatever JsonUtils.fromJson yields for this class, and callers must be ready for
     * null, as the annotation states.
     */
    @Nullable
    public static GigyaUser fromJson(String json)
    {
        return JsonUtils.fromJson(json, GigyaUser.class);
    }

    public final String getHashedUid()
    {
        // The hash is computed on the first call and reused while the cache is non-empty, so
        // changing the public uid field afterwards does not change the returned value.
        if (TextUtils.isEmpty(hashedUid))
        {
            // A null uid is hashed as an empty string, so md5 is never handed null from here.
            hashedUid = HashUtils.md5(null != uid ? uid : "");
        }
        return hashedUid;
    }

    /**
     * see {@link Profile#getGender()}
     *
     * @return gender, or an empty string without a profile
     */
    public final String getGender2()
    {
        // Only a missing profile yields the empty string. A profile without a gender value still
        // returns null through Profile.getGender, and the city, name and email variants below
        // behave the same way.
        return null != profile ? profile.getGender() : "";
    }

    /**
     * see {@link Profile#getAge()}
     *
     * @return age
     */
    public final int getAge2()
    {
        // Without a profile this returns 0, which callers cannot tell apart from a profile whose
        // age is 0.
        return null != profile ? profile.getAge() : 0;
    }

    /**
     * see {@link Profile#getCity()}
     *
     * @return city, or an empty string without a profile
     */
    public final String getCity2()
    {
        return null != profile ? profile.getCity() : "";
    }

    /**
     * see {@link Profile#getFirstName()}
     *
     * @return first name, or an empty string without a profile
     */
    public final String getFirstName2()
    {
        return null != profile ? profile.getFirstName() : "";
    }

    /**
     * see {@link Profile#getLastName()}
     *
     * @return last name, or an empty string without a profile
     */
    public final String getLastName2()
    {
        return null != profile ? profile.getLastName() : "";
    }

    /**
     * see {@link Profile#getEmail()}
     *
     * @return email, or an empty string without a profile
     */
    public final String getEmail2()
    {
        return null != profile ? profile.getEmail() : "";
    }

    /**
     * Its parcel layout is firstName, lastName, email, age, city, gender, photoUrl, thumbnailUrl,
     * which is not the field order. readFromParcel and writeToParcel must keep the same sequence.
     */
    public static class Profile implements ITPParcelable
    {
        @SerializedName("gender")
        private String gender;
        @SerializedName("age")
        private int age;
        @SerializedName("city")
        private String city;
        @SerializedName("firstName")
        private String firstName;
        @SerializedName("lastName")
        private String lastName;
        @SerializedName("email")
        private String email;
        @SerializedName("photoURL")
        private String photoUrl;
        @SerializedName("thumbnailURL")
        private String thumbnailUrl;

        /**
         * @return the user's first name
         */
        public String getFirstName()
        {
            return firstName;
        }

        /**
         * @return the user's last name
         */
        public String getLastName()
        {
            return lastName;
        }

        /**
         * @return the user's email
         */
        public String getEmail()
        {
            return email;
        }

        /**
         * @return the user's age
         */
        public int getAge()
        {
            return age;
        }

        /**
         * @return the user's city
         */
        public String getCity()
        {
            return city;
        }

        /**
         * @return the user's gender
         */
        public String getGender()
        {
            return gender;
        }

        public String getPhotoUrl()
        {
            return photoUrl;
        }

        public String getThumbnailUrl()
        {
            return thumbnailUrl;
        }

        @Override
        public void readFromParcel(@NonNull Parcel source)
        {
            // Reads must mirror writeToParcel exactly. Swapping two string reads would silently
            // put, for example, the last name into firstName, and moving readInt would misalign
            // every later value.
            firstName = source.readString();
            lastName = source.readString();
            email = source.readString();
            age = source.readInt();
            city = source.readString();
            gender = source.readString();
            photoUrl = source.readString();
            thumbnailUrl = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(email);
            dest.writeInt(age);
            dest.writeString(city);
            dest.writeString(gender);
            dest.writeString(photoUrl);
            dest.writeString(thumbnailUrl);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final ParcelableCreator<Profile> CREATOR = new ParcelableCreator<>(Profile.class);
    }


    /**
     * The private constructor, like those in the classes below, stops code outside GigyaUser from
     * creating one. Gson fills these objects from the JSON by reflection.
     */
    public static class Data
    {
        @SerializedName("authorization")
        public Authorization authorization;

        private Data()
        {
        }

        public Authorization getAuthorization()
        {
            return authorization;
        }
    }

    public static class Authorization
    {
        @SerializedName("Stievie_free")
        public Stievie stievie;

        private Authorization()
        {
        }

        public Stievie getStievie()
        {
            return stievie;
        }
    }

    public static class Stievie
    {
        @SerializedName("channels")
        public Map<String, Channel> channels;

        @SerializedName("subscription")
        private Subscription subscription;

        @SerializedName("npvr")
        private Npvr npvr;

        @SerializedName("pvr")
        private Pvr pvr;

        @SerializedName("streams")
        private Streams streams;

        private Stievie()
        {
        }

        public Map<String, Channel> getChannels()
        {
            return channels;
        }

        public Subscription getSubscription()
        {
            return subscription;
        }

        public Npvr getNpvr()
        {
            return npvr;
        }

        public Pvr getPvr()
        {
            return pvr;
        }

        public Streams getStreams()
        {
            return streams;
        }
    }

    public static class Channel
    {
        @SerializedName("enabled")
        private boolean enabled;

        public boolean isEnabled()
        {
            return enabled;
        }
    }

    static class Subscription
    {
        @SerializedName("id")
        private String id;
        private static final String PREMIUM = "premium";

        private Subscription()
        {
        }

        public boolean isPremium()
        {
            // The constant is the receiver, so a null id gives false instead of throwing. Because
            // the comparison ignores case, "Premium" and "PREMIUM" also count as premium.
            return PREMIUM.equalsIgnoreCase(id);
        }

    }

    static class Npvr
    {
        @SerializedName("enabled")
        private boolean enabled;

        private Npvr()
        {
        }

        public boolean isEnabled()
        {
            return enabled;
        }
    }

    static class Pvr
    {
        @SerializedName("enabled")
        private boolean enabled;

        private Pvr()
        {
        }

        public boolean isEnabled()
        {
            return enabled;
        }
    }

    static class Streams
    {
        @SerializedName("concurrency")
        private int concurrency;

        private Streams()
        {
        }

        public int getConcurrency()
        {
            return concurrency;
        }
    }

    /**
     * Any link from data down to subscription may be missing from the JSON. A missing link means
     * no premium subscription, not a NullPointerException.
     */
    public final boolean hasPremiumSubscription()
    {
        if (this.data == null
            || this.data.authorization == null
            || this.data.authorization.stievie == null
            || this.data.authorization.stievie.subscription == null)
        {
            return false;
        }

        return this.data.authorization.stievie.subscription.isPremium();
    }

    public final boolean hasPvr()
    {
        // Short-circuit && stops at the first null link, so isEnabled runs only on an existing
        // Pvr. A missing pvr block and enabled false both give false.
        return this.data != null
            && this.data.authorization != null
            && this.data.authorization.stievie != null
            && this.data.authorization.stievie.pvr != null
            && this.data.authorization.stievie.pvr.isEnabled();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void readFromParcel(@NonNull Parcel source)
    {
        // Reads follow the write order: three strings, the profile, then the cached hash. data
        // keeps its current value.
        uid = source.readString();
        uidSignature = source.readString();
        signatureTimestamp = source.readString();
        // Profile's class loader lets readParcelable resolve the Profile class named in the
        // parcel. A profile written as null comes back as null.
        profile = source.readParcelable(Profile.class.getClassLoader());
        hashedUid = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(uidSignature);
        dest.writeString(signatureTimestamp);
        // writeParcelable records the profile's class name ahead of its fields, and readParcelable
        // uses that name to rebuild it. A null profile is written as a null marker.
        dest.writeParcelable(profile, 0);
        dest.writeString(hashedUid);
    }

}

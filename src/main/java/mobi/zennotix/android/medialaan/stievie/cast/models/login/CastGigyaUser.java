/*
 * Immutable Gson payload describing the user to the receiver, copied once from a GigyaUser. The
 * uid signature and its timestamp travel as "signature" and "timestamp". Premium state comes from
 * hasPremiumSubscription. Age, city and gender are grouped into a nested CastProfile.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.login;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public final class CastGigyaUser {

    @SerializedName("uid")
    private final String uid;

    @SerializedName("firstName")
    private final String firstName;

    @SerializedName("signature")
    private final String signature;
    @SerializedName("timestamp")
    private final String timestamp;

    @SerializedName("isPremium")
    private final boolean isPremium;

    @SerializedName("profile")
    private final CastProfile profile;

    /**
     * The GigyaUser must be non-null, and each value is read only here, so later changes to that
     * user are not reflected.
     */
    public CastGigyaUser(GigyaUser gigyaUser) {
        this.uid = gigyaUser.uid;
        this.firstName = gigyaUser.getFirstName2();
        this.signature = gigyaUser.uidSignature;
        this.timestamp = gigyaUser.signatureTimestamp;
        this.isPremium = gigyaUser.hasPremiumSubscription();
        this.profile = new CastProfile(gigyaUser.getAge2(), gigyaUser.getCity2(), gigyaUser.getGender2());
    }

}

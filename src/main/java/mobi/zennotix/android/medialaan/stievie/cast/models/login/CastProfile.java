/*
 * Nested profile object in the cast user payload, with age, city and gender under the same JSON
 * names and set only through the constructor.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.login;

import com.google.gson.annotations.SerializedName;

public class CastProfile {

    @SerializedName("age")
    private int age;
    @SerializedName("city")
    private String city;
    @SerializedName("gender")
    private String gender;


    public CastProfile(int age, String city, String gender) {
        this.age = age;
        this.city = city;
        this.gender = gender;
    }
}

/*
 * Gson reads and writes these constants as the JSON strings "program" and "episode".
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums;

import com.google.gson.annotations.SerializedName;

public enum EpgProductionType {

    @SerializedName("program") PROGRAM,
    @SerializedName("episode") EPISODE

}

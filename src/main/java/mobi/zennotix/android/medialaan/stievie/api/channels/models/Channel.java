/*
 * Holds one TV channel's metadata and moves it between four forms: JSON (filled by Gson through
 * the @SerializedName keys), a database row, ContentValues for writing that row, and a Parcel.
 * getContentValues and constructFromCursor use the same column keys, and writeToParcel and
 * readFromParcel use the same field order, so each pair must change together. The nested Icon is
 * stored as a JSON string column in the database and as a nested parcelable in parcels. Two
 * channels are equal when their ids match, and the static helpers match ids without regard to
 * case.
 */
package mobi.zennotix.android.medialaan.stievie.api.channels.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class Channel implements ITPParcelable, CursorModel
{
    public static final ParcelableCreator<Channel> CREATOR = new ParcelableCreator<>(Channel.class);

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("slogan")
    private String slogan;
    @SerializedName("weight")
    private int weight;
    @SerializedName("premium")
    private boolean premium;
    @SerializedName("preview")
    private boolean preview;
    @SerializedName("npvr")
    private boolean npvr;
    @SerializedName("offline")
    private boolean offline;

    @SerializedName("icons")
    private Icon icon;

    public Channel()
    {
    }

    /**
     * Copies every field from the given channel, but the Icon reference is shared with the source
     * rather than duplicated.
     */
    public Channel(Channel channel)
    {
        this.id = channel.getId();
        this.name = channel.getName();
        this.slogan = channel.getSlogan();
        this.weight = channel.getWeight();
        this.premium = channel.isPremium();
        this.preview = channel.isPreview();
        this.npvr = channel.isNpvr();
        this.offline = channel.isOffline();
        this.icon = channel.getIcon();
    }

    /***************
     * DATABASE
     ***************/

    @Override
    public void constructFromCursor(Cursor cursor)
    {
        // Reads each column under the same key that getContentValues writes, passing "channels"
        // alongside each key.
        this.id = CursorUtils.getString(cursor, "id", "channels");
        this.name = CursorUtils.getString(cursor, "name", "channels");
        this.slogan = CursorUtils.getString(cursor, "slogan", "channels");
        this.weight = CursorUtils.getInt(cursor, "weight", "channels");
        this.premium = CursorUtils.getBoolean(cursor, "premium", "channels");
        this.preview = CursorUtils.getBoolean(cursor, "preview", "channels");
        this.npvr = CursorUtils.getBoolean(cursor, "npvr", "channels");
        this.offline = CursorUtils.getBoolean(cursor, "offline", "channels");
        // The icon column holds JSON text, so it is parsed back into an Icon; this mirrors the
        // JsonUtils.toJson call in getContentValues.
        String iconJson = CursorUtils.getString(cursor, "icon", "channels");
        this.icon = JsonUtils.fromJson(iconJson, Icon.class);
    }

    /**
     * Builds the row written to the database; every key here must match a read in
     * constructFromCursor.
     */
    public ContentValues getContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", this.id);
        contentValues.put("name", this.name);
        contentValues.put("slogan", this.slogan);
        contentValues.put("weight", this.weight);
        contentValues.put("premium", this.premium);
        contentValues.put("preview", this.preview);
        contentValues.put("npvr", this.npvr);
        contentValues.put("offline", this.offline);
        // ContentValues holds only flat values, so the whole Icon object is stored as one JSON
        // string.
        contentValues.put("icon", JsonUtils.toJson(this.icon));

        return contentValues;
    }

    /***************
     * PARCELABLE
     ***************/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Fields are written in exactly the order readFromParcel reads them; reordering or adding
        // a field on one side only corrupts every later field.
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.slogan);
        parcel.writeInt(this.weight);
        // Booleans travel as ints; the reader treats only 1 as true, so any other value reads back
        // as false.
        parcel.writeInt(this.premium ? 1 : 0);
        parcel.writeInt(this.preview ? 1 : 0);
        parcel.writeInt(this.npvr ? 1 : 0);
        parcel.writeInt(this.offline ? 1 : 0);
        // Icon goes in as a nested parcelable and is read back at the end of readFromParcel.
        parcel.writeParcelable(this.icon, 0);
    }

    @Override
    public void readFromParcel(Parcel parcel)
    {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.slogan = parcel.readString();
        this.weight = parcel.readInt();
        this.premium = parcel.readInt() == 1;
        this.preview = parcel.readInt() == 1;
        this.npvr = parcel.readInt() == 1;
        this.offline = parcel.readInt() == 1;
        // Icon's class loader lets the Parcel find Icon's CREATOR when it rebuilds the nested
        // object.
        this.icon = parcel.readParcelable(Icon.class.getClassLoader());
    }

    /***************
     * GETTERS
     ***************/

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getSlogan()
    {
        return slogan;
    }

    public int getWeight()
    {
        return weight;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public boolean isPreview()
    {
        return preview;
    }

    public boolean isNpvr()
    {
        return npvr;
    }

    public boolean isOffline()
    {
        return offline;
    }

    public Icon getIcon()
    {
        return icon;
    }

    /**
     * The logo URL is the icon's svg variant, or null when the channel has no icon.
     */
    public String getLogoUrl()
    {
        return this.icon != null ? this.icon.getSvg() : null;
    }

    /**
     * Maps each lower-cased channel id to its white icon. When CollectionUtils reports the list as
     * empty, the map stays empty. Ids differing only in case collide: "VTM" then "vtm" both use
     * the key "vtm", and the later channel's icon wins.
     */
    public static Map<String, String> createMapping(List<Channel> channels)
    {
        Map<String, String> channelLogoMapping = new HashMap<>();
        if (!CollectionUtils.isEmpty(channels))
        {
            for (Channel channel : channels)
            {
                channelLogoMapping.put(channel.getId().toLowerCase(), channel.getIcon().getWhite());
            }
        }

        return channelLogoMapping;
    }

    /**
     * Matches ids without regard to case, so a query of "vtm" finds a channel with id "VTM"; an
     * empty list returns false.
     */
    public static boolean containsChannel(final List<Channel> channels, final String queryId)
    {
        for (final Channel channel : channels)
        {
            if (channel.getId().equalsIgnoreCase(queryId))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Channel)
        {
            Channel other = (Channel) o;
            // Equality rests on the id alone; TextUtils.equals also treats two null ids as equal.
            return this == other || (TextUtils.equals(this.id, other.id));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash uses only the id, so it agrees with equals.
        return this.id.hashCode();
    }

    /***************
     * INNER CLASSES
     ***************/

    public static class Icon implements ITPParcelable
    {
        public static final ParcelableCreator<Icon> CREATOR = new ParcelableCreator<>(Icon.class);

        @SerializedName("white")
        private String white;
        @SerializedName("white_trimmed")
        private String whiteTrimmed;
        @SerializedName("color")
        private String color;
        @SerializedName("default")
        private String defaultt;
        @SerializedName("stievie_svg")
        private String svg;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags)
        {
            // The five strings are written in the same order readFromParcel reads them.
            parcel.writeString(this.white);
            parcel.writeString(this.whiteTrimmed);
            parcel.writeString(this.color);
            parcel.writeString(this.defaultt);
            parcel.writeString(this.svg);
        }

        @Override
        public void readFromParcel(Parcel parcel)
        {
            this.white = parcel.readString();
            this.whiteTrimmed = parcel.readString();
            this.color = parcel.readString();
            this.defaultt = parcel.readString();
            this.svg = parcel.readString();
        }

        public String getWhite()
        {
            return white;
        }

        public String getWhiteTrimmed()
        {
            return whiteTrimmed;
        }

        public String getColor()
        {
            return color;
        }

        public String getDefault()
        {
            return defaultt;
        }

        public String getSvg()
        {
            return svg;
        }
    }
}

/*
 * Holds an emsg event and copies its fields through a Parcel; unlike ExoPlayer's EventMessage, it
 * has no equals or hashCode, so events with equal fields compare unequal.
 */
package com.google.android.exoplayer2.metadata.emsg;

/**
 * Stand-in for ExoPlayer 2's EventMessage (an emsg event). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class EventMessage implements com.google.android.exoplayer2.metadata.Metadata.Entry {

    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;
    public final long presentationTimeUs;

    public EventMessage(String schemeIdUri, String value, long durationMs, long id, byte[] messageData,
                        long presentationTimeUs) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(schemeIdUri);
        dest.writeString(value);
        dest.writeLong(durationMs);
        dest.writeLong(id);
        dest.writeByteArray(messageData);
        dest.writeLong(presentationTimeUs);
    }

    public static final android.os.Parcelable.Creator<EventMessage> CREATOR = new android.os.Parcelable.Creator<EventMessage>() {
        @Override
        public EventMessage createFromParcel(android.os.Parcel in) {
            return new EventMessage(in.readString(), in.readString(), in.readLong(), in.readLong(),
                    in.createByteArray(), in.readLong());
        }

        @Override
        public EventMessage[] newArray(int size) {
            return new EventMessage[size];
        }
    };
}

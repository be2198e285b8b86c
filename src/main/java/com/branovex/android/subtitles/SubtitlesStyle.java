/*
 * Subtitle appearance values that travel between Android components as a Parcel: colors and alpha,
 * edge settings, typeface, text size and style, ten decoration flags, margins, padding and
 * visibility. The static default fields are mutable and shared by the whole process, while the
 * instance fields are final and, in the code here, set only by the Parcel constructor that CREATOR
 * calls. The constructor and writeToParcel form one positional format, and equals and hashCode
 * cover every instance field.
 */
package com.branovex.android.subtitles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

/**
 * Subtitle styling configuration.
 */
public class SubtitlesStyle implements Parcelable {

    /** Default text color. */
    public static int defaultTextColor = Color.WHITE;

    /** Default text edge color. */
    public static int defaultEdgeColor= 0;

    /** Default text size unit. */
    public static int defaultSizeUnit = TypedValue.COMPLEX_UNIT_PX;

    /** Default window color. */
    public static int defaultWindowColor = Color.TRANSPARENT;

    /** Default edge type. */
    public static int defaultEdgeType = 0;

    public static float defaultTextScale = 1f;

    public static int defaultFontFamily = 2;

    /** Default background color. */
    public static int defaultBackgroundColor = Color.TRANSPARENT;

    public static int defaultAlignment = 0;

    /** Padding. */
    public static int defaultPaddingTop, defaultPaddingLeft, defaultPaddingRight, defaultPaddingBottom;

    /** Custom window style. */
    public static boolean defaultCustomStyle = false;

    /** Typeface. */
    public static Typeface defaultTypeface = Typeface.DEFAULT;

    /**
     * SubtitleViewStyleApplier reads only this, backgroundColor, windowColor, edgeType, edgeColor
     * and typeface; the remaining fields still travel in the parcel and count toward equality.
     */
    public final int textColor;

    public final int textEdgeColor;

    public final int backgroundColor;
    
    public final int windowColor;

    /**
     * Handed unchanged to CaptionStyleCompat as its edge type, so it is expected to hold one of
     * that class's edge type constants.
     */
    public final int edgeType;
    
    public final int edgeColor;

    public final int foregroundAlpha;

    public final int backgroundAlpha;

    /**
     * Must be non-null: writeToParcel, equals and hashCode all call methods on it.
     */
    public final Typeface typeface;

    public final float textSize;

    public final int textStyle;

    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    public final boolean strikethrough;
    public final boolean shadow;
    public final boolean outline;
    public final boolean blink;
    public final boolean smallCaps;
    public final boolean overline;
    public final boolean subscript;

    public final int marginTop;
    public final int marginBottom;
    public final int marginLeft;
    public final int marginRight;
    public final int windowPadding;

    public final boolean visible;

    /**
     * Reads values in exactly the order writeToParcel writes them; a field added, removed or moved
     * in only one of the two shifts every later read onto the wrong field.
     */
    protected SubtitlesStyle(Parcel in) {
        textColor = in.readInt();
        textEdgeColor = in.readInt();
        backgroundColor = in.readInt();
        windowColor = in.readInt();
        edgeType = in.readInt();
        edgeColor = in.readInt();
        foregroundAlpha = in.readInt();
        backgroundAlpha = in.readInt();
        // Only the style bits are restored: Typeface.create with a null family returns the default
        // family in that style, so a bold custom font comes back as the default bold face.
        typeface = Typeface.create((Typeface)null, in.readInt());
        textSize = in.readFloat();
        textStyle = in.readInt();
        // Booleans are stored as one byte each; any nonzero byte reads back as true.
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        underline = in.readByte() != 0;
        strikethrough = in.readByte() != 0;
        shadow = in.readByte() != 0;
        outline = in.readByte() != 0;
        blink = in.readByte() != 0;
        smallCaps = in.readByte() != 0;
        overline = in.readByte() != 0;
        subscript = in.readByte() != 0;
        marginTop = in.readInt();
        marginBottom = in.readInt();
        marginLeft = in.readInt();
        marginRight = in.readInt();
        windowPadding = in.readInt();
        visible = in.readByte() != 0;
    }

    /**
     * The flags argument is ignored, as every value is a primitive written directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textColor);
        dest.writeInt(textEdgeColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(windowColor);
        dest.writeInt(edgeType);
        dest.writeInt(edgeColor);
        dest.writeInt(foregroundAlpha);
        dest.writeInt(backgroundAlpha);
        // Stores just the typeface style int, not the family.
        dest.writeInt(typeface.getStyle());
        dest.writeFloat(textSize);
        dest.writeInt(textStyle);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (strikethrough ? 1 : 0));
        dest.writeByte((byte) (shadow ? 1 : 0));
        dest.writeByte((byte) (outline ? 1 : 0));
        dest.writeByte((byte) (blink ? 1 : 0));
        dest.writeByte((byte) (smallCaps ? 1 : 0));
        dest.writeByte((byte) (overline ? 1 : 0));
        dest.writeByte((byte) (subscript ? 1 : 0));
        dest.writeInt(marginTop);
        dest.writeInt(marginBottom);
        dest.writeInt(marginLeft);
        dest.writeInt(marginRight);
        dest.writeInt(windowPadding);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubtitlesStyle that = (SubtitlesStyle) o;

        if (textColor != that.textColor) return false;
        if (textEdgeColor != that.textEdgeColor) return false;
        if (backgroundColor != that.backgroundColor) return false;
        if (windowColor != that.windowColor) return false;
        if (edgeType != that.edgeType) return false;
        if (edgeColor != that.edgeColor) return false;
        if (foregroundAlpha != that.foregroundAlpha) return false;
        if (backgroundAlpha != that.backgroundAlpha) return false;
        // Float.compare rather than != makes NaN equal to NaN and keeps +0.0f and -0.0f apart.
        if (Float.compare(that.textSize, textSize) != 0) return false;
        if (textStyle != that.textStyle) return false;
        if (bold != that.bold) return false;
        if (italic != that.italic) return false;
        if (underline != that.underline) return false;
        if (strikethrough != that.strikethrough) return false;
        if (shadow != that.shadow) return false;
        if (outline != that.outline) return false;
        if (blink != that.blink) return false;
        if (smallCaps != that.smallCaps) return false;
        if (overline != that.overline) return false;
        if (subscript != that.subscript) return false;
        if (marginTop != that.marginTop) return false;
        if (marginBottom != that.marginBottom) return false;
        if (marginLeft != that.marginLeft) return false;
        if (marginRight != that.marginRight) return false;
        if (windowPadding != that.windowPadding) return false;
        if (visible != that.visible) return false;
        return typeface.equals(that.typeface);

    }

    @Override
    public int hashCode() {
        // Chains the same fields as equals with the usual multiply-by-31 step; int overflow just
        // wraps, so any field values are accepted.
        int result = textColor;
        result = 31 * result + textEdgeColor;
        result = 31 * result + backgroundColor;
        result = 31 * result + windowColor;
        result = 31 * result + edgeType;
        result = 31 * result + edgeColor;
        result = 31 * result + foregroundAlpha;
        result = 31 * result + backgroundAlpha;
        result = 31 * result + typeface.hashCode();
        // +0.0f and -0.0f both add 0 because != treats them as equal, which stays consistent with
        // equals since unequal objects may share a hash; NaN uses its canonical bit pattern.
        result = 31 * result + (textSize != +0.0f ? Float.floatToIntBits(textSize) : 0);
        result = 31 * result + textStyle;
        result = 31 * result + (bold ? 1 : 0);
        result = 31 * result + (italic ? 1 : 0);
        result = 31 * result + (underline ? 1 : 0);
        result = 31 * result + (strikethrough ? 1 : 0);
        result = 31 * result + (shadow ? 1 : 0);
        result = 31 * result + (outline ? 1 : 0);
        result = 31 * result + (blink ? 1 : 0);
        result = 31 * result + (smallCaps ? 1 : 0);
        result = 31 * result + (overline ? 1 : 0);
        result = 31 * result + (subscript ? 1 : 0);
        result = 31 * result + marginTop;
        result = 31 * result + marginBottom;
        result = 31 * result + marginLeft;
        result = 31 * result + marginRight;
        result = 31 * result + windowPadding;
        result = 31 * result + (visible ? 1 : 0);
        return result;
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels a SubtitlesStyle.
     */
    public static final Creator<SubtitlesStyle> CREATOR = new Creator<SubtitlesStyle>() {
        @Override
        public SubtitlesStyle createFromParcel(Parcel in) {
            return new SubtitlesStyle(in);
        }

        @Override
        public SubtitlesStyle[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the framework to fill.
            return new SubtitlesStyle[size];
        }
    };
}

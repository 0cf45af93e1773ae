/*
 * Color theme whose fallback drawables are a vertical gradient from startColor to endColor; it
 * serves as background, dialog and default drawable whenever no bitmap is set. Themes compare by
 * all three colors and report type 1.
 */
package com.prisario.music.model.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two-color top-to-bottom gradient theme. startColor and endColor are parceled after the base
 * color and presetColor.
 */
public class PureColorTheme extends DefaultColorTheme {
    public static final Parcelable.Creator<PureColorTheme> CREATOR = new Parcelable.Creator<PureColorTheme>() {
        public PureColorTheme createFromParcel(Parcel parcel) {
            return new PureColorTheme(parcel);
        }

        public PureColorTheme[] newArray(int size) {
            return new PureColorTheme[size];
        }
    };
    protected int endColor;
    protected int startColor;

    public PureColorTheme() {
    }

    public PureColorTheme(Parcel in) {
        super(in);
        // Reads start then end, the order writeToParcel writes them.
        this.startColor = in.readInt();
        this.endColor = in.readInt();
    }

    @Override
    public boolean hasGradient() {
        return true;
    }

    @Override
    public int getHighlightColor() {
        return 0x26000000;
    }

    @Override
    public Drawable getDialogDrawable() {
        // Same as the base: the bitmap if set, else this gradient, with the base shadow color.
        return super.getDialogDrawable();
    }

    protected Drawable getDefaultDrawable() {
        return getGradientDrawable();
    }

    public Drawable getGradientDrawable() {
        // Builds a new GradientDrawable on every call, so callers never share one instance.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PureColorTheme that = (PureColorTheme) o;
        // All three colors must match; presetColor is not compared.
        return startColor == that.startColor && endColor == that.endColor && color == that.color;
    }

    @Override
    public int getThemeType() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.startColor);
        dest.writeInt(this.endColor);
    }


}

/*
 * Fixed dark variant of the gradient color theme. It reports night mode and dark, uses solid
 * 0xFF222222 gray for dialogs and the gradient, and the night popup drawable for popups and the
 * theme background. CREATOR rebuilds it through the inherited parcel constructor, so it carries
 * the same parceled colors as PureColorTheme.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import util.DrawableUtils;

import media.adfree.music.mp3player.R;

import util.AppHolder;
import util.MusicCompare;

public class DarkTheme extends PureColorTheme {
    public static final Parcelable.Creator<DarkTheme> CREATOR = new Parcelable.Creator<DarkTheme>() {
        public DarkTheme createFromParcel(Parcel parcel) {
            return new DarkTheme(parcel);
        }

        public DarkTheme[] newArray(int size) {
            return new DarkTheme[size];
        }
    };

    public DarkTheme() {
    }

    public DarkTheme(Parcel in) {
        super(in);
    }

    @Override
    public boolean isTextLight() {
        // Light text on the dark surfaces, as DefaultColorTheme.
        return true;
    }

    @Override
    public boolean hasGradient() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public Drawable getDialogDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public Drawable getGradientDrawable() {
        // PureColorTheme's default drawable delegates here, so the base background and
        // getBitmapOrDefaultDrawable also come out solid gray when no bitmap is set.
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableUtils.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DarkTheme))
            return false;
        DarkTheme that = (DarkTheme) o;
        // Only color is compared, through MusicCompare.isSame; start, end and preset colors play
        // no part, matching hashCode, which returns color.
        return MusicCompare.isSame(color, that.color);
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public int hashCode() {
        return color;
    }

    @Override
    public int getThemeType() {
        // Type code 99 sets it apart from PureColorTheme (1) and PictureColorTheme (2).
        return 99;
    }

    @Override
    public Drawable getThemeBackground() {
        return DrawableUtils.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean hasShadow() {
        return false;
    }

    @Override
    public boolean prepareResources(Context context) {
        // Nothing to load, so it reports ready at once.
        return true;
    }

}

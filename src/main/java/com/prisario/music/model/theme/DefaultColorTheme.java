/*
 * Abstract base for color themes that holds a main color, a preset color and an optional bitmap.
 * Every drawable getter prefers the bitmap, wrapped in a RoundedDrawable, and otherwise falls back
 * to the subclass's getDefaultDrawable or getGradientDrawable. Subclasses extend the parcel
 * constructor and writeToParcel in step, appending their own fields after the two base ints.
 */
package com.prisario.music.model.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import media.adfree.music.mp3player.R;

import util.DrawableUtils;

import skin.BaseTheme;
import skin.RoundedDrawable;

import util.AppHolder;

/**
 * Base for colour themes. Only color and presetColor are parceled; bitmap is not, so after a parcel
 * round trip the drawables fall back to the subclass defaults.
 */
public abstract class DefaultColorTheme extends BaseTheme implements Parcelable {
    protected int color;
    protected int presetColor;
    protected Bitmap bitmap;

    public DefaultColorTheme() {
    }

    /**
     * Read order must match writeToParcel: color, then presetColor. Subclasses read their own fields
     * after these.
     */
    public DefaultColorTheme(Parcel in) {
        this.color = in.readInt();
        this.presetColor = in.readInt();
    }

    /**
     * Final, so every subclass shows the bitmap when one is set; otherwise it uses
     * getGradientDrawable, not getDefaultDrawable.
     */
    @Override
    public final Drawable getBackgroundDrawable() {
        if (bitmap != null) {
            return new RoundedDrawable(new BitmapDrawable(AppHolder.getInstance().getContext().getResources(), bitmap));
        } else {
            return getGradientDrawable();
        }
    }

    @Override
    public boolean isTextLight() {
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
    public int getColor() {
        return color;
    }

    @Override
    public Drawable getDialogDrawable() {
        // The 0x33000000 shadow color is applied in both branches; PictureColorTheme and DarkTheme
        // replace this method.
        RoundedDrawable drawable;
        if (bitmap != null) {
            drawable = new RoundedDrawable(new BitmapDrawable(AppHolder.getInstance().getContext().getResources(), bitmap));
        } else {
            drawable = new RoundedDrawable(getDefaultDrawable());
        }
        drawable.setShadowColor(0x33000000);
        return drawable;
    }

    /**
     * Unlike getDialogDrawable it sets no shadow color, and the default drawable is returned
     * unwrapped.
     */
    public final Drawable getBitmapOrDefaultDrawable() {
        if (bitmap != null) {
            return new RoundedDrawable(new BitmapDrawable(AppHolder.getInstance().getContext().getResources(), bitmap));
        } else {
            return getDefaultDrawable();
        }
    }

    /**
     * getDefaultDrawable backs the dialog and getBitmapOrDefaultDrawable, while
     * getGradientDrawable backs getBackgroundDrawable.
     */
    protected abstract Drawable getDefaultDrawable();

    public abstract Drawable getGradientDrawable();

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stores the reference as given; null brings back the drawable fallbacks.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPresetColor(int presetColor) {
        this.presetColor = presetColor;
    }

    @Override
    public int getPressedColor() {
        return 0x33FFFFFF;
    }

    @Override
    public int getHighlightColor() {
        return 0x26000000;
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableUtils.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public int getPresetColor() {
        return presetColor;
    }

    @Override
    public Drawable getThemeBackground() {
        return DrawableUtils.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and then write their own fields.
        dest.writeInt(this.color);
        dest.writeInt(this.presetColor);
    }

    @Override
    public boolean hasShadow() {
        return true;
    }

    @Override
    public boolean isBlurred() {
        return false;
    }


}

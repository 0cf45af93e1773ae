/*
 * Image-backed theme. prepareResources loads two blurred bitmaps from imagePath through
 * ThemeBitmaps: a full one at blurRadius that backs the background, and a small one at radius 80
 * that backs dialogs and the default drawable. Each drawable falls back to a fixed blue gradient
 * while its bitmap is missing. Identity is the image path alone, so two themes with the same path
 * are equal whatever their colors, blur or mask. copy duplicates the settings and can share the
 * loaded bitmaps to skip reloading.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import util.DrawableUtils;

import theme.ThemeBitmaps;

import media.adfree.music.mp3player.R;

import skin.RoundedDrawable;

import util.AppHolder;
import util.MusicCompare;

/**
 * Theme built from the image at imagePath. Only color, presetColor and imagePath survive parceling, and
 * the bitmaps are rebuilt by prepareResources.
 */
public class PictureColorTheme extends DefaultColorTheme {
    public static final Parcelable.Creator<PictureColorTheme> CREATOR = new Parcelable.Creator<PictureColorTheme>() {
        public PictureColorTheme createFromParcel(Parcel parcel) {
            return new PictureColorTheme(parcel);
        }

        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };
    private Bitmap fullBitmap;
    /**
     * Not parceled, so a theme read back from a Parcel loads its full bitmap at radius 0 unless
     * setBlurRadius runs first.
     */
    private int blurRadius = 0;
    private String imagePath;
    /**
     * Shadow color laid over both bitmap drawables; not parceled, so it returns to 0x4d000000
     * after a round trip.
     */
    private int maskColor = 0x4d000000;
    private Bitmap smallBitmap;

    public PictureColorTheme() {
    }

    /**
     * Reads imagePath after the base fields, in the order writeToParcel writes them.
     */
    protected PictureColorTheme(Parcel parcel) {
        super(parcel);
        this.imagePath = parcel.readString();
    }

    private Drawable createDefaultGradient() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF4697C7, 0xFF0B3A61});
    }

    public boolean isTextLight() {
        return true;
    }

    /**
     * False, since isTransparent returns false.
     */
    public boolean hasGradient() {
        return isTransparent();
    }

    public boolean isTransparent() {
        return false;
    }

    public int getHighlightColor() {
        return 0x33FFFFFF;
    }

    public Drawable getDialogDrawable() {
        return getBitmapOrDefaultDrawable();
    }

    public Drawable getDefaultDrawable() {
        if (smallBitmap == null) {
            return createDefaultGradient();
        }
        RoundedDrawable roundedDrawable = new RoundedDrawable(new BitmapDrawable(AppHolder.getInstance().getContext().getResources(), smallBitmap));
        roundedDrawable.setShadowColor(maskColor);
        return roundedDrawable;
    }

    public Drawable getGradientDrawable() {
        if (fullBitmap == null) {
            return createDefaultGradient();
        }
        RoundedDrawable roundedDrawable = new RoundedDrawable(new BitmapDrawable(AppHolder.getInstance().getContext().getResources(), fullBitmap));
        roundedDrawable.setShadowColor(maskColor);
        return roundedDrawable;
    }

    /**
     * With withBitmap false all three bitmaps stay null and the copy needs prepareResources; with
     * true it shares the same Bitmap objects with this theme.
     */
    public PictureColorTheme copy(boolean withBitmap) {
        PictureColorTheme pictureColorTheme = new PictureColorTheme();
        pictureColorTheme.color = color;
        pictureColorTheme.presetColor = presetColor;
        pictureColorTheme.imagePath = imagePath;
        pictureColorTheme.blurRadius = blurRadius;
        pictureColorTheme.maskColor = maskColor;
        if (withBitmap) {
            pictureColorTheme.fullBitmap = fullBitmap;
            pictureColorTheme.smallBitmap = smallBitmap;
            pictureColorTheme.bitmap = bitmap;
        }
        return pictureColorTheme;
    }

    public Bitmap getFullBitmap() {
        return fullBitmap;
    }

    public void setFullBitmap(Bitmap bitmap) {
        this.fullBitmap = bitmap;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Drawable getPopupBackground() {
        return DrawableUtils.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass check keeps subclasses unequal; only imagePath is compared, and hashCode
        // hashes the same path.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return MusicCompare.isSame(imagePath, ((PictureColorTheme) obj).imagePath);
    }

    public int hashCode() {
        return imagePath == null ? 0 : imagePath.hashCode();
    }

    public boolean isDark() {
        return false;
    }


    public int getThemeType() {
        return 2;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imagePath);
    }

    /**
     * Loads only the bitmaps that are still null, so later calls skip work once both exist. It
     * returns false if either load yields null and keeps the other one for the next try. Changing
     * imagePath after loading does not reload them.
     */
    public boolean prepareResources(Context context) {
        if (fullBitmap == null) {
            fullBitmap = ThemeBitmaps.loadRsBlurredBitmap(imagePath, blurRadius);
        }
        if (smallBitmap == null) {
            smallBitmap = ThemeBitmaps.loadRsBlurredBitmap(imagePath, 80);
        }
        return fullBitmap != null && smallBitmap != null;
    }
}

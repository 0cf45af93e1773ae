/*
 * Static helpers that start Glide loads into image views, backgrounds and custom targets. Most
 * methods return early when the context is a destroyed activity. Music and set covers are resolved
 * by MusicCoverUtil, with DefaultIcons supplying placeholders. Blurred loads first shrink the
 * request to a seventh of the screen width and a tenth of its height, then apply
 * BlurTransformation.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import cover.MusicCoverUtil;

import media.adfree.music.mp3player.R;

import com.bumptech.glide.request.target.Target;

import theme.ThemeManager;

import app.util.ScreenUtil;

public class ImageLoader {


    /**
     * Only BaseActivity contexts are checked; any other context counts as live.
     */
    private static boolean isActivityDestroyed(Context context) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void loadPlaceholder(ImageView imageView, int   placeholder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Clearing first stops a pending request from later replacing the placeholder.
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageResource(placeholder);
    }



    public static void loadImage(ImageView imageView, String cover, int placeholder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // The match is case-sensitive, so a cover ending in "GIF" goes to the static branch, as
        // does a null cover.
        if (cover != null && cover.endsWith("gif")) {
            Glide.with(imageView.getContext()).asGif().load(cover).placeholder(placeholder).error(placeholder).into(imageView);
        } else {
            // dontAnimate drops the crossfade, so the placeholder is swapped for the cover in one
            // step.
            Glide.with(imageView.getContext()).load(cover).placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
        }
    }

    public static void loadBlurredBackground(View view, Music music, Drawable placeHolder) {
        if (MusicCoverUtil.isDestroyed(view.getContext())) {
            return;
        }
        // Example: a 1080x2400 screen requests 154x240 (integer division), so the blur runs on a
        // small bitmap. The target gets radius 0, and a new BlurTransformation is built on each
        // call.
        Glide.with(view.getContext()).asBitmap().load(MusicCoverUtil.getMusicCover(music)).override(ScreenUtil.getScreenWidth(view.getContext()) / 7, ScreenUtil.getScreenHeight(view.getContext()) / 10).placeholder(placeHolder).format(DecodeFormat.PREFER_ARGB_8888).error(placeHolder).transform(new BlurTransformation()).into(new BlurredBackgroundTarget(view, 0));
    }



    public static void loadRoundedImage(ImageView imageView, String path, int placeholder, int radius) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Without a placeholder the view keeps its old image while loading; the placeholder
        // appears only on error.
        Glide.with(imageView.getContext()).asBitmap().load(path).error(placeholder).transform(new RoundedCornerTransformation(radius)).dontAnimate().into(imageView);
    }

    public static void loadDefaultBackground(ImageView imageView, int placeholder) {
        Context context = imageView.getContext();
        if (MusicCoverUtil.isDestroyed(context)) {
            return;
        }
        // The theme colour is applied only when the view has no background of its own.
        if (imageView.getBackground() == null) {
            imageView.setBackgroundColor(ThemeManager.getInstance().getCurrentTheme().getBackgroundColor());
        }

        // Going through Glide rather than setting the resource directly also replaces any earlier
        // Glide request on this view.
        Glide.with(context).asBitmap().load("").placeholder(placeholder).error(placeholder).dontAnimate().into(imageView);
    }

    public static void loadMusicCoverDefault(ImageView imageView, Music music, int sizeFlag) {
        // sizeFlag is unused; id -1 gives vector_default_music, the same placeholder
        // loadMusicCover uses.
        loadMusicCoverWithPlaceholder(imageView, music, DefaultIcons.getIconForType(-1));
    }

    public static void loadMusicCoverWithPlaceholder(ImageView imageView, Music music, int placeholder) {
        loadImage(imageView, MusicCoverUtil.getMusicCover(music), placeholder);
    }
    public static void loadMusicCover(ImageView imageView, Music music) {
        loadMusicCoverWithPlaceholder(imageView, music,  R.drawable.vector_default_music);
    }


    public static void loadMusicSetCoverDefault(ImageView imageView, MusicSet musicSet, int sizeFlag) {
        // The set id picks the icon, and the large icon is chosen only when sizeFlag is
        // 5.
        loadMusicSetCover(imageView, musicSet, DefaultIcons.getIconForTypeAndSize(musicSet.getId(), sizeFlag == 5));
    }

    public static void loadMusicSetCover(ImageView imageView, MusicSet musicSet, int placeholder) {
        loadImage(imageView, MusicCoverUtil.getMusicSetCover(musicSet), placeholder);
    }

    public static void loadBlurredBitmap(Context context, String cover, Target<Bitmap> target) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // The shared BlurTransformation.instance is used, and the caller's target receives the
        // blurred bitmap.
        Glide.with(context).as(Bitmap.class).load(cover).override(ScreenUtil.getScreenWidth(context) / 7, ScreenUtil.getScreenHeight(context) / 10).transform(BlurTransformation.instance).dontAnimate().into(target);
    }

    public static void loadBlurredMusicCover(ImageView imageView, Music music, Drawable placeHolder) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // DrawableImageTarget leaves the view unchanged during loading, so the old image stays
        // until the blur or error drawable arrives.
        Glide.with(imageView.getContext()).load(MusicCoverUtil.getMusicCover(music)).override(ScreenUtil.getScreenWidth(imageView.getContext()) / 7, ScreenUtil.getScreenHeight(imageView.getContext()) / 10).transform(BlurTransformation.instance).error(placeHolder).dontAnimate().into(new DrawableImageTarget(imageView));
    }

    public static void loadMusicSetBitmap(Context context, Target<Bitmap> target, MusicSet musicSet, int size) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // centerCrop fills a size-by-size square; for example, a size of 200 gives a 200x200
        // bitmap.
        Glide.with(context).asBitmap().load(MusicCoverUtil.getMusicSetCover(musicSet)).override(size, size).centerCrop().into(target);
    }
}

/*
 * Turns the current song's cover into a blurred background for the current colour theme when
 * auto-skin is on. onMusicChanged records the cover path in lastPath and queues a BitmapLoadTask
 * on the executor. The task loads a blurred bitmap, from the network for http paths and through
 * ThemeBitmaps otherwise, and posts applyBitmap to the main thread. applyBitmap sets the bitmap on
 * the DefaultColorTheme and sends a ThemeHolder to AudioController listeners. lastPath is the
 * shared state that lets a late result for an older song be dropped.
 */
package theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.audio.AudioController;
import app.image.ImageLoader;

import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DefaultColorTheme;

import cover.MusicCoverUtil;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import theme.ThemeManager;

import app.task.model.Task;
import task.TaskExecutor;

import util.AppHolder;
import app.util.MainThreadExecutor;
import util.MusicCompare;

public class PictureThemeLoader {

    private final TaskExecutor executor = new TaskExecutor();
    /**
     * Cover path of the most recent load request. It is null before the first load and after
     * disabling, and applyBitmap matches each result against it.
     */
    private String lastPath;
    private boolean enabled;

    private void applyBitmap(String path, Bitmap bitmap) {
        // Drops a result if auto-skin was turned off or the song changed after this task was
        // queued, because lastPath has moved on.
        if (!enabled || !MusicCompare.isSame(path, lastPath)) return;
        DefaultColorTheme defaultColorTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // Clearing a bitmap that is already absent changes nothing, so listeners are not notified.
        if (defaultColorTheme.getBitmap() == null && bitmap == null) return;
        defaultColorTheme.setBitmap(bitmap);
        AudioController.getInstance().notifyListenersObject(new ThemeHolder(defaultColorTheme));
    }

    public void onMusicChanged(Music current) {
        if (!enabled) return;
        String coverPath = MusicCoverUtil.getMusicCover(current);
        // If the new song has the same cover as the last request, nothing is reloaded.
        if (MusicCompare.isSame(lastPath, coverPath)) return;
        // lastPath is set before the task is queued so that applyBitmap accepts the result for
        // this path.
        lastPath = coverPath;
        executor.execute(new Task(1, new BitmapLoadTask(this, lastPath)));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            // Enabling loads the cover of the song that is playing now, without waiting for the
            // next song change.
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
        } else {
            // Clearing lastPath means the next enable reloads even the same cover. It also makes
            // any result still in flight fail the path check.
            lastPath = null;
            DefaultColorTheme defaultColorTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
            defaultColorTheme.setBitmap(null);
            AudioController.getInstance().notifyListenersObject(new ThemeHolder(defaultColorTheme));
        }
    }

    private static final class BitmapLoadTask implements Runnable {

        private final PictureThemeLoader owner;
        private final String path;

        public BitmapLoadTask(PictureThemeLoader owner, String path) {
            this.owner = owner;
            this.path = path;
        }


        @Override
        public void run() {
            // Paths starting with "http" go through ImageLoader with a CustomTarget. Every other
            // path is decoded directly with blur level 80.
            if (path.startsWith("http")) {
                ImageLoader.loadBlurredBitmap(AppHolder.getInstance().getApplication(), path, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                owner.applyBitmap(path, resource);
                            }
                        });
                    }

                    // No bitmap is kept here, so there is nothing to release when the load is
                    // cleared.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                });
            } else {
                // Can return null when decoding fails. applyBitmap then clears any existing bitmap
                // from the theme.
                final Bitmap blurred = ThemeBitmaps.loadBlurredBitmap(path, 80);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        owner.applyBitmap(path, blurred);
                    }
                });
            }
        }
    }

}

package cover;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import util.AppHolder;

/**
 * Finds where a song's or a set's cover comes from and hands it out as one string that Glide and
 * ImageDecoder both load: a file path or a content URI, "" when there is none. A custom artwork
 * chosen by the user comes first; otherwise a song's cover is the picture embedded in its file
 * (copied once into the cache), else a cover image in its folder, else the MediaStore album art
 * of its album.
 */
public class MusicCoverUtil {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private static final String[] FOLDER_COVERS = {"cover", "folder", "front", "albumart"};
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png"};

    /** Audio or folder path plus modification time → cover; misses are kept too, as "". */
    private static final LruCache<String, String> covers = new LruCache<>(500);

    /**
     * True when the context belongs to a destroyed activity, where Glide must not start a load.
     */
    public static boolean isDestroyed(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static String getMusicCover(Music music) {
        if (music == null) {
            return "";
        }
        String custom = ArtworkRequest.forMusic(music).getCustomArtwork();
        if (custom != null || music.getPath() == null) {
            return custom != null ? custom : "";
        }
        File file = new File(music.getPath());
        String key = file.getPath() + ':' + file.lastModified();
        String cover = covers.get(key);
        if (cover == null) {
            cover = getEmbeddedCover(file);
            if (cover == null) {
                cover = getFolderCover(file.getParentFile());
            }
            if (cover == null) {
                cover = getAlbumArt(music.getAlbumId());
            }
            covers.put(key, cover);
        }
        return cover;
    }

    /**
     * The set's custom artwork, else a cover image in a folder set's folder, else the album art of
     * its first song's album.
     */
    public static String getMusicSetCover(MusicSet musicSet) {
        if (musicSet == null) {
            return "";
        }
        String custom = ArtworkRequest.forMusicSet(musicSet).getCustomArtwork();
        if (custom != null) {
            return custom;
        }
        String cover = null;
        if (musicSet.getPath() != null) {
            File dir = new File(musicSet.getPath());
            String key = dir.getPath() + ':' + dir.lastModified();
            cover = covers.get(key);
            if (cover == null) {
                cover = getFolderCover(dir);
                covers.put(key, cover == null ? "" : cover);
            }
        }
        return TextUtils.isEmpty(cover) ? getAlbumArt(musicSet.getAlbumId()) : cover;
    }

    /**
     * True when the view shows a loaded cover, not a placeholder or error image.
     */
    public static boolean hasCover(ImageView view) {
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request != null && request.isComplete();
    }

    /**
     * A new file for a cropped skin picture. It stays as the picture theme's image, so every crop
     * gets its own name.
     */
    public static File getCropFile() {
        File dir = new File(AppHolder.getInstance().getContext().getFilesDir(), "skin");
        dir.mkdirs();
        return new File(dir, "skin_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Shows the drawable instead of a blurred cover, cancelling a cover load still running.
     */
    public static void showDrawable(ImageView view, Drawable drawable) {
        Glide.with(view).clear(view);
        view.setImageDrawable(drawable);
    }

    private static String getEmbeddedCover(File audio) {
        File out = new File(AppHolder.getInstance().getContext().getCacheDir(),
                "cover/" + Integer.toHexString(audio.getPath().hashCode()) + '_' + audio.lastModified());
        if (out.exists()) {
            return out.getPath();
        }
        if (!audio.isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audio.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(picture);
            }
            return out.getPath();
        } catch (RuntimeException | IOException e) {
            // Not a readable audio file, or the cache is not writable.
            out.delete();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static String getFolderCover(File dir) {
        String[] names = dir == null ? null : dir.list();
        if (names == null) {
            return null;
        }
        for (String base : FOLDER_COVERS) {
            for (String name : names) {
                String lower = name.toLowerCase(Locale.ROOT);
                for (String type : IMAGE_TYPES) {
                    if (lower.equals(base + type)) {
                        return new File(dir, name).getPath();
                    }
                }
            }
        }
        return null;
    }

    private static String getAlbumArt(long albumId) {
        return albumId > 0 ? ContentUris.withAppendedId(ALBUM_ART, albumId).toString() : "";
    }
}

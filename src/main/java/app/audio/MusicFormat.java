package app.audio;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.data.MusicDataManager;
import app.music.MusicPreferences;
import app.util.FileUtils;
import media.adfree.music.mp3player.R;
import util.AppLog;

/**
 * Small helpers around songs: time and count texts, quality badges, the forward/backward skip of
 * the drive mode, gathering the songs of several sets, and saving a cover to public storage.
 */
public class MusicFormat {

    private static final String[] LOSSLESS = {"flac", "ape", "wav", "alac", "aiff", "dsf", "dff"};

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The string resource filled with the count, e.g. "3 songs added to the queue".
     */
    public static String formatWithCount(Context context, int stringRes, int count) {
        return context.getString(stringRes, count);
    }

    /**
     * The song's position in the list by id, -1 when absent.
     */
    public static int indexOfMusic(List<Music> list, Music music) {
        return list.indexOf(music);
    }

    /**
     * The quality badge: lossless files get the SQ badge, files of 320 kbps and more the HQ badge,
     * others none (0).
     */
    public static int getQualityFlagRes(Music music) {
        String extension = FileUtils.getExtension(music.getPath(), false).toLowerCase(Locale.ROOT);
        for (String lossless : LOSSLESS) {
            if (lossless.equals(extension)) return R.drawable.ic_quality_sq;
        }
        // bytes * 8 / ms = kbit/s
        if (music.getDuration() > 0 && music.getSize() * 8 / music.getDuration() >= 320) {
            return R.drawable.ic_quality_hq;
        }
        return 0;
    }

    /**
     * The songs of the sets, in set order; with unique each song comes once.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean unique) {
        List<Music> musics = new ArrayList<>();
        for (MusicSet set : sets) {
            musics.addAll(MusicDataManager.getInstance().getMusicList(set));
        }
        return unique ? new ArrayList<>(new LinkedHashSet<>(musics)) : musics;
    }

    /**
     * The skip of the forward button in ms: the "time_forward_backward" setting (seconds, 15 by
     * default).
     */
    public static int getForwardStep() {
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    public static int getBackwardStep() {
        return -getForwardStep();
    }

    public static int getForwardIcon() {
        return R.drawable.ic_skip_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.ic_skip_backward;
    }

    /**
     * Copies a cover image into Pictures/&lt;app name&gt; and lets the media scanner know; returns
     * the new file's path, or null when the copy failed.
     */
    public static String saveAlbum(Application application, File file, boolean isGif) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                application.getString(R.string.app_name));
        File target = new File(dir, "album_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg"));
        try (InputStream in = new FileInputStream(file)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            AppLog.error("MusicFormat", e);
            return null;
        }
        MediaScannerConnection.scanFile(application, new String[]{target.getAbsolutePath()}, null, null);
        return target.getAbsolutePath();
    }
}

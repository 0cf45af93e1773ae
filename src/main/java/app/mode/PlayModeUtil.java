package app.mode;

import android.content.Context;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import util.AppHolder;

/**
 * The four play modes the mode button cycles through, with their names and icons, and the mode
 * saved in the preferences ("play mode" holds the mode's number below).
 */
public final class PlayModeUtil {
    // {repeat, order} of each mode, by its saved number: shuffle, repeat all, repeat one, in order
    private static final int[][] MODES = {{MusicQueue.REPEAT_ALL, 1}, {MusicQueue.REPEAT_ALL, 0},
            {MusicQueue.REPEAT_ONE, 0}, {MusicQueue.REPEAT_NONE, 0}};
    private static final int[] NAMES = {R.string.play_mode_shuffle, R.string.play_mode_repeat_all,
            R.string.play_mode_repeat_one, R.string.play_mode_order};
    private static final int[] ICONS = {R.drawable.ic_play_mode_shuffle, R.drawable.ic_play_mode_repeat_all,
            R.drawable.ic_play_mode_repeat_one, R.drawable.ic_play_mode_order};

    private PlayModeUtil() {
    }

    private static int indexOf(MusicQueue<?> mode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i][0] == mode.getRepeat() && MODES[i][1] == mode.getOrder()) {
                return i;
            }
        }
        return 1;
    }

    private static <T> MusicQueue<T> modeAt(int index) {
        int[] mode = MODES[index >= 0 && index < MODES.length ? index : 1];
        return MusicQueue.create(mode[0], mode[1]);
    }

    /**
     * The mode saved last; repeat all when none was saved.
     */
    public static <T> MusicQueue<T> getSavedMode() {
        return modeAt(MusicPreferences.getInstance().getPlayMode());
    }

    public static void saveMode(MusicQueue<?> mode) {
        MusicPreferences.getInstance().setPlayMode(indexOf(mode));
    }

    /**
     * The toast shown on a mode change: the new mode's name.
     */
    public static int getMessage(MusicQueue<?> oldMode, MusicQueue<?> newMode) {
        return NAMES[indexOf(newMode)];
    }

    public static int getModeIcon(MusicQueue<?> mode) {
        return ICONS[indexOf(mode)];
    }

    /**
     * The mode's name; a null context uses the application's.
     */
    public static String getModeName(Context context, MusicQueue<?> mode) {
        Context c = context != null ? context : AppHolder.getInstance().getContext();
        return c.getString(NAMES[indexOf(mode)]);
    }

    /**
     * The mode after the current one in the button's cycle.
     */
    public static MusicQueue<Music> getNextMode() {
        return modeAt((indexOf(AudioController.getInstance().getPlayMode()) + 1) % MODES.length);
    }
}

/*
 * Checks ThemeManager's choices: a preset, dark mode and the way back to the day theme, an accent
 * colour pushed to tagged views, and a picture skin that is added, edited and deleted. After a
 * change, restart makes a new ThemeManager, and the test reads back the current theme the dropped
 * one left saved. setUp registers an AudioController listener that records each theme passed to
 * onThemeChanged. Tests can then check that the last theme told is the current one.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.Refreshable;
import app.theme.NativeAdListener;
import app.theme.Theme;
import testutil.Player;

/** Themes as the theme screen and the settings switch them through ThemeManager; "restart" drops the singleton. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Theme> told = new ArrayList<>();
    private ThemeManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh instance, not the one a previous test changed.
        manager = restart();
        AudioController.getInstance().addListener(new Refreshable() {
            @Override
            public void onThemeChanged(Theme theme) {
                told.add(theme);
            }
        });
    }

    @Test
    public void presetChoiceIsToldAndSurvivesARestart() throws Exception {
        List<DefaultColorTheme> presets = manager.getPresetThemes(false);
        manager.setTheme(presets.get(5));
        // assertSame: listeners get the very preset object that was set.
        assertSame(presets.get(5), told.get(told.size() - 1));
        // assertEquals, since the restarted manager holds a new object.
        assertEquals(presets.get(5), restart().getCurrentTheme());
    }

    @Test
    public void darkModeTurnsOnAndBackToTheDayTheme() throws Exception {
        DefaultColorTheme day = manager.getPresetThemes(false).get(3);
        manager.setTheme(day);
        manager.setDarkMode(true);
        assertTrue(manager.getCurrentTheme() instanceof DarkTheme);
        // Dark mode is still on after a restart.
        assertTrue(restart().getCurrentTheme().isNightMode());

        // The restart replaced the singleton, so the old reference is no longer the one
        // getInstance returns.
        manager = ThemeManager.getInstance();
        manager.setDarkMode(false);
        // Lets work handed to the data thread or posted to the main looper run before the theme is
        // read.
        Player.flushData();
        Player.idle(10);
        assertEquals(day, manager.getCurrentTheme());
        // The theme last told to listeners is the current object itself.
        assertSame(manager.getCurrentTheme(), told.get(told.size() - 1));
        assertEquals(day, restart().getCurrentTheme());
    }

    @Test
    public void accentColourReachesViewsColouredByTag() throws Exception {
        // The tree is root > inner > accent, plus item and own under root; accent sits one level
        // deeper than the others.
        LinearLayout root = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView accent = tagged("themeColor");
        TextView item = tagged("itemTextColor");
        TextView own = tagged("mine");
        inner.addView(accent);
        root.addView(inner);
        root.addView(item);
        root.addView(own);
        // a screen styles its own tags first; the rest fall to the default colouring
        NativeAdListener screen = (theme, tag, view) -> {
            // Returning false leaves the view to the default colouring by tag; true means the
            // screen coloured it.
            if (!"mine".equals(tag)) return false;
            ((TextView) view).setTextColor(theme.getColor() ^ 0x00FFFFFF);
            return true;
        };
        // Re-applies the theme on each change, so setAccentColor reaches these views through
        // onThemeChanged.
        AudioController.getInstance().addListener(new Refreshable() {
            @Override
            public void onThemeChanged(Theme theme) {
                ThemeManager.getInstance().applyTheme(root, screen);
            }
        });
        manager.applyTheme(root, screen);
        // The "itemTextColor" tag gets the theme's text colour.
        assertEquals(manager.getCurrentTheme().getTextColor(), item.getCurrentTextColor());

        manager.setAccentColor(0xFF00FF00);
        // The "themeColor" tag gets the new accent.
        assertEquals(0xFF00FF00, accent.getCurrentTextColor());
        // The screen's own colouring: 0xFF00FF00 ^ 0x00FFFFFF = 0xFFFF00FF, which keeps alpha and
        // inverts RGB.
        assertEquals(0xFFFF00FF, own.getCurrentTextColor());
        assertEquals(0xFF00FF00, restart().getCurrentTheme().getColor());
    }

    @Test
    public void pictureSkinIsAddedEditedAndDeleted() throws Exception {
        // Builds a skin from a PNG on disk; prepareResources must succeed before it is added.
        PictureColorTheme skin = manager.createPictureTheme(picture("skin1.png"));
        assertTrue(skin.prepareResources(context));
        manager.addSkinTheme(skin);
        manager.setTheme(skin);
        // 17 with skins included, against 16 after removal, so the added skin counts as one entry.
        assertEquals(17, manager.getPresetThemes(true).size());
        manager = restart();
        // After the restart the current theme must report type 2; the next lines cast it to
        // PictureColorTheme.
        assertEquals(2, manager.getCurrentTheme().getThemeType());

        PictureColorTheme source = (PictureColorTheme) manager.getCurrentTheme();
        // The edited copy gets a new image and a blur radius of 10, then replaceTheme swaps it in
        // for the saved skin.
        PictureColorTheme edited = source.copy(false);
        edited.setImagePath(picture("skin2.png"));
        edited.setBlurRadius(10);
        assertTrue(edited.prepareResources(context));
        manager.replaceTheme(source, edited);
        manager.setTheme(edited);
        PictureColorTheme reloaded = (PictureColorTheme) restart().getCurrentTheme();
        assertEquals(edited.getImagePath(), reloaded.getImagePath());
        assertEquals(10, reloaded.getBlurRadius());

        manager = ThemeManager.getInstance();
        manager.removeSkinTheme(reloaded);
        assertEquals(16, manager.getPresetThemes(true).size());
        // Removing the skin that is current leaves the first non-skin preset as the current theme.
        assertEquals("the default preset takes over", manager.getPresetThemes(false).get(0), manager.getCurrentTheme());
    }

    private TextView tagged(String tag) {
        // Only the tag matters; applyTheme and the screen lambda pick colours by it.
        TextView view = new TextView(context);
        view.setTag(tag);
        return view;
    }

    private String picture(String name) throws Exception {
        // Writes a 40 x 80 bitmap of one colour as PNG into the app's files dir and returns its
        // absolute path; a name used again overwrites the file.
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static ThemeManager restart() throws Exception {
        // Drops only the ThemeManager singleton, so the next instance shows whatever the dropped
        // one saved.
        Player.drop(ThemeManager.class);
        return ThemeManager.getInstance();
    }
}

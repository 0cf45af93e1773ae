/*
 * The app-wide ThemeProvider. It keeps the current theme and stores it in a "preference_theme"
 * PreferenceStore. The first getCurrentTheme builds the theme from stored keys: theme_type 99
 * gives a dark theme, 1 a gradient PureColorTheme, and any other value a PictureColorTheme.
 * setTheme, setDarkMode and setAccentColor change the stored keys and tell AudioController
 * listeners and the widget. User skin images are kept as one "&&"-joined path string. A
 * PictureThemeLoader adds a cover bitmap, which is carried over to each new theme object. The
 * applyTheme overloads walk view trees and colour tagged views through a NativeAdListener, by
 * default ThemeViewColorizer.
 */
package theme;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.audio.AudioController;
import app.music.MusicPreferences;

import app.data.AsyncRunner;

import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import app.base.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import preference.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.theme.NativeAdListener;
import app.theme.Theme;
import skin.ThemeProvider;

import util.AppLog;
import app.util.CollectionUtil;
import util.MusicCompare;

public class ThemeManager implements ThemeProvider {

    /**
     * volatile because getCurrentTheme reads it outside the lock and ThemeRefreshTask replaces it
     * from the main thread.
     */
    volatile Theme currentTheme;
    /**
     * ThemeRefreshTask also reads this store, to check theme_type before it installs a prepared
     * theme.
     */
    final PreferenceStore preferences = new PreferenceStore("preference_theme");
    /**
     * Guards the first load of currentTheme in getCurrentTheme.
     */
    private final byte[] lock = new byte[0];
    private final ThemeViewColorizer colorizer = new ThemeViewColorizer();
    /**
     * Enabled on the first getCurrentTheme from the auto-skin preference, and later through
     * setAutoSkin.
     */
    private final PictureThemeLoader imageLoader = new PictureThemeLoader();

    public static final int[] DEFAULT_COLORS = new int[]{-12467, -13528577, -1146238, -7862, -1017613, -12918103, -43082, -11807503, -11692801, -2817798, -15019671, -555670, -29952, -10150146, -1101223};

    /**
     * Each row is {gradient start, gradient end, accent}. Row 0 supplies the default theme and
     * every fallback value. getPresetThemes turns all 16 rows into themes.
     */
    private static final int[][] PRESET_COLORS = {
            {-12150841, -16041375, -12467},
            {-11272192, -6152674, -12467},
            {-14802634, -14802634, -13528577},
            {-14445477, -14923182, -1146238},
            {-2117328, -4223981, -7862},
            {-6009106, -10544995, -1017613},
            {-3123903, -1542564, -12467},
            {-14008717, -15458483, -11692801},
            {-4374674, -9753486, -43082},
            {-3254208, -1922747, -7862},
            {-11118153, -7256389, -11807503},
            {-3123903, -6211420, -12467},
            {-14126767, -8935095, -12467},
            {-4307843, -13486705, -1017613},
            {-12942280, -14858886, -12918103},
            {-3188620, -1537380, -12467}

    };

    /**
     * Builds a fresh row-0 gradient theme. It is not saved; setTheme saves it when a caller passes
     * it there.
     */
    private PureColorTheme createDefaultTheme() {
        PureColorTheme defaultTheme = new PureColorTheme();
        int[] colors = PRESET_COLORS[0];
        defaultTheme.setStartColor(colors[0]);
        defaultTheme.setEndColor(colors[1]);
        defaultTheme.setColor(colors[2]);
        // The preset color is the theme's own accent. setAccentColor compares against it to decide
        // use_accent_color.
        defaultTheme.setPresetColor(defaultTheme.getColor());
        // When the user chose a custom accent, it replaces the preset accent on the theme's colour
        // while the preset colour stays, so that later comparisons still see a difference.
        if (preferences.getBoolean("use_accent_color", false))
            defaultTheme.setColor(preferences.getInt("theme_color", -12467));
        return defaultTheme;
    }

    /**
     * theme must be a PictureColorTheme for the cast. The two themes match when
     * MusicCompare.isSame holds for their image paths.
     */
    private static boolean isSamePicture(PictureColorTheme pictureColorTheme, DefaultColorTheme theme) {
        return MusicCompare.isSame(((PictureColorTheme) theme).getImagePath(), pictureColorTheme.getImagePath());
    }

    private List<DefaultColorTheme> loadSkinThemes() {
        List<DefaultColorTheme> list = new ArrayList<>();
        String skinUris = preferences.getString("skin_uris", null);
        if (!TextUtils.isEmpty(skinUris)) {
            for (String path : skinUris.split("&&")) {
                if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                    PictureColorTheme pictureColorTheme = new PictureColorTheme();
                    pictureColorTheme.setImagePath(path);
                    pictureColorTheme.setColor(-12467);
                    pictureColorTheme.setPresetColor(-12467);
                    list.add(pictureColorTheme);
                }
            }
        }
        return list;
    }

    private DefaultColorTheme loadCurrentTheme() {
        String colorTheme = preferences.getString("preference_color_theme", null);
        // Converts the old JSON setting into the separate keys and removes it. This runs before
        // theme_type is read, so the migrated type takes effect on this load and the conversion
        // happens only once.
        if (colorTheme != null) saveLegacyColorTheme(colorTheme);
        DefaultColorTheme theme;
        int themeType = preferences.getInt("theme_type", 1);
        // A missing theme_type counts as 1, so a fresh install gets the gradient theme built from
        // row 0.
        if (themeType == 99) {
            theme = new DarkTheme();
        } else if (themeType == 1) {
            theme = new PureColorTheme();
            int[] colors = PRESET_COLORS[0];
            PureColorTheme pureColorTheme = (PureColorTheme) theme;
            pureColorTheme.setStartColor(preferences.getInt("top_color", colors[0]));
            pureColorTheme.setEndColor(preferences.getInt("bottom_color", colors[1]));
        } else {
            theme = new PictureColorTheme();
            PictureColorTheme pictureColorTheme = (PictureColorTheme) theme;
            pictureColorTheme.setImagePath(preferences.getString("picture_path", ""));
            pictureColorTheme.setBlurRadius(preferences.getInt("theme_blur", 0));
            // These picture keys are read only for types other than 99 and 1. Missing keys give an
            // empty path and zero blur.
            pictureColorTheme.setMaskColor(preferences.getInt("theme_overlay_color", 1291845632));
        }
        theme.setColor(preferences.getInt("theme_color", -12467));
        // Without a stored preset accent, the preset color falls back to the accent color itself.
        theme.setPresetColor(preferences.getInt("preset_theme_color", theme.getColor()));
        // Every load creates a new object. Copying the bitmap keeps the auto-skin cover visible
        // across dark-mode switches.
        if (currentTheme != null) {
            theme.setBitmap(((DefaultColorTheme) currentTheme).getBitmap());
        }
        return theme;
    }


    /**
     * Null entries in the listener list are skipped. The widget is refreshed after every listener
     * has been told.
     */
    final void notifyThemeChanged(Theme theme) {
        for (Refreshable refreshable : AudioController.getInstance().getListeners()) {
            if (refreshable != null) refreshable.onThemeChanged(theme);
        }
        AudioController.getInstance().refreshWidget();
    }

    /**
     * Writes all keys in one putAll. Type-specific keys are written only for types 1 and 2. Saving
     * a dark theme (99) leaves the previous gradient or picture keys in place, and leaving dark
     * mode reads them back.
     */
    private void saveTheme(Theme theme) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("theme_type", theme.getThemeType());
        hashMap.put("theme_color", theme.getColor());
        hashMap.put("preset_theme_color", theme.getPresetColor());
        if (theme.getThemeType() == 1) {
            PureColorTheme pureColorTheme = (PureColorTheme) theme;
            hashMap.put("top_color", pureColorTheme.getStartColor());
            hashMap.put("bottom_color", pureColorTheme.getEndColor());
        } else if (theme.getThemeType() == 2) {
            PictureColorTheme pictureColorTheme = (PictureColorTheme) theme;
            hashMap.put("picture_path", pictureColorTheme.getImagePath());
            hashMap.put("theme_blur", pictureColorTheme.getBlurRadius());
            hashMap.put("theme_overlay_color", pictureColorTheme.getMaskColor());
        }
        preferences.putAll(hashMap);
    }

    /**
     * Joins the paths with "&&" and no trailing separator, for example "/a.png&&/b.png". An empty
     * list stores "". Every element must be a PictureColorTheme.
     */
    private void saveSkinThemes(List<DefaultColorTheme> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(((PictureColorTheme) list.get(i)).getImagePath());
            if (i != list.size() - 1) stringBuilder.append("&&");
        }
        preferences.putString("skin_uris", stringBuilder.toString());
    }

    private void saveLegacyColorTheme(String json) {
        int[] colors = PRESET_COLORS[0];
        int type = 1;
        int startColor = colors[0];
        int endColor = colors[1];
        int themeColor = colors[2];
        try {
            JSONObject object = new JSONObject(json);
            // Each optInt falls back to its row-0 default when the key is missing. When the JSON
            // does not parse at all, every value keeps its default.
            type = object.optInt("type", 1);
            startColor = object.optInt("leftBottomColor", startColor);
            endColor = object.optInt("rightTopColor", endColor);
            themeColor = object.optInt("themeColor", themeColor);
        } catch (JSONException e) {
            AppLog.error(ThemeManager.class.getSimpleName(), e);
        }
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("theme_type", type);
        hashMap.put("top_color", startColor);
        hashMap.put("bottom_color", endColor);
        hashMap.put("theme_color", themeColor);
        // The old key is removed even after a parse error, so a broken value is converted once to
        // defaults and never retried.
        preferences.putAllAndRemove(hashMap, "preference_color_theme");
    }

    @Override
    public NativeAdListener getColorizer() {
        return colorizer;
    }

    /**
     * The bitmap moves to the incoming theme before it is replaced, so an auto-skin cover survives
     * a user theme change. The theme is saved, then listeners are notified.
     */
    @Override
    public void setTheme(Theme theme) {
        if (currentTheme != null) {
            ((DefaultColorTheme) theme).setBitmap(((DefaultColorTheme) currentTheme).getBitmap());
        }
        currentTheme = theme;
        saveTheme(theme);
        notifyThemeChanged(theme);
    }

    /**
     * Double-checked lazy load. currentTheme is assigned before setEnabled runs, because disabling
     * the loader reads the theme back through this method. That call then returns at once instead
     * of loading again.
     */
    @Override
    public Theme getCurrentTheme() {
        if (currentTheme == null) synchronized (lock) {
            if (currentTheme == null) {
                currentTheme = loadCurrentTheme();
                imageLoader.setEnabled(MusicPreferences.getInstance().isAutoSkin());
            }
        }
        return currentTheme;
    }

    /**
     * New skins go to the front. A theme the list already contains (by equals) is not added twice,
     * and the list is rewritten either way.
     */
    public void addSkinTheme(PictureColorTheme pictureColorTheme) {
        List<DefaultColorTheme> skinThemes = loadSkinThemes();
        if (!skinThemes.contains(pictureColorTheme)) skinThemes.add(0, pictureColorTheme);
        saveSkinThemes(skinThemes);
    }

    /**
     * Builds a picture theme without storing it. A stored custom accent replaces the preset
     * accent, as in createDefaultTheme.
     */
    public PictureColorTheme createPictureTheme(String imagePath) {
        PictureColorTheme pictureColorTheme = new PictureColorTheme();

        pictureColorTheme.setPresetColor(-12467);
        pictureColorTheme.setColor(-12467);
        pictureColorTheme.setImagePath(imagePath);
        if (preferences.getBoolean("use_accent_color", false))
            pictureColorTheme.setColor(preferences.getInt("theme_color", -12467));
        return pictureColorTheme;
    }

    /**
     * Any stored skins come first, followed by one gradient theme for each preset row. With a
     * custom accent every theme takes that accent, while each keeps its own preset colour.
     */
    public List<DefaultColorTheme> getPresetThemes(boolean loadSkins) {

        List<DefaultColorTheme> themes = loadSkins ? loadSkinThemes() : new ArrayList<DefaultColorTheme>();
        for (int[] colors : PRESET_COLORS) {
            PureColorTheme pureColorTheme = new PureColorTheme();
            pureColorTheme.setStartColor(colors[0]);
            pureColorTheme.setEndColor(colors[1]);
            pureColorTheme.setColor(colors[2]);
            pureColorTheme.setPresetColor(pureColorTheme.getColor());
            themes.add(pureColorTheme);
        }
        if (preferences.getBoolean("use_accent_color", false)) {
            int accentColor = preferences.getInt("theme_color", -12467);
            for (DefaultColorTheme theme : themes) {
                theme.setColor(accentColor);
            }
        }
        return themes;
    }

    public void updateMusicTheme(Music music) {
        // The loader ignores this while auto-skin is off and when the cover path is unchanged.
        imageLoader.onMusicChanged(music);
    }

    public void removeSkinTheme(DefaultColorTheme defaultColorTheme) {
        List<DefaultColorTheme> skinThemes = loadSkinThemes();
        skinThemes.remove(defaultColorTheme);
        saveSkinThemes(skinThemes);
        Theme theme = getCurrentTheme();
        // Removing the active skin switches to the default theme through setTheme, which saves it
        // and notifies listeners.
        if (MusicCompare.isSame(defaultColorTheme, theme)) {
            setTheme(createDefaultTheme());
        } else if (theme.isNightMode()) {
            PureColorTheme defaultTheme = createDefaultTheme();
            defaultTheme.setColor(theme.getColor());
            saveTheme(defaultTheme);
            preferences.putInt("theme_type", 99);
            preferences.putInt("theme_type_last", defaultTheme.getThemeType());
        }
    }

    /**
     * Finds the stored skin whose image path matches sourceTheme and gives it editedTheme's path.
     * If none matches, editedTheme is appended at the end. Either way the list is saved.
     */
    public void replaceTheme(PictureColorTheme sourceTheme, PictureColorTheme editedTheme) {
        PictureColorTheme existing;
        List<DefaultColorTheme> skinThemes = loadSkinThemes();
        if ((existing = (PictureColorTheme) CollectionUtil.find(skinThemes, input -> isSamePicture(sourceTheme, input))) != null) {
            existing.setImagePath(editedTheme.getImagePath());
        } else {
            skinThemes.add(editedTheme);
        }
        saveSkinThemes(skinThemes);
    }

    public void setAutoSkin(boolean enabled) {
        imageLoader.setEnabled(enabled);
    }

    public void setDarkMode(boolean enabled) {
        DefaultColorTheme defaultColorTheme = (DefaultColorTheme) getCurrentTheme();
        // Entering dark mode remembers the current type, stores 99, reloads synchronously as a
        // DarkTheme with the bitmap carried over, and notifies. A call that asks for the mode
        // already in effect does nothing.
        if (enabled && !(defaultColorTheme instanceof DarkTheme)) {
            preferences.putInt("theme_type", 99);
            preferences.putInt("theme_type_last", defaultColorTheme.getThemeType());
            currentTheme = loadCurrentTheme();
            notifyThemeChanged(currentTheme);
        } else if (!enabled && (defaultColorTheme instanceof DarkTheme)) {
            preferences.putInt("theme_type", preferences.getInt("theme_type_last", 1));
            // Leaving dark mode restores the remembered type (1 when none is stored) and prepares
            // the theme through AsyncRunner. ThemeRefreshTask installs it only if theme_type still
            // matches, so switching dark mode back on meanwhile discards it.
            AsyncRunner.execute(new ThemeApplyTask(this, loadCurrentTheme()));
        }
    }

    /**
     * Custom-accent mode is on only while the accent differs from the current theme's preset.
     * Choosing the preset colour again turns it off. The current theme is changed in place and not
     * saved through saveTheme, because theme_color is written here directly.
     */
    public void setAccentColor(int accentColor) {
        Theme theme = getCurrentTheme();
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("use_accent_color", accentColor != theme.getPresetColor());
        hashMap.put("theme_color", accentColor);
        preferences.putAll(hashMap);
        theme.setColor(accentColor);
        notifyThemeChanged(theme);
    }

    private static volatile ThemeManager instance;

    /**
     * The app-wide theme manager that screens, adapters and the settings call.
     */
    public static ThemeManager getInstance() {
        // Double-checked singleton. The constructor does not load a theme; that waits for the
        // first getCurrentTheme.
        if (instance == null) synchronized (ThemeManager.class) {
            if (instance == null) instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The theme store behind the facade, which is this manager.
     */
    public ThemeProvider getThemeStore() {
        return this;
    }

    /**
     * Colours the tagged views under root with the current theme.
     */
    public void applyTheme(View root) {
        applyTheme(root, (Theme) null, null);
    }

    /**
     * Like applyTheme(View), but colorizer gets each tagged view first.
     */
    public void applyTheme(View root, NativeAdListener colorizer) {
        applyTheme(root, (Theme) null, colorizer);
    }

    /**
     * Walks the tree under root. Each view with a tag goes to colorizer first (may be null) and,
     * unless that handled it, to the default ThemeViewColorizer. A null theme means the current
     * one.
     */
    public void applyTheme(View root, Theme theme, NativeAdListener colorizer) {
        // The theme is resolved once at the root and passed down, so the whole tree is coloured
        // with one theme.
        if (theme == null) theme = getCurrentTheme();
        Object tag = root.getTag();
        // A view without a tag is left as it is, but its children are still visited.
        if (tag != null && (colorizer == null || !colorizer.applyTheme(theme, tag, root))) {
            getColorizer().applyTheme(theme, tag, root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, colorizer);
            }
        }
    }

    /**
     * Colours a single view with a fixed style (for example ThemeStyle.DIVIDER on a list) under
     * the given tag, whatever the view's own tag is.
     */
    public void applyTheme(View view, NativeAdListener style, Object tag) {
        // style must not be null. The view's own tag is ignored in favour of the tag given here.
        style.applyTheme(getCurrentTheme(), tag, view);
    }
}

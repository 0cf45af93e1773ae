/*
 * Tests the theme picker and the picture theme editor opened from the start screen's drawer,
 * deleting a skin, and the accent colour dialog from settings. Each change is judged by
 * ThemeManager's current theme, the start screen's background drawable and its selected tab
 * colour. restartThemes builds a new ThemeManager, so reading the theme after it checks what was
 * stored rather than what was held in memory. Setup scans one song and restarts the player and the
 * themes before opening MainActivity. image() writes a one-colour 300×300 PNG to stand in for a
 * picked picture.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.crop.CropActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import app.dialog.AccentColorDialog;
import app.dialog.SkinDeleteDialog;
import app.theme.Theme;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;
import theme.ThemeManager;

/** The theme picker, the picture theme editor, deleting a skin and the accent colour, seen on the start screen behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        new MusicFolder().song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        // Fresh theme state before the start screen reads it.
        restartThemes();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player.settle(main);
    }

    @Test
    public void pickingAPresetColoursTheOpenScreens() throws Exception {
        ActivityTheme themes = openThemes();
        // The third preset, shown in tile 3.
        PureColorTheme preset = (PureColorTheme) ThemeManager.getInstance().getPresetThemes(false).get(2);
        tile(themes, 3).performClick();   // the "add picture" tile comes first
        // Waits until the pick applies. The start screen's gradient then has the preset's start
        // and end colours, the tile shows its selected mark, and a rebuilt manager still reports
        // the preset.
        assertTrue(Player.waitFor(() -> preset.equals(current())));
        assertArrayEquals(new int[]{preset.getStartColor(), preset.getEndColor()}, ((GradientDrawable) background(main)).getColors());
        assertEquals(View.VISIBLE, tile(themes, 3).findViewById(R.id.item_theme_select).getVisibility());
        assertEquals(preset, restartThemes().getCurrentTheme());
    }

    @Test
    public void pictureThemeIsMadeFromAnImageEditedAndSaved() throws Exception {
        ActivityTheme themes = openThemes();
        tile(themes, 0).performClick();
        // Tile 0 asks for a picture with ACTION_PICK. The answer hands back a blue image file,
        // after which the screen starts a crop request.
        Intent pick = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(0xFF3366CC))));
        Player.idle(10);
        Intent crop = shadowOf(themes).getNextStartedActivityForResult().intent;
        // CropActivity runs on that crop intent, and its result code and intent are passed back to
        // the theme screen unchanged.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        shadowOf(themes).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(Player.waitFor(() -> current().getThemeType() == 2));
        String picture = ((PictureColorTheme) current()).getImagePath();
        BufferedImage cut = ImageIO.read(new File(picture));
        // The saved picture's width-to-height ratio matches the display's within 0.02.
        assertEquals("cut to the screen's shape", cut.getWidth() * 1f / cut.getHeight(),
                themes.getResources().getDisplayMetrics().widthPixels * 1f / themes.getResources().getDisplayMetrics().heightPixels, 0.02f);

        Toolbar toolbar = themes.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_edit).isVisible());
        // The edit item starts ActivityThemeEdit, built here from the started intent.
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        ActivityThemeEdit editor = Robolectric.buildActivity(ActivityThemeEdit.class, shadowOf(themes).getNextStartedActivity()).setup().get();
        Player.settle(editor);
        ((SeekBar) editor.findViewById(R.id.image_edit_blur)).setProgress(20, true);
        ((SeekBar) editor.findViewById(R.id.image_edit_alpha)).setProgress(200, true);
        // Blur 20 and alpha 200 are set, then the screen settles before saving.
        Player.settle(editor);
        editor.findViewById(R.id.crop_image_save).performClick();
        assertTrue(Player.waitFor(() -> ((PictureColorTheme) current()).getBlurRadius() == 20));
        assertTrue(editor.isFinishing());
        // the blue picture under a black mask of alpha 200
        int shown = pixel(background(main));
        // A black mask of alpha 200 leaves 55/255 of each channel: 0x33 gives 51·55/255 = 11, 0x66
        // gives 22, and 0xCC gives 44, each checked within 3.
        assertEquals(0x33 * 55 / 255, Color.red(shown), 3);
        assertEquals(0x66 * 55 / 255, Color.green(shown), 3);
        assertEquals(0xCC * 55 / 255, Color.blue(shown), 3);

        // After a rebuild the image path, blur radius and mask colour are all read back from
        // storage.
        PictureColorTheme saved = (PictureColorTheme) restartThemes().getCurrentTheme();
        assertEquals(picture, saved.getImagePath());
        assertEquals(20, saved.getBlurRadius());
        assertEquals(Color.argb(200, 0, 0, 0), saved.getMaskColor());
    }

    @Test
    public void theThemeScreenOpensWithEditOnlyWhileAPictureThemeIsCurrent() throws Exception {
        ThemeManager store = ThemeManager.getInstance();
        // Builds the picture theme directly through the manager instead of through the picker.
        PictureColorTheme skin = store.createPictureTheme(image(0xFF3366CC).getPath());
        store.addSkinTheme(skin);
        store.setTheme(skin);
        ActivityTheme themes = openThemes();
        Toolbar toolbar = themes.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_edit).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        assertEquals(ActivityThemeEdit.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        // With the first preset current, a newly opened theme screen hides the edit item.
        store.setTheme(store.getPresetThemes(false).get(0));
        assertFalse(((Toolbar) openThemes().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit).isVisible());
    }

    @Test
    public void customSkinIsDeleted() throws Exception {
        ThemeManager store = ThemeManager.getInstance();
        PictureColorTheme skin = store.createPictureTheme(image(0xFF3366CC).getPath());
        // The skin's resources must prepare successfully before it is added.
        assertTrue(skin.prepareResources(context));
        store.addSkinTheme(skin);
        store.setTheme(skin);
        ActivityTheme themes = openThemes();
        // Long-pressing tile 1, which holds the skin, opens SkinDeleteDialog.
        tile(themes, 1).performLongClick();
        Player.settle(themes);
        dialog(themes, SkinDeleteDialog.class).requireView().findViewById(R.id.skin_delete).performClick();
        Player.settle(themes);
        assertFalse(store.getPresetThemes(true).contains(skin));
        // After deletion the list holds 17 tiles: the add-picture tile plus 16 others.
        assertEquals(1 + 16, ((RecyclerView) themes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        PureColorTheme first = (PureColorTheme) store.getPresetThemes(false).get(0);
        assertEquals("the default theme takes over", first, current());
        assertArrayEquals(new int[]{first.getStartColor(), first.getEndColor()}, ((GradientDrawable) background(main)).getColors());
    }

    @Test
    public void accentColourIsPickedFromTheGridAndTheWheel() throws Exception {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Player.settle(settings);
        settings.findViewById(R.id.preference_accent_color).performClick();
        Player.settle(settings);
        View view = dialog(settings, AccentColorDialog.class).requireView();
        RecyclerView grid = view.findViewById(R.id.accent_color_recycler);
        // Picking grid position 1 and pressing OK gives DEFAULT_COLORS[1] to both the theme and
        // the selected tab text.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.accent_color_image).performClick();
        view.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(ThemeManager.DEFAULT_COLORS[1], current().getColor());
        assertEquals(ThemeManager.DEFAULT_COLORS[1], selectedTabColour());

        settings.findViewById(R.id.preference_accent_color).performClick();
        Player.settle(settings);
        view = dialog(settings, AccentColorDialog.class).requireView();
        grid = view.findViewById(R.id.accent_color_recycler);
        // the rainbow circle after the presets opens the wheel
        grid.findViewHolderForAdapterPosition(ThemeManager.DEFAULT_COLORS.length).itemView.findViewById(R.id.accent_color_image).performClick();
        Player.settle(settings);
        View wheel = view.findViewById(R.id.accent_color_picker);
        // the wheel's right edge: hue 0 at full saturation
        long now = SystemClock.uptimeMillis();
        // A single down event at x = width - 1, halfway down. OK then saves Color.RED, which also
        // survives a manager rebuild.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        view.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(Color.RED, current().getColor());
        assertEquals(Color.RED, selectedTabColour());
        assertEquals(Color.RED, restartThemes().getCurrentTheme().getColor());
    }

    /** Opens the theme picker from the start screen's drawer. */
    private ActivityTheme openThemes() throws Exception {
        // The drawer item starts ActivityTheme, which is built from that intent.
        main.findViewById(R.id.slidingmenu_theme).performClick();
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Player.settle(themes);
        return themes;
    }

    private static View tile(ActivityTheme themes, int position) {
        // Only laid-out view holders are found; for a position off screen the holder is null and
        // this throws.
        return ((RecyclerView) themes.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Theme current() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    /** The start screen's themed background. */
    private static Drawable background(MainActivity main) {
        // The background is read from the parent of the fragment container.
        return ((View) main.findViewById(R.id.main_fragment_container).getParent()).getBackground();
    }

    private int selectedTabColour() {
        // The tab text colour for the selected state, with 0 when the list has none.
        return ((TabLayout) main.findViewById(R.id.tab_layout)).getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0);
    }

    private static int pixel(Drawable drawable) {
        // Draws the drawable at 100×100 and samples the centre pixel.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) {
        // Returns the first fragment of the type and fails the test when none is shown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A one-colour picture in the app's files, as a gallery would hand it over. */
    private File image(int colour) throws Exception {
        // The same file name is used on each call, so a later call overwrites the earlier picture.
        File file = new File(context.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drops the theme manager as a process end would. */
    private static ThemeManager restartThemes() throws Exception {
        // Drops the cached instance, so getInstance builds a new manager from what was stored.
        Player.drop(ThemeManager.class);
        return ThemeManager.getInstance();
    }
}

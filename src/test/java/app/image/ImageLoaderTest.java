/*
 * Loads covers through ImageLoader into bare ImageViews and checks the pixels or fallback
 * resources they end up with. setUp writes two songs and puts a solid-colour cover.png next to
 * only the first. The same helpers also check custom artwork set and reset through ArtworkRequest.
 * A third test pins a set with HomeScreenHelper and polls ShortcutManager until the launcher
 * receives the shortcut. Native graphics mode makes bitmaps hold real pixels, so a decoded cover
 * can be checked by its colour.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.data.MusicDataManager;
import app.music.HomeScreenHelper;
import app.music.MusicSetUtil;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Covers as the lists load them through ImageLoader, custom artwork, and pinning a set to the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MusicFolder folder;
    private List<Music> tracks;

    @Before
    public void setUp() throws Exception {
        folder = new MusicFolder();
        folder.song("covered/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("plain/b.wav", 7, "Beta", "Bob", "Blue", "Jazz");
        // Only the "covered" folder gets a picture, so Alpha has a folder cover and Beta has none.
        picture(new File(folder.root, "covered/cover.png"), 0xFF3366CC);
        // The tests take index 0 as Alpha and index 1 as Beta.
        tracks = MusicDataManager.getInstance().getMusicList(MusicSet.getDefault());
    }

    @Test
    public void folderCoverShowsInARowAndTheDefaultIconWithoutOne() throws Exception {
        ImageView covered = row();
        ImageLoader.loadMusicCover(covered, tracks.get(0));
        assertEquals(0xFF3366CC, centrePixel(await(covered)));

        ImageView plain = row();
        ImageLoader.loadMusicCover(plain, tracks.get(1));
        // With no cover found, the view falls back to the default music vector, identified by the
        // resource it was created from.
        assertEquals(R.drawable.vector_default_music, shadowOf(await(plain)).getCreatedFromResId());
    }

    @Test
    public void customAlbumArtworkShowsAndResetRemovesIt() throws Exception {
        MusicSet album = new MusicSet(-5, "Blue", 1);
        ArtworkRequest request = ArtworkRequest.forMusicSet(album);
        // Points the album's artwork at a picture in the cache directory, which must then win over
        // any other cover.
        request.setArtwork(Uri.fromFile(picture(new File(context.getCacheDir(), "pick.png"), 0xFFCC3300)));
        ImageView view = row();
        ImageLoader.loadMusicSetCover(view, album, R.drawable.vector_default_music_album);
        assertEquals(0xFFCC3300, centrePixel(await(view)));

        // After reset, a fresh view must show the fallback drawable passed to loadMusicSetCover,
        // not the picked picture.
        request.reset();
        ImageView after = row();
        ImageLoader.loadMusicSetCover(after, album, R.drawable.vector_default_music_album);
        assertEquals(R.drawable.vector_default_music_album, shadowOf(await(after)).getCreatedFromResId());
    }

    @Test
    public void pinningASetAsksForAShortcutThatOpensIt() throws Exception {
        MusicSet album = new MusicSet(-5, "Blue", 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeScreenHelper.addToHomeScreen(activity, album);
        ShortcutInfo pinned = null;
        // Polls up to 200 times, 10 ms each, because the pin request completes in the background.
        for (int i = 0; i < 200 && pinned == null; i++) {
            Thread.sleep(10);
            Player.idle(10);
            List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            if (!shortcuts.isEmpty()) pinned = shortcuts.get(0);
        }
        assertNotNull("the launcher was asked to pin", pinned);
        assertEquals("Blue", pinned.getShortLabel().toString());
        // The shortcut's intent carries the set as a string extra, which must parse back into an
        // equal MusicSet.
        String json = pinned.getIntent().getStringExtra(HomeScreenHelper.EXTRA_MUSIC_SET);
        assertEquals(album, MusicSetUtil.parseMusicSet(json));
    }

    /** An image view of a laid-out list row: Glide waits for a size. */
    private ImageView row() {
        ImageView view = new ImageView(context);
        // Fixed 48 by 48 layout params give Glide a target size without attaching the view to a
        // window.
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        return view;
    }

    /** Gives Glide's background decode and its main-thread hand-over time to finish. */
    private static Drawable await(ImageView view) throws Exception {
        // No early exit: it always waits about 1 s of real time, and the drawable may still be
        // null, which centrePixel's assertion then reports.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            Player.idle(10);
        }
        return view.getDrawable();
    }

    private static int centrePixel(Drawable drawable) {
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The pictures are one solid colour, so the centre pixel, at (32, 32) of a 64 by 64
        // bitmap, stands for the whole image.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static File picture(File file, int color) throws Exception {
        // A 64 by 64 ARGB_8888 bitmap filled with one colour; PNG is lossless, so the colour
        // decodes back unchanged.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file so a caller can turn it straight into a Uri.
        return file;
    }
}

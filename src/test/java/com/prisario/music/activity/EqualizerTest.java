/*
 * Drives the equalizer screen with clicks and real touch events while a song plays, then checks
 * the Android audio effects it opened and what the EqualizerManager saved. The nested shadows
 * record each effect's audio session in the static sessions map when it is set up, and remove it
 * when it is released. effect() looks up the live effect of a type on the player's session. The
 * Equalizer shadow answers band count, level range and band centres the way a device would.
 * restartEqualizer drops the manager singleton so saved values can be read back; it runs before
 * and after each test and inside tests.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.RotateStepBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.audio.AudioController;
import app.player.PlayerController;
import equalizer.EqualizerManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/**
 * The equalizer screen while a song plays: each control reaches its audio effect on the player's audio session (or the
 * player's channel volumes) and is kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1200dp", shadows = {EqualizerTest.SessionShadow.class, EqualizerTest.EqualizerSessionShadow.class,
        EqualizerTest.BassBoostShadow.class, EqualizerTest.VirtualizerShadow.class, EqualizerTest.PresetReverbShadow.class,
        EqualizerTest.LoudnessEnhancerShadow.class})
public class EqualizerTest {
    // Its audio session id is what every effect lookup is matched against.
    private AudioController audio;
    private ActivityEqualizer screen;

    @Before
    public void setUp() throws Exception {
        new MusicFolder().song("a/a.wav", 30, "Alpha", "Ann", "Stones", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The map is static and outlives each test, so it is emptied before a new player opens its
        // effects.
        SessionShadow.sessions.clear();
        restartEqualizer();
        audio = Player.restart();
        audio.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(100);
        screen = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        Player.settle(screen);
    }

    /** The next test class finds no equalizer of these tests (balance, boost) on its player. */
    @After
    public void tearDown() throws Exception {
        restartEqualizer();
    }

    @Test
    public void switchPresetAndBandSetTheEqualizerOfThePlayingSong() throws Exception {
        // Nothing has turned the equalizer on yet, so no Equalizer effect exists on the session.
        assertNull(effect(Equalizer.class));
        click(R.id.equalizer_box);
        Equalizer equalizer = effect(Equalizer.class);
        assertTrue(equalizer.getEnabled());

        click(R.id.equalizer_text_parent);
        popupRow("Rock").performClick();
        Player.idle(100);
        assertEquals("Rock", text(R.id.equalizer_text));
        // Levels are in millibels: Rock sets band 0 to 500, that is +5 dB, and band 2 to -100,
        // that is -1 dB.
        assertEquals(500, equalizer.getBandLevel((short) 0));
        assertEquals(-100, equalizer.getBandLevel((short) 2));

        // Tapping the middle of band 2's seek bar at its top edge lifts the band to the top of the
        // shadow's range, 1500 millibels, and the preset name falls back to Custom.
        touch(band(2), 0.5f, 0f);
        assertEquals(1500, equalizer.getBandLevel((short) 2));
        assertEquals("Custom", text(R.id.equalizer_text));
        restartEqualizer();
        assertTrue(EqualizerManager.getInstance().isEnabled());
        // The manager keeps bands in dB, so the saved 15 matches the 1500 millibels the effect
        // received.
        assertEquals(15f, EqualizerManager.getInstance().getEqualizer().getBands().getBand(2), 0f);
    }

    @Test
    public void customPresetIsSavedRenamedAndDeleted() throws Exception {
        click(R.id.equalizer_box);
        // Raising band 0 makes the state custom; the icon then opens the name dialog that stores
        // it as a preset.
        touch(band(0), 0.5f, 0f);
        click(R.id.equalizer_icon);
        enterName("Loud");
        assertEquals("Loud", text(R.id.equalizer_text));

        // Position 0 of the preset's menu leads to the name dialog, so this renames Loud to Bass.
        presetMenu("Loud", 0);
        enterName("Bass");
        assertEquals("Bass", text(R.id.equalizer_text));
        restartEqualizer();
        // Reading the name after a restart shows the rename was saved, not only displayed.
        assertEquals("Bass", EqualizerManager.getInstance().getCurrentState().getPreset().getName(screen));

        // Position 1 asks for confirmation; once confirmed, the preset is deleted and the screen
        // falls back to Custom.
        presetMenu("Bass", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
        assertEquals("Custom", text(R.id.equalizer_text));
        restartEqualizer();
        click(R.id.equalizer_text_parent);
        // popupRow gives null for a missing row, so this shows the deleted preset is gone after a
        // restart.
        assertNull(popupRow("Bass"));
        assertNotNull(popupRow("Custom"));
    }

    @Test
    public void knobsAndReverbReachTheirEffects() throws Exception {
        click(R.id.equalizer_box);
        // A tap at the middle of the knob's top edge sets the bass knob to half: BassBoost
        // strength 500 of 1000, saved as 0.5.
        touch(screen.findViewById(R.id.equalizer_bass_rotate), 0.5f, 0f);
        // Near the bottom edge the virtualizer knob reaches its full 1000.
        touch(screen.findViewById(R.id.equalizer_virtual_rotate), 0.5f, 0.95f);
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertEquals(1000, effect(Virtualizer.class).getRoundedStrength());

        click(R.id.equalizer_reverb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        Player.idle(100);
        assertEquals(PresetReverb.PRESET_LARGEHALL, effect(PresetReverb.class).getPreset());
        assertTrue(effect(PresetReverb.class).getEnabled());
        assertEquals("Large hall", text(R.id.equalizer_reverb));
        restartEqualizer();
        assertEquals(0.5f, EqualizerManager.getInstance().getBass(), 0f);
    }

    @Test
    public void volumeBoostAndBalanceReachTheEnhancerAndThePlayer() throws Exception {
        click(R.id.equalizer_volume_boost_box);
        // The middle of the volume boost bar must give a target gain of 500 millibels, give or
        // take 20.
        touch(screen.findViewById(R.id.equalizer_volume_boost_progress), 0.5f, 0.5f);
        LoudnessEnhancer enhancer = effect(LoudnessEnhancer.class);
        assertTrue(enhancer.getEnabled());
        assertEquals(500f, enhancer.getTargetGain(), 20f);

        click(R.id.equalizer_balance_box);
        // Half on the left knob sets the MediaPlayer's left volume to half of its right one, and
        // the value read back with true after a restart is 0.5.
        touch(screen.findViewById(R.id.equalizer_left_rotate), 0.5f, 0f);
        MediaPlayer player = mediaPlayer();
        assertEquals(0.5f * shadowOf(player).getRightVolume(), shadowOf(player).getLeftVolume(), 0.01f);
        restartEqualizer();
        assertEquals(0.5f, EqualizerManager.getInstance().getChannelVolume(true), 0f);
    }

    @Test
    public void resetRestoresFlat() throws Exception {
        click(R.id.equalizer_box);
        click(R.id.equalizer_text_parent);
        popupRow("Rock").performClick();
        touch(screen.findViewById(R.id.equalizer_bass_rotate), 0.5f, 0.95f);
        // Reset asks for confirmation first; after it, every band level, the bass strength and the
        // bass knob are 0 and the preset shows Flat.
        click(R.id.equalizer_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
        Equalizer equalizer = effect(Equalizer.class);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            assertEquals(0, equalizer.getBandLevel(band));
        }
        assertEquals(0, effect(BassBoost.class).getRoundedStrength());
        assertEquals("Flat", text(R.id.equalizer_text));
        assertEquals(0, ((RotateStepBar) screen.findViewById(R.id.equalizer_bass_rotate)).getProgress());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Player.idle(100);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View band(int index) {
        // getChildAt gives the laid-out child, which matches the band index only while all band
        // rows are on screen and unscrolled.
        return ((RecyclerView) screen.findViewById(R.id.equalizer_recycler)).getChildAt(index).findViewById(R.id.equalizer_item_seek);
    }

    /** A tap through the screen at a point of the view (fractions of its size), then the screen's 100 ms knob delay. */
    private void touch(View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at x 20 in the window, 200 wide, with fx 0.5 is tapped at x 120.
        float x = at[0] + fx * view.getWidth();
        float y = at[1] + fy * view.getHeight();
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and one point, so the view sees a tap rather than a drag;
        // sending it through the activity routes it by window coordinates, so each touched control
        // must lie inside the configured screen size.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Player.idle(200);
    }

    private static View popupRow(String name) {
        // The preset list shows in the application's latest popup window, so the click that opens
        // it must come first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = popup.getContentView().findViewById(R.id.equalizer_popup_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Returns null rather than failing, so tests can also check that a preset is absent.
            if (name.equals(((TextView) row.findViewById(R.id.equalizer_popup_item_name)).getText().toString())) return row;
        }
        return null;
    }

    private void enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.equalizer_name_edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
    }

    /** Long-presses the preset's row in the preset list and picks the item at this position of its menu. */
    private void presetMenu(String name, int item) {
        click(R.id.equalizer_text_parent);
        popupRow(name).performLongClick();
        // The long press opens the row's menu as the latest popup, and that popup's content view
        // is itself the ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick is given the child view at that position, so the menu item must be laid
        // out.
        menu.performItemClick(menu.getChildAt(item), item, item);
        Player.idle(100);
    }

    /** The live effect of this type on the playing song's audio session, or null. */
    private <T extends AudioEffect> T effect(Class<T> type) {
        // Only effects not yet released stay in the map; if several live effects of one type share
        // the session, the HashMap's order decides which one comes back.
        for (Map.Entry<AudioEffect, Integer> opened : SessionShadow.sessions.entrySet()) {
            if (type.isInstance(opened.getKey()) && opened.getValue() == audio.getAudioSessionId()) {
                return type.cast(opened.getKey());
            }
        }
        return null;
    }

    private MediaPlayer mediaPlayer() throws Exception {
        // The MediaPlayer sits two private fields deep, in AudioController.player and then
        // PlayerController.mediaPlayer; renaming either field breaks this lookup.
        Field player = AudioController.class.getDeclaredField("player");
        Field media = PlayerController.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        media.setAccessible(true);
        return (MediaPlayer) media.get(player.get(audio));
    }

    /** A new process's EqualizerManager, read from what was saved. */
    private static void restartEqualizer() throws Exception {
        // Tests call this after a change so that their checks read the manager back from what was
        // stored rather than from memory.
        Player.drop(EqualizerManager.class);
    }

    /** Records the audio session each effect opens on (Robolectric's own shadow misses this SDK's native_setup). */
    @Implements(AudioEffect.class)
    public static class SessionShadow extends ShadowAudioEffect {
        /**
         * Static because each effect gets its own shadow instance while tests need to see all of
         * them; the key is the real effect object.
         */
        static final Map<AudioEffect, Integer> sessions = new HashMap<>();
        @RealObject
        AudioEffect effect;

        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                String address, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            // Records the session from the setup arguments and reports success, so the effect is
            // built without a native layer.
            sessions.put(effect, session);
            return AudioEffect.SUCCESS;
        }

        @Implementation
        protected void native_release() {
            // Releasing an effect removes it, so effect() finds only the ones still open.
            sessions.remove(effect);
        }
    }

    /** The other effects, each named so that a test class run before with Robolectric's shadows does not keep them. */
    @Implements(BassBoost.class)
    public static class BassBoostShadow extends SessionShadow {
    }

    @Implements(Virtualizer.class)
    public static class VirtualizerShadow extends SessionShadow {
    }

    @Implements(PresetReverb.class)
    public static class PresetReverbShadow extends SessionShadow {
    }

    @Implements(LoudnessEnhancer.class)
    public static class LoudnessEnhancerShadow extends SessionShadow {
    }

    /** A phone's equalizer: five bands at the usual centres, levels within +-15 dB. */
    @Implements(Equalizer.class)
    public static class EqualizerSessionShadow extends SessionShadow {
        /**
         * Android's Equalizer reports band centres in milliHertz, one per band, so this shadow has
         * five bands.
         */
        private static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // AudioEffect packs parameters in native byte order, so the buffer is read the same
            // way.
            parameter.order(ByteOrder.nativeOrder());
            // The first int of the parameter buffer is the parameter id; for a centre frequency,
            // the band index follows at byte offset 4.
            switch (parameter.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return shorts((short) CENTERS.length);
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    // The device offers no presets of its own.
                    return shorts((short) 0);
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The Equalizer reads the level range as a pair of shorts, minimum then
                    // maximum, in millibels.
                    return shorts((short) -1500, (short) 1500);
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTERS[parameter.getInt(4)])));
                default:
                    // Any other parameter gets no default from this shadow.
                    return Optional.empty();
            }
        }

        private static Optional<ByteBuffer> shorts(short... values) {
            // Two bytes per short; rewind sets the position back to 0 so the reader starts at the
            // first value.
            ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (short value : values) buffer.putShort(value);
            return Optional.of((ByteBuffer) buffer.rewind());
        }
    }
}

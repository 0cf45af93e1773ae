/*
 * Checks the effect groups screen and the visualizer screen, both reached from the equalizer
 * screen while one song plays. setUp writes a song, grants audio read and record permissions,
 * restarts the player, starts the song and builds the equalizer screen. Each test then clicks one
 * of that screen's rows and builds the started activity through open. Effects are read by
 * reflection from EqualizerManager and the visualizer from VisualizerManager, so the field names
 * used here must match those classes. The NATIVE graphics mode lets drawing be checked on real
 * pixels.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.equalizer.VisualizerManager;
import com.prisario.music.model.equalizer.VisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.audio.AudioController;
import equalizer.EqualizerBands;
import equalizer.EqualizerManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The sound effects and the visualizer, both opened from the equalizer screen while a song plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    /**
     * The restarted player; every effect the manager opens must sit on its audio session id.
     */
    private AudioController audio;
    /**
     * Kept as a controller so a test can cycle the equalizer screen's lifecycle after another
     * screen was in front.
     */
    private ActivityController<ActivityEqualizer> screen;
    private ActivityEqualizer equalizer;

    @Before
    public void setUp() throws Exception {
        new MusicFolder().song("a/a.wav", 30, "Alpha", "Ann", "Stones", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.RECORD_AUDIO);
        audio = Player.restart();
        // Starts the first track so an audio session exists before the equalizer screen opens.
        audio.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(100);
        screen = Robolectric.buildActivity(ActivityEqualizer.class).setup();
        equalizer = screen.get();
        Player.settle(equalizer);
    }

    @Test
    public void anEffectGroupAppliesItsPresetToThePlayingSession() throws Exception {
        ActivityEffectGroup effects = open(R.id.equalizer_effect_group, ActivityEffectGroup.class);
        RecyclerView list = effects.findViewById(R.id.effect_group_recycle_view);
        // "Surround sound": the normal preset, a little bass boost, a wide virtualizer, a large hall.
        View item = list.findViewHolderForAdapterPosition(4).itemView;
        // The name check fails first if the group order changes and position 4 no longer holds
        // this row.
        assertEquals("Surround sound", item.<TextView>findViewById(R.id.group_effect_item_name).getText().toString());
        item.findViewById(R.id.group_effect_item_use).performClick();
        Player.settle(effects);

        assertEquals("In use", item.<TextView>findViewById(R.id.group_effect_item_use).getText().toString());
        assertTrue(effects.findViewById(R.id.effect_group_box).isSelected());
        // The equalizer screen below shows the group's preset; Robolectric's Equalizer has no band level range, so
        // the levels are read where the app keeps them.
        assertEquals("Normal", equalizer.<TextView>findViewById(R.id.equalizer_text).getText().toString());
        EqualizerBands bands = EqualizerManager.getInstance().getEqualizer().getBands();
        float[] levels = new float[bands.getCount()];
        for (int band = 0; band < levels.length; band++) levels[band] = bands.getBand(band);
        // The app keeps band levels in its own units; the Normal preset gives 3 on the two outer
        // bands and 0 in between.
        assertArrayEquals(new float[]{3, 0, 0, 0, 3}, levels, 0f);
        assertTrue(effect(Equalizer.class, "effect").getEnabled());
        // BassBoost and Virtualizer report strength in the range 0 to 1000, so the group sets 200
        // and 800.
        assertEquals(200, effect(BassBoost.class, "bassBoost").getRoundedStrength());
        assertEquals(800, effect(Virtualizer.class, "virtualizerEffect").getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEHALL, effect(PresetReverb.class, "presetReverb").getPreset());
        assertTrue(effect(PresetReverb.class, "presetReverb").getEnabled());
        // Back on the equalizer screen, its knobs and reverb row show the group's effects.
        screen.pause().stop().restart().resume();
        assertEquals("Large hall", equalizer.<TextView>findViewById(R.id.equalizer_reverb).getText().toString());
    }

    @Test
    public void theVisualizerDrawsTheSpectrumOfThePlayingSession() throws Exception {
        ActivityVisualizer screen = open(R.id.equalizer_visualizer, ActivityVisualizer.class);
        VisualizerView spectrum = (VisualizerView) screen.<ViewGroup>findViewById(R.id.visuali_framelayout).getChildAt(0);
        // Before any capture the spectrum view leaves every pixel of the bitmap at 0.
        assertFalse(drawsAnything(spectrum));

        // The live Visualizer is read from the manager's private field; opening the screen must
        // already have enabled it.
        Visualizer visualizer = (Visualizer) field(VisualizerManager.getInstance(), "visualizer");
        assertTrue(visualizer.getEnabled());
        ShadowVisualizer capture = shadowOf(visualizer);
        // The shadow's source supplies the FFT bytes; setting every byte to 100 gives each bin a
        // non-zero magnitude, so any bar drawing shows up.
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        // Hands one capture from this source to the visualizer's listener, after which the view
        // must paint something.
        capture.triggerDataCapture();
        assertTrue(drawsAnything(spectrum));
    }

    @Test
    public void theVisualizerOpensOnceTheRecordAudioPermissionIsAnswered() throws Exception {
        // Revokes the grant made in setUp, so the click has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        equalizer.findViewById(R.id.equalizer_visualizer).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(equalizer).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Robolectric also records the system's permission request activity, which is consumed
        // here so that the next started activity can be checked.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(equalizer).getNextStartedActivity().getAction());
        // Answers as denied; the visualizer screen opens all the same.
        equalizer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(ActivityVisualizer.class.getName(), shadowOf(equalizer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the equalizer screen's row and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        equalizer.findViewById(row).performClick();
        Intent started = shadowOf(equalizer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        Player.settle(activity);
        return activity;
    }

    /**
     * The manager's effect in the named field (Robolectric records the opened effects and their sessions only up to
     * Android 10), after checking that the manager's effects sit on the player's session.
     */
    private <T extends AudioEffect> T effect(Class<T> type, String name) throws Exception {
        EqualizerManager manager = EqualizerManager.getInstance();
        // A manager still tied to an older session fails here, before any effect is read.
        assertEquals(audio.getAudioSessionId(), field(manager, "sessionId"));
        // The Equalizer effect lives inside the object returned by getEqualizer, the other effects
        // directly in the manager.
        Object owner = type == Equalizer.class ? manager.getEqualizer() : manager;
        return type.cast(field(owner, name));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones; setAccessible lets private ones be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean drawsAnything(View view) {
        // createBitmap throws on a width or height of 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A new ARGB_8888 bitmap starts with every pixel 0, so any non-zero value means something
        // was drawn.
        return Arrays.stream(pixels).anyMatch(pixel -> pixel != 0);
    }
}

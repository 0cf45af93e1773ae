/*
 * Robolectric tests of the drawer's drive mode, the warning shown before it, the 4x2 home-screen
 * widget and the screen that pins widgets. The setup makes two songs of the album "Stones", starts
 * playback at the first and opens MainActivity. The drawer item is followed through fromDrawer(),
 * which asserts which screen was started and builds it. The widget test registers the app's update
 * receivers as installed providers, builds the playback service from the player's started intent,
 * and uses press() to carry a button's effect through: service intents first, then update
 * broadcasts to the widget's receiver. tearDown clears the system property that the pinning test
 * sets.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.MusicWidget4x2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import app.audio.AudioController;
import app.data.MusicDataManager;
import app.mode.PlayModeUtil;
import app.music.MusicPreferences;
import dialog.AddWidgetDialog;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Drive mode and its warning as the drawer opens them, and the home-screen widgets with the screen that pins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveAndWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Playback is started through it in setUp, and the tests read its playing state and play mode.
     */
    private AudioController audio;
    private MainActivity main;
    /**
     * Built only by the widget test, which needs the service to answer the widget's buttons.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 40, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 40, "Beta", "Bob", "Stones", "Rock");
        app.grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        audio = Player.restart();
        audio.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(100);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player.settle(main);
    }

    @After
    public void tearDown() {
        // The property set by the pinning test is cleared, so receiver export flags are not
        // validated in the other tests.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void driveModeShowsTheSongAndItsControlsAct() throws Exception {
        // With the warning turned off, the drawer item goes straight to drive mode, which
        // fromDrawer asserts.
        MusicPreferences.getInstance().setDriveWarning(false);
        ActivityDriveMode drive = (ActivityDriveMode) fromDrawer(ActivityDriveMode.class);
        assertEquals("Alpha", text(drive, R.id.drive_mode_title));
        assertEquals("Ann", text(drive, R.id.drive_mode_artist));
        // the skip buttons stay hidden while their setting is off
        assertEquals(View.GONE, drive.findViewById(R.id.drive_mode_forward).getVisibility());
        View playPause = drive.findViewById(R.id.drive_mode_play_pause);
        // The play-pause button is selected while a song plays, and clicking it pauses playback
        // and clears the selection.
        assertTrue(playPause.isSelected());
        playPause.performClick();
        assertFalse(audio.isPlaying());
        assertFalse(playPause.isSelected());
        drive.findViewById(R.id.drive_mode_next).performClick();
        Player.idle(100);
        assertEquals("Beta", text(drive, R.id.drive_mode_title));
        drive.findViewById(R.id.drive_mode_previous).performClick();
        Player.idle(100);
        assertEquals("Alpha", text(drive, R.id.drive_mode_title));
        View favorite = drive.findViewById(R.id.drive_mode_favorite);
        favorite.performClick();
        // The favourite is saved in the background, so the test waits until the button shows as
        // selected, then expects the song first in the set with id 1.
        assertTrue(Player.waitFor(() -> favorite.isSelected()));
        assertEquals("Alpha", MusicDataManager.getInstance().getMusicList(new MusicSet(1)).get(0).getTitle());
        // The mode's name before the click must differ from its name after, so the click changed
        // the play mode.
        String mode = PlayModeUtil.getModeName(context, audio.getPlayMode());
        drive.findViewById(R.id.drive_mode).performClick();
        assertNotEquals(mode, PlayModeUtil.getModeName(context, audio.getPlayMode()));
        drive.findViewById(R.id.drive_mode_queue).performClick();
        assertEquals(ActivityPlayQueue.class.getName(), shadowOf(drive).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWarningLeadsOnToDriveModeAndStaysOffAfterwards() throws Exception {
        // No setting is changed first, so the drawer item opens the warning rather than drive
        // mode.
        ActivityDriveRemind remind = (ActivityDriveRemind) fromDrawer(ActivityDriveRemind.class);
        remind.findViewById(R.id.drive_warning_cancel).performClick();
        assertTrue(remind.isFinishing());
        // Cancelling closes the warning and starts nothing.
        assertNull(shadowOf(remind).getNextStartedActivity());
        remind = (ActivityDriveRemind) fromDrawer(ActivityDriveRemind.class);
        remind.findViewById(R.id.drive_warning_confirm).performClick();
        assertTrue(remind.isFinishing());
        assertEquals(ActivityDriveMode.class.getName(), shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
        // Confirming starts drive mode and turns the warning off, so the last drawer tap must open
        // drive mode directly, as fromDrawer asserts.
        assertFalse(MusicPreferences.getInstance().isDriveWarning());
        fromDrawer(ActivityDriveMode.class);
    }

    @Test
    public void aWidgetShowsThePlayingSongAndItsButtonsAct() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // the launcher's list of providers: the receivers this app declares for widget updates
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), 0)) {
            // Each receiver found becomes an installed provider known to the shadow widget
            // manager.
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(context, receiver.activityInfo.name);
            widgets.addInstalledProvider(info);
        }
        // Built from the intent the player queued when playback began, so the service's first
        // command carries the real action.
        service = Robolectric.buildService(MusicPlayService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The widget is created from MusicWidget4x2 and its layout; the test asks for its view
        // again after each press to read the latest redraw.
        int id = widgets.createWidget(MusicWidget4x2.class, R.layout.widget_music_4x2);
        assertEquals("Alpha", text(widgets.getViewFor(id), R.id.widget_music_title));
        // The pause icon shows while a song plays, and the play icon once it is paused.
        assertEquals(R.drawable.ic_notify_pause, icon(widgets.getViewFor(id), R.id.widget_play_pause));

        press(widgets.getViewFor(id), R.id.widget_next);
        assertEquals("Beta", text(widgets.getViewFor(id), R.id.widget_music_title));
        assertEquals("Bob", text(widgets.getViewFor(id), R.id.widget_music_artist));
        press(widgets.getViewFor(id), R.id.widget_play_pause);
        assertFalse(audio.isPlaying());
        assertEquals(R.drawable.ic_notify_play, icon(widgets.getViewFor(id), R.id.widget_play_pause));
        press(widgets.getViewFor(id), R.id.widget_previous);
        assertEquals("Alpha", text(widgets.getViewFor(id), R.id.widget_music_title));
        // Tapping the widget's root starts MainActivity.
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWidgetScreenAsksTheLauncherToPinAWidgetOrTellsHow() throws Exception {
        // Android 14 refuses a receiver of the app's own broadcasts that does not say who may send to it, for apps
        // that target it as the manifest does (Robolectric reads no target from the binary manifest and says 24)
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        context.getApplicationInfo().targetSdkVersion = 34;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // With pinning supported, tapping the item asks the launcher to pin; after a wait, one 4x2
        // widget exists and the success toast shows.
        widgets.setRequestPinAppWidgetSupported(true);
        main.findViewById(R.id.slidingmenu_widget).performClick();
        ActivityWidget screen = Robolectric.buildActivity(ActivityWidget.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Player.settle(screen);
        // Adapter position 1 is checked by its title to be the 4x2 widget's entry.
        View item = ((RecyclerView) screen.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(context.getString(R.string.widget_music_4x2), text(item, R.id.widget_title));
        item.performClick();
        Player.idle(600);
        assertEquals(1, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicWidget4x2.class)).length);
        assertEquals(context.getString(R.string.dlg_add_widget_success), ShadowToast.getTextOfLatestToast());

        // Without pinning support, the same tap opens AddWidgetDialog instead, the first fragment
        // of the screen.
        widgets.setRequestPinAppWidgetSupported(false);
        item.performClick();
        Player.idle(100);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof AddWidgetDialog);
    }

    /** Taps a widget button and hands the service the intent it starts, then the widget its redraw, as Android does. */
    private void press(View widget, int button) throws Exception {
        // The button's click starts a service intent, as its pending intent would on a real home
        // screen.
        widget.findViewById(button).performClick();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Every queued intent is handed to the service with startId 2, until none remain.
            service.withIntent(intent).startCommand(0, 2);
        }
        Player.idle(100);
        // Each update broadcast the service sent is delivered by building the receiver named in
        // its component and calling onReceive directly.
        for (Intent sent : app.getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) {
                ((BroadcastReceiver) Class.forName(sent.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                        .onReceive(context, sent);
            }
        }
        // Clearing stops the next press from delivering these broadcasts again.
        app.clearBroadcastIntents();
    }

    private static int icon(View root, int id) {
        // The resource id the button's drawable was created from, compared with the expected icon.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the drawer's Drive mode item and opens the screen it starts, which must be the given one. */
    private Activity fromDrawer(Class<? extends Activity> expected) throws Exception {
        // Which screen this item starts depends on the drive-warning preference.
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        Player.settle(screen);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

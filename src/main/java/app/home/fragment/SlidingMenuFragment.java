/*
 * Drives the drawer menu: it shows the current track, the play mode and the active equalizer
 * preset, and turns item taps into activity launches or a switch of the main page. onViewCreated
 * wires every entry to onClick, hides the gift entry, marks the tab stored in MusicPreferences and
 * fills the hidden-folder entry, play mode and equalizer text. It then registers with
 * ConfigManager, and onDestroyView unregisters it. Updates arrive through onEvent, which handles
 * EnabledState, ThemeHolder and EventData, and through the @Subscribe handler onEqualizerChanged.
 */
package app.home.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.lb.library.AndroidUtil;

import app.artwork.EnabledState;
import app.audio.AudioController;
import app.image.ImageLoader;
import app.music.AppExitHelper;
import app.music.MusicPreferences;
import app.music.ShareHelper;

import app.base.BaseFragment;

import bus.Subscribe;
import config.ConfigManager;
import equalizer.EqualizerManager;
import equalizer.EqualizerState;
import event.EventData;
import gift.GiftManager;
import app.lock.LockScreenHelper;

import media.adfree.music.mp3player.R;

import app.mode.MusicQueue;
import app.mode.PlayModeUtil;
import app.theme.Theme;
import theme.ThemeHolder;
import app.rennovio.ColorUtils;
import app.util.MainThreadExecutor;
import util.ViewUtils;

public class SlidingMenuFragment extends BaseFragment implements View.OnClickListener, DrawerLayout.DrawerListener {
    private View mainMenuSkin;
    private ImageView albumImage, playModeImage;
    private TextView titleText, artistText, playModeText;
    private AppWallSidebarAnimLayout giftAnimLayout;
    private TextView equalizerTipsText;

    /**
     * Index 0 marks the library entry and 1 the playlist entry; any other index leaves both
     * unselected.
     */
    private void selectTabView(int menuIndex) {
        ViewUtils.setSelected(rootView.findViewById(R.id.slidingmenu_library), menuIndex == 0);
        ViewUtils.setSelected(rootView.findViewById(R.id.slidingmenu_playlist), menuIndex == 1);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof EnabledState) {
            // Only this branch checks rootView, so an EnabledState that arrives before the view
            // exists is ignored. The other branches use view fields directly.
            if (rootView != null)
                ViewUtils.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((EnabledState) event).getEnabled());
        } else if (event instanceof ThemeHolder) {
            ViewUtils.setBackground(mainMenuSkin, ((ThemeHolder) event).getTheme().getBackgroundDrawable());
        } else if (event instanceof EventData) {
            if (EqualizerManager.getInstance().isEnabled()) {
                EqualizerState equalizerState = EqualizerManager.getInstance().getCurrentState();
                equalizerTipsText.setText(equalizerState.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // On API 19 the spacer view takes the height of the navigation bar
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ShareHelper.setViewHeight(view.findViewById(R.id.navigation_bar_space), ShareHelper.getNavigationBarHeight(activity));
        }
        giftAnimLayout = view.findViewById(R.id.slidingmenu_gift_anim);
        view.findViewById(R.id.slidingmenu_library).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_playlist).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_now_playing).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_theme).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_model).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_gift).setOnClickListener(this);
        mainMenuSkin = view.findViewById(R.id.main_menu_skin);
        albumImage = view.findViewById(R.id.slidingmenu_album);
        titleText = view.findViewById(R.id.music_item_title);
        artistText = view.findViewById(R.id.music_item_artist);
        playModeImage = view.findViewById(R.id.slidingmenu_model_image);
        playModeText = view.findViewById(R.id.slidingmenu_model_text);
        equalizerTipsText = view.findViewById(R.id.sliding_menu_equalizer_tips);
        // The gift entry and its animation layout are hidden here, but onDrawerClosed still stops
        // the animation whenever the layout exists.
        giftAnimLayout.setVisibility(View.GONE);
        view.findViewById(R.id.slidingmenu_gift).setVisibility(View.GONE);
        selectTabView(MusicPreferences.getInstance().getMenuIndex());
        // Defaults to shown when the preference is absent, and goes through onEvent so it uses the
        // same path as later toggles.
        boolean showHiddenFolders = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onEvent(new EnabledState(showHiddenFolders));
        refreshSongs();
        // Passes a StateChange built here, so the tip is filled once without waiting for a real
        // change; onEqualizerChanged updates the text only when the change reports a preset or
        // enabled change.
        onEqualizerChanged(new EqualizerState.StateChange(true, false, false, false));
        // Registers only after every view field is assigned, so handlers called from then on find
        // them set.
        ConfigManager.getInstance().register(this);
    }

    /**
     * Reads the current play mode from AudioController and shows its icon and its name.
     */
    @Override
    public void refreshSongs() {
        super.refreshSongs();
        MusicQueue<Music> mode = AudioController.getInstance().getPlayMode();
        playModeImage.setImageResource(PlayModeUtil.getModeIcon(mode));
        playModeText.setText(PlayModeUtil.getModeName(null, mode));
    }

    @Override
    public void onPlayModeChanged() {
        refreshSongs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_now_playing:
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
            // The drawer closes first and the page switch runs 200 ms later. Comparing the stored
            // index turns a tap on the current page into a no-op, and the new index is saved
            // before the fragment is shown.
            case R.id.slidingmenu_playlist: {
                ((MainActivity) activity).closeDrawer();
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicPreferences.getInstance().getMenuIndex() != 1) {
                            MusicPreferences.getInstance().setMenuIndex(1);
                            selectTabView(1);
                            ((MainActivity) activity).showFragment(PlaylistFragment.newInstance(), false, true);
                            AppExitHelper.onPageSwitched(activity, true);
                        }
                    }
                }, 200);
                break;
            }
            // Mirrors the playlist case for index 0, showing MainFragment instead.
            case R.id.slidingmenu_library: {
                ((MainActivity) activity).closeDrawer();
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicPreferences.getInstance().getMenuIndex() != 0) {
                            MusicPreferences.getInstance().setMenuIndex(0);
                            selectTabView(0);
                            ((MainActivity) activity).showFragment(MainFragment.newInstance(), false, true);
                            AppExitHelper.onPageSwitched(activity, true);
                        }
                    }
                }, 200);
                break;
            }
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_theme:
                AndroidUtil.start(activity, ActivityTheme.class);
                break;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(activity, ActivityWidget.class);
                break;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, ActivitySetting.class);
                break;
            // Asks for confirmation in a dialog before finishing all tasks.
            case R.id.slidingmenu_quit:
                AppExitHelper.showExitDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new LockScreenHelper().finishAllTasks();
                    }
                });
                break;
            case R.id.slidingmenu_queue: {
                ActivityPlayQueue.start(activity, true);
                break;
            }
            // Only the mode is changed here; the label and icon are refreshed in
            // onPlayModeChanged.
            case R.id.slidingmenu_model: {
                AudioController.getInstance().setPlayMode(PlayModeUtil.getNextMode());
            }
            break;
            // The hidden folders screen opens only through AppExitHelper.checkAndRun, which
            // decides whether the runnable is executed.
            case R.id.slidingmenu_hidden_folders: {
                AppExitHelper.checkAndRun(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(activity);
                    }
                });
                break;
            }
            case R.id.slidingmenu_gift: {
                GiftManager.getInstance().show(activity);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        ConfigManager.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Leaves the tip untouched for changes that affect neither the preset nor the enabled flag.
     */
    @Subscribe
    public void onEqualizerChanged(EqualizerState.StateChange stateChange) {
        EqualizerState equalizerState = EqualizerManager.getInstance().getCurrentState();
        if (stateChange.isPresetChanged() || stateChange.isEnabledChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                equalizerTipsText.setText(equalizerState.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }

    /**
     * The blurBackground tag casts the theme, so it requires the current theme to be a
     * DefaultColorTheme. themeSelectList tints images and colors text with a state list built from
     * the text color and the theme color, following the selected state set by selectTabView.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View target) {
        if ("blurBackground".equals(tag)) {
            ViewUtils.setBackground(target, ((DefaultColorTheme) theme).getBitmapOrDefaultDrawable());
            return true;
        } else if ("themeSelectList".equals(tag)) {
            if (target instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) target, ColorUtils.createColorStateList(theme.getTextColor(), theme.getColor()));
            } else if (target instanceof TextView) {
                ((TextView) target).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, target);
    }

    /**
     * Updates the drawer header with the new track, using the large album drawable as the
     * placeholder while the cover loads.
     */
    @Override
    public void onMusicChanged(Music playMusic) {
        super.onMusicChanged(playMusic);
        titleText.setText(playMusic.getTitle());
        artistText.setText(playMusic.getArtist());
        ImageLoader.loadMusicCoverWithPlaceholder(albumImage, playMusic, R.drawable.th_album_large);
    }

    @Override
    public void onDrawerClosed(View view) {
        if (giftAnimLayout != null) {
            giftAnimLayout.stopAnimation();
        }
    }
}

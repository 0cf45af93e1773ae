/*
 * Bottom sheet for the current or given song that combines a volume control with song actions. The
 * volume row has a mute toggle and a seek bar linked to the stream volume. It stays in step
 * through refreshEffects while the dialog is registered as a PlayerManager listener between view
 * creation and destruction. Each menu click closes the sheet, then opens an activity or dialog, or
 * runs a task through AsyncRunner. The artist and album tasks look up a music set and then return
 * to the UI thread to open it.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.AppDialogFragment;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.PlayerManager;
import app.base.BaseMenuDialog;
import app.base.BaseMenuItems.MenuItem2;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.binding.ArgumentBuilder;
import app.music.ShareHelper;
import app.theme.Theme;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.ToastUtil;
import util.ViewUtils;
import media.adfree.music.mp3player.R;

public class VolumeBottomMenuDialog extends BaseMenuDialog implements PlayerManager.PlayerListener {

    /**
     * This is null until setMusic is called or bindHeader falls back to the song now playing.
     */
    private Music music;
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private ImageView volumeIcon;

    public static VolumeBottomMenuDialog newInstance() {
        return new VolumeBottomMenuDialog();
    }

    /**
     * The icon's selected state means muted, so flipping it and passing that same state to setMute
     * keeps the two in step.
     */
    private void onVolumeIconClick(View ignored) {
        volumeIcon.setSelected(!volumeIcon.isSelected());
        PlayerManager.getInstance().setMute(volumeIcon.isSelected());
    }

    private void onDetailsClick(View ignored) {
        dismiss();
        ArtistMenuDialog.newInstance(music, activity.getString(R.string.details))
                .show(getHostFragmentManager(), null);
    }

    private void showArtistRelative(MusicSet musicSet) {
        ActivityRelativeAlbum.startAlbum(activity, musicSet, true);
    }

    /**
     * Runs through AsyncRunner from onMenuItemClick. The lookup with -4 and the artist id happens
     * there, and only opening the screen is posted to the UI thread.
     */
    private void openArtistRelative() {
        final MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-4, music.getArtistId());
        activity.runOnUiThread(() -> showArtistRelative(musicSet));
    }

    private void showAlbumRelative(MusicSet musicSet) {
        ActivityRelativeAlbum.startAlbum(activity, musicSet, true);
    }

    /**
     * This follows the same pattern as openArtistRelative, using -5 and the album id.
     */
    private void openAlbumRelative() {
        MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-5, music.getAlbumId());
        activity.runOnUiThread(() -> showAlbumRelative(musicSet));
    }

    /**
     * Marks the song as hidden, then removes it from the player's list.
     */
    private void hideMusic() {
        MusicDataManager.getInstance().setHidden(music, true);
        AudioController.getInstance().removeMusic(music);
        ToastUtil.show(activity, R.string.succeed);
    }

    @Override
    protected void bindHeader(View headView, TextView titleView, ImageView imageView) {
        // With no song set, the header shows the one now playing.
        if (music == null) {
            music = AudioController.getInstance().getCurrentMusic();
        }
        titleView.setText(music.getTitle());
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_menu_song_detail);
        imageView.setOnClickListener(this::onDetailsClick);
    }

    /**
     * Pulls the stream volume into the controls. The mute icon turns on at volume 0, and a drag in
     * progress is not moved back when the bar already shows that value.
     */
    @Override
    public void refreshEffects() {
        int volume = PlayerManager.getInstance().getStreamVolume();
        volumeIcon.setSelected(volume == 0);
        if (volumeSeekBar.getProgress() != volume) {
            volumeSeekBar.setProgress(volume);
        }
    }

    /**
     * Unregistering here pairs with the registration in onViewCreated, so volume updates stop once
     * the views are gone.
     */
    @Override
    public void onDestroyView() {
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View targetView) {
        if ("dialogVolumeIcon".equals(tag)) {
            // A fixed white at about 70% alpha, used whatever the theme.
            ImageViewCompat.setImageTintList((ImageView) targetView, ColorStateList.valueOf(0xb3ffffff));
            ViewUtils.setBackground(targetView, DrawableUtils.createRoundRect(0, 0x1affffff));
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            // The corner radius is 8 dp, converted to pixels for this display.
            int radius = DensityUtil.dpToPx(targetView.getContext(), 8.0F);
            ((SeekBar) targetView).setProgressDrawable(DrawableUtils.createProgressDrawable(0x33ffffff, theme.getColor(), radius));
            ((SeekBar) targetView).setThumbColor(theme.getColor());
            return true;
        } else if ("dialogVolumeText".equals(tag)) {
            ((TextView) targetView).setTextColor(Color.WHITE);
            return true;
        } else if ("dialogDivider".equals(tag)) {
            targetView.setBackgroundColor(0x0dffffff);
            return true;
        }
        return super.applyTheme(theme, tag, targetView);
    }

    /**
     * titleView comes from the base class, so this call needs the header view to exist.
     */
    @Override
    public void setMusic(Music music) {
        super.setMusic(music);
        this.music = music;
        titleView.setText(music.getTitle());
    }

    /**
     * The title string ids also serve as the item ids that onMenuItemClick switches on.
     */
    @Override
    protected List<MenuItem2> getMenuItems() {
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        menuItems.add(MenuItem2.create(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        menuItems.add(MenuItem2.create(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        menuItems.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        menuItems.add(MenuItem2.create(R.string.hide_music, R.drawable.ic_menu_hide_music));
        menuItems.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        menuItems.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return menuItems;
    }

    @Override
    protected void onCreateBottomContent(LayoutInflater inflater, LinearLayout container) {
        inflater.inflate(R.layout.layout_bottom_menu_volume, container, true);
        volumeSeekBar = container.findViewById(R.id.dialog_seek_bar);
        volumeText = container.findViewById(R.id.dialog_volume_text);
        volumeIcon = container.findViewById(R.id.dialog_volume_icon);
        volumeIcon.setImageDrawable(ColorUtils.createStateListDrawable(activity,
                new int[]{R.drawable.vector_bottom_menu_volume, R.drawable.vector_bottom_menu_mute}));
        volumeIcon.setOnClickListener(this::onVolumeIconClick);
        // Progress maps one-to-one onto volume steps from 0 to the stream maximum.
        volumeSeekBar.setMax(PlayerManager.getInstance().getMaxVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setSeekBarTracking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSeekBarTracking(false);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume. Changes made in code, such as from
                // refreshEffects, only update the label.
                if (fromUser) {
                    PlayerManager.getInstance().setStreamVolume(progress);
                }
                // This converts to a percentage with integer truncation. For example, progress 7
                // of 15 gives 46.67, shown as "46%".
                progress = (int) (((float) progress / seekBar.getMax()) * 100);
                volumeText.setText(progress + "%");
            }

        });
        // This sets the starting position and label. The listener is already set, so the label is
        // filled in here too.
        refreshEffects();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The sheet closes before the action, which is why follow-up dialogs are shown through
        // getHostFragmentManager.
        dismiss();
        AppDialogFragment dialogFragment = null;
        Runnable runnable = null;
        switch (menuItem.getId()) {
            case R.string.add_to:
                ActivityPlaylistSelect.start(activity, music);
                break;
            case R.string.dlg_more_view_artist:
                runnable = this::openArtistRelative;
                break;
            case R.string.dlg_more_view_album:
                runnable = this::openAlbumRelative;
                break;
            case R.string.dlg_manage_artwork:
                dialogFragment = ArtworkDialog.newInstance(ArtworkRequest.forMusic(music));
                break;
            case R.string.dlg_ringtone_2:
                dialogFragment = CommonDialog.newInstanceWithData(6, new ArgumentBuilder().withMusic(music));
                break;
            case R.string.hide_music:
                runnable = this::hideMusic;
                break;
            case R.string.share:
                ShareHelper.shareMusic(activity, music);
                break;
            case R.string.delete:
                dialogFragment = CommonDialog.newInstanceWithData(1, new ArgumentBuilder().withMusic(music));
                break;
            case R.string.details:
                dialogFragment = ArtistMenuDialog.newInstance(music, activity.getString(R.string.details));
                break;
            default:
                break;
        }
        // At most one of the two is set. Runnables go to AsyncRunner and dialogs are shown on the
        // host fragment manager; the other cases have already acted inside the switch.
        if (runnable != null) {
            AsyncRunner.execute(runnable);
        } else if (dialogFragment != null) {
            dialogFragment.show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }
}

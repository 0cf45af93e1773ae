/*
 * Shows a bottom-menu dialog of actions for one track within the set it was opened from.
 * newInstance puts the track and set into the fragment arguments, and readArguments copies them
 * into the two fields. bindHeader, getMenuItems and onMenuItemClick all dereference those fields,
 * so they rely on readArguments having run first. The header is replaced by a custom title row
 * with a favorite toggle and a detail icon. The menu entries depend on the track's size and type
 * and on the set id, and each menu click dismisses the dialog before it starts an activity, opens
 * a follow-up dialog or calls the audio controller.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityYoutubeWeb;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.music.ArtworkLoader;
import app.music.ShareHelper;

import media.adfree.music.mp3player.R;

import app.util.AppStateUtils;
import app.rennovio.ColorUtils;
import app.audio.AudioController;
import app.base.BaseMenuDialog;
import app.base.BaseMenuItems;
import app.binding.ArgumentBuilder;
import app.theme.Theme;

public class MusicDetailDialog extends BaseMenuDialog {
    /**
     * The set the track was listed in; its id decides whether the last entry is remove or delete,
     * and it goes along with a remove request.
     */
    private MusicSet musicSet;
    private Music music;

    /**
     * The keys "music" and "set" must match the ones readArguments reads back.
     */
    public static MusicDetailDialog newInstance(Music music, MusicSet musicSet) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Clicks are ignored unless AppStateUtils allows them; the editor starts before the dialog is
     * dismissed.
     */
    private void onEditTagsClick(View view) {
        if (AppStateUtils.isClickAllowed()) {
            ActivityEditTags.startWithMusic(activity, music);
            dismiss();
        }
    }

    /**
     * The animation plays only when toggleFavorite returns true. The selected state is read back
     * from the track either way, so the icon follows the model rather than the click.
     */
    private void onFavoriteClick(ImageView imageView, View view) {
        if (AppStateUtils.isClickAllowed()) {
            if (AudioController.getInstance().toggleFavorite(music)) {
                ArtworkLoader.getInstance().animate(view);
            }
            imageView.setSelected(music.isFavorite());
        }
    }

    /**
     * The artist dialog is shown through the host fragment manager, the same one every follow-up
     * dialog here uses.
     */
    private void onDetailClick(View view) {
        dismiss();
        ArtistMenuDialog.newInstance(music).show(getHostFragmentManager(), null);
    }

    @Override
    protected void bindHeader(View view, TextView textView, ImageView imageView) {
        ((ViewGroup) view).removeAllViews();
        // Inflating with attachToRoot true puts the new title layout inside the header container
        // just cleared; the text and image views passed in are not used.
        LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_detail_title, (ViewGroup) view, true);
        // titleView is an inherited field; it is pointed at the new layout's title view before its
        // listener and text are set.
        titleView = view.findViewById(R.id.bottom_menu_title);

        titleView.setOnClickListener(v -> onEditTagsClick(v));
        titleView.setText(music.getDisplayName());
        ImageView favoriteIcon = view.findViewById(R.id.bottom_menu_title_icon);
        // The icon holds two drawables, normal and selected, and the selected flag set on the next
        // line picks between them.
        favoriteIcon.setImageDrawable(ColorUtils.createStateListDrawable(view.getContext(), new int[]{R.drawable.ic_menu_favorite, R.drawable.ic_menu_favorite_selected}));
        favoriteIcon.setSelected(music.isFavorite());
        favoriteIcon.setOnClickListener(v -> onFavoriteClick(favoriteIcon, v));
        ImageView detailIcon = view.findViewById(R.id.bottom_menu_title_icon_2);
        detailIcon.setImageResource(R.drawable.ic_menu_song_detail);
        detailIcon.setOnClickListener(v -> onDetailClick(v));
    }

    /**
     * Views are themed by tag. Returning true marks a view as handled, and any other tag falls
     * through to the base class.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogFavorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createColorStateList(theme.getTextColor(), 0xFFFF5A5A));
            return true;
        }
        if ("dialogTitleIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorStateList.valueOf(theme.getTextColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Entries are added in display order. Example: a track with size 0 gets play next, enqueue,
     * audio editor, share, YouTube search and remove or delete; add to, ringtone and manage
     * artwork are all dropped.
     */
    @Override
    protected List<BaseMenuItems.MenuItem2> getMenuItems() {
        boolean editable = true;
        // A track is editable only when its size is positive and its type is exactly 1.
        if (music.getSize() <= 0 || music.getType() != 1) {
            editable = false;
        }
        ArrayList<BaseMenuItems.MenuItem2> items = new ArrayList<>();
        items.add(BaseMenuItems.MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        if (editable) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        if (music.getSize() > 0) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_audio_editor));
        if (editable) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        items.add(BaseMenuItems.MenuItem2.create(R.string.youtube_search, R.drawable.ic_menu_youtube));
        // Set ids -11 and -2, and any positive id, offer remove; every other id, such as -6,
        // offers delete.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            items.add(BaseMenuItems.MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }

    /**
     * Each item, including an unknown id, dismisses the dialog first. The switch matches the
     * string resource id the item was created with in getMenuItems.
     */
    @Override
    protected void onMenuItemClick(BaseMenuItems.MenuItem2 menuItem) {
        BaseDialogFragment dialog;
        dismiss();

        switch (menuItem.getId()) {
            case R.string.add_to:
                ActivityPlaylistSelect.start(activity, music);
                return;
            case R.string.audio_editor_title:
                ActivityAudioEditor.startWithMusic(activity, music);
                return;
            case R.string.delete:
                // Delete passes only the track, while remove below also passes the set so the
                // common dialog knows which set to take it out of.
                dialog = CommonDialog.newInstanceWithData(1, new ArgumentBuilder().withMusic(music));
                dialog.show(getHostFragmentManager(), null);
                return;
            case R.string.dlg_manage_artwork:
                dialog = ArtworkDialog.newInstance(ArtworkRequest.forMusic(music));
                dialog.show(getHostFragmentManager(), null);
                return;
            case R.string.dlg_ringtone_2:
                dialog = CommonDialog.newInstanceWithData(6, new ArgumentBuilder().withMusic(music));
                dialog.show(getHostFragmentManager(), null);
                return;
            case R.string.operation_enqueue:
                AudioController.getInstance().appendMusic(music);
                return;
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(music);
                return;
            case R.string.remove:
                dialog = CommonDialog.newInstanceWithData(2, new ArgumentBuilder().withMusic(music).withMusicSet(musicSet));
                dialog.show(getHostFragmentManager(), null);
                return;
            case R.string.share:
                ShareHelper.shareMusic(activity, music);
                return;
            case R.string.youtube_search:
                ActivityYoutubeWeb.searchMusic(activity, music);
                return;
            default:
                return;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Restores the two fields from the keys written by newInstance.
        this.music = bundle.getParcelable("music");
        this.musicSet = bundle.getParcelable("set");
    }
}

/*
 * Asks for a name, then renames a set (target 1), creates or finds a playlist and adds a held
 * track list to it (target 2), or creates one and hands it on (target 0). Track lists travel
 * through CacheStore under the key "DialogNewPlayList" instead of the Bundle. The factories put a
 * list into the store, onCreateView reads it back, and onSaveInstanceState puts it there again so
 * that a recreated dialog finds it. onClick checks the name and then runs the branch chosen by
 * target.
 */
package app.dialog;

import app.artwork.MusicSetPair;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.audio.PlayQueue;
import app.base.BaseDialog;
import app.skin.SkinResolver;
import app.theme.Theme;
import app.data.MusicDataManager;
import app.util.CacheStore;
import app.util.EditTextUtils;
import app.util.KeyboardHelper;
import app.util.ToastUtil;

public class NewPlaylistDialog extends BaseDialog implements View.OnClickListener {
    private EditText nameEditText;
    /**
     * Defaults to 0 when the arguments lack it; 1, 2 and 0 each select a branch in onClick.
     */
    private int target;
    private MusicSet musicSet;
    private List<Music> musicList;

    /**
     * Only the target is stored; the cache is not written, so musicList gets whatever the store
     * holds for the shared key.
     */
    public static NewPlaylistDialog newTargetInstance(int target) {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    /**
     * For any target other than 1, the set's tracks are loaded now and passed on as a list; only a
     * rename keeps the set itself as a parcel.
     */
    public static NewPlaylistDialog newInstance(MusicSet musicSet, int target) {
        if (target != 1) {
            return newInstanceFromMusicList(MusicDataManager.getInstance().getMusicList(musicSet), target);
        }
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", musicSet);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    public static NewPlaylistDialog newInstanceFromMusicList(List<Music> list, int target) {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        CacheStore.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        newPlaylistDialog.setArguments(bundle);
        return newPlaylistDialog;
    }

    @Override
    protected int getSoftInputMode() {
        // Pans the window rather than resizing it, and asks for the keyboard to stay visible while
        // the dialog is open.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String text = EditTextUtils.getText(this.nameEditText, false);
            // An empty name or one that already exists shows a toast and returns early, leaving
            // the dialog open for another try.
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            } else if (MusicDataManager.getInstance().isNameExist(text)) {
                ToastUtil.show(activity, R.string.name_exist);
                return;
            } else {
                if (1 == target) {
                    // The copy keeps the old id and name, because musicSet is renamed in place
                    // below; the old name feeds the track filters and the listener notification.
                    MusicSet copy = new MusicSet();
                    copy.copyFrom(musicSet);
                    MusicDataManager.getInstance().renameMusicSet(musicSet, text);
                    musicSet.setName(text);
                    ToastUtil.show(activity, R.string.rename_success);
                    // Ids -5 and -4 also rewrite the album or artist of loaded tracks whose value
                    // equals the old name exactly; a loaded track carries no genre.
                    if (copy.getId() == -5) {
                        AudioController.getInstance().updateMusicsByRule(new RenameAlbumFilter(copy.getName(), text), null);
                    } else if (copy.getId() == -4) {
                        AudioController.getInstance().updateMusicsByRule(new RenameArtistFilter(copy.getName(), text), null);
                    }
                    // Listeners receive the old copy and the renamed set as a pair.
                    AudioController.getInstance().notifyListenersObject(new MusicSetPair(copy, musicSet));

                } else {
                    // Reached for every target other than 1; a target outside 0 and 2 creates or
                    // finds the playlist and does nothing more with it.
                    MusicSet namedSet = MusicDataManager.getInstance().getOrCreatePlaylist(text);
                    if (2 == target) {
                        boolean added = MusicDataManager.getInstance().addMusicsToSet(musicList, namedSet);
                        // A false result from addMusicsToSet shows the "list contains music"
                        // message instead of success.
                        ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                    } else if (target == 0) {
                        // The keyboard is hidden before control leaves this dialog.
                        KeyboardHelper.hideSoftInput(nameEditText, activity);
                        // Inside the playlist picker the new set is handed straight back; anywhere
                        // else it is opened 100 ms later from a runnable posted on the clicked
                        // button.
                        if (activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) activity).onPlaylistSelected(namedSet);
                        } else {
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SkinResolver.openPlaylist(activity, namedSet);
                                }
                            }, 100L);
                        }
                    }
                }
                // Every path that passes validation notifies the player and dismisses the dialog.
                AudioController.getInstance().notifyPlayerUpdated();
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            this.target = getArguments().getInt("target", 0);
            this.musicSet = getArguments().getParcelable("set");
        }
        // The cached value is cast without a check, so whatever is stored under the key is taken
        // to be a list of tracks.
        this.musicList = (List) CacheStore.get("DialogNewPlayList", true);
        final View root = layoutInflater.inflate(R.layout.dialog_new_playlist, null);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameEditText = root.findViewById(R.id.new_playlist_edittext);
        // Names are capped at 120 characters.
        EditTextUtils.setMaxLength(this.nameEditText, 120);
        KeyboardHelper.showSoftInput(this.nameEditText, activity);
        // A rename pre-fills the current name; anything else pre-fills the first numbered default
        // that no set is already using.
        if (1 == this.target) {
            ((TextView) root.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            this.nameEditText.setText(this.musicSet.getName());
        } else {
            List<MusicSet> musicSets = MusicDataManager.getInstance().getMusicSets(true);
            ArrayList names = new ArrayList(musicSets.size());
            for (MusicSet set : musicSets) {
                names.add(set.getName());
            }
            // first free "<new list> N" name
            int i = 1;
            String prefix = this.activity.getString(R.string.new_list) + " ";
            // Example: if the set names include the prefix followed by 1 and by 2, the loop stops
            // at i = 3 and fills in that name.
            while (names.contains(prefix + i)) {
                i++;
            }
            this.nameEditText.setText(prefix + i);
        }
        // Clearing focus on the activity's content is posted so it runs after the current layout
        // work.
        final ViewGroup content = this.activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        KeyboardHelper.hideSoftInput(this.nameEditText, this.activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Puts the list back under the shared key so that the onCreateView of a recreated dialog
        // can read it again.
        CacheStore.put("DialogNewPlayList", this.musicList);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.applyTheme((EditText) view, theme.getTextColor(), theme.getHighlightColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Renames matching tracks' artist in place. The match is exact and case-sensitive, and a null
     * artist never matches.
     */
    private static class RenameArtistFilter implements PlayQueue.RuleUpdate<Music> {
        private final String oldValue;
        private final String newValue;

        private RenameArtistFilter(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /**
         * The rename happens inside matches, so one call both tests the track and changes it;
         * index is ignored.
         */
        @Override
        public boolean matches(Music music, int index) {
            if (!this.oldValue.equals(music.getArtist())) {
                return false;
            }
            music.setArtist(this.newValue);
            return true;
        }
    }

    /**
     * Same as RenameArtistFilter, but applied to the album.
     */
    private static class RenameAlbumFilter implements PlayQueue.RuleUpdate<Music> {
        private final String oldValue;
        private final String newValue;

        private RenameAlbumFilter(String oldValue, String newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        /**
         * Mirrors RenameArtistFilter.matches; the old value is never null here, so a null album
         * just fails the equals check.
         */
        @Override
        public boolean matches(Music music, int index) {
            if (!this.oldValue.equals(music.getAlbum())) {
                return false;
            }
            music.setAlbum(this.newValue);
            return true;
        }
    }
}

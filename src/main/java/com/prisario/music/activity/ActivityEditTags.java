/*
 * Runs in one of two modes, chosen by which intent extra is present. With a song it edits that
 * song's title, artist and album; otherwise it rewrites the tag that every song of the passed set
 * carries. save reads and checks the fields on the UI thread, writes to the MediaStore on a
 * background thread through AsyncRunner, then returns to the UI thread to update the player's
 * copies and call onSaved. onSaved reports the outcome and closes the screen only on success.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.List;

import app.artwork.MusicSetPair;
import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;

/**
 * Edits tags in the media library, which the app reads its songs from: a song's title, artist
 * and album, or for an album, artist or genre the name its songs carry in that tag.
 */
public class ActivityEditTags extends BaseActivity {
    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText nameEdit;

    /**
     * Each starter puts exactly one extra, so initView can tell the modes apart by whether music
     * is null.
     */
    public static void startWithMusic(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    public static void startWithMusicSet(Activity activity, MusicSet musicSet) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra("set", musicSet);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        musicSet = getIntent().getParcelableExtra("set");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleEdit = findViewById(R.id.tag_title);
        artistEdit = findViewById(R.id.tag_artist);
        albumEdit = findViewById(R.id.tag_album);
        nameEdit = findViewById(R.id.tag_name);
        // Only the group of fields that matches the mode is shown.
        findViewById(R.id.tag_song_group).setVisibility(music != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.tag_set_group).setVisibility(music != null ? View.GONE : View.VISIBLE);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
        } else {
            nameEdit.setText(musicSet.getName());
        }
        findViewById(R.id.tag_save).setOnClickListener(v -> save());
    }

    /**
     * The tag column an album (-5), artist (-4) or genre (-8) is named by.
     */
    private static String columnOf(MusicSet set) {
        // Any id other than -5 and -4 falls through to the genre column.
        return set.getId() == -5 ? MediaStore.Audio.Media.ALBUM
                : set.getId() == -4 ? MediaStore.Audio.Media.ARTIST : MediaStore.Audio.Media.GENRE;
    }

    private void save() {
        final ContentResolver resolver = getContentResolver();
        if (music != null) {
            // The fields are read and trimmed here on the UI thread, before the background task
            // starts; only the title must be non-empty, so artist and album may be written as
            // empty strings.
            final String title = titleEdit.getText().toString().trim();
            final String artist = artistEdit.getText().toString().trim();
            final String album = albumEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(this, R.string.edit_tags_empty);
                return;
            }
            AsyncRunner.execute(() -> {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.TITLE, title);
                values.put(MediaStore.Audio.Media.ARTIST, artist);
                values.put(MediaStore.Audio.Media.ALBUM, album);
                // update returns the number of rows changed; zero, as for a song no longer in the
                // media store, counts as failure.
                boolean saved = resolver.update(uriOf(music), values, null, null) > 0;
                runOnUiThread(() -> {
                    if (saved) {
                        // The queue's copy of the song shows the new tags too.
                        AudioController.getInstance().updateMusics(Collections.singletonList(music), (entry, given) -> {
                            entry.setTitle(title);
                            entry.setArtist(artist);
                            entry.setAlbum(album);
                        }, null);
                    }
                    onSaved(saved);
                });
            });
        } else {
            final String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, R.string.edit_tags_empty);
                return;
            }
            AsyncRunner.execute(() -> {
                // The set's songs are fetched on the background thread at the moment of saving.
                List<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                ContentValues values = new ContentValues();
                values.put(columnOf(musicSet), name);
                // The flag starts false for an empty set, so renaming a set that has no songs
                // reports failure.
                boolean allSaved = !musics.isEmpty();
                for (Music song : musics) {
                    // &= does not short-circuit, so every song is still updated after one fails;
                    // with three songs where the second changes no rows, songs one and three get
                    // the new name, but saved ends false and no rename is announced.
                    allSaved &= resolver.update(uriOf(song), values, null, null) > 0;
                }
                // A final copy, because the lambda below cannot capture the reassigned allSaved.
                final boolean saved = allSaved;
                runOnUiThread(() -> {
                    if (saved) {
                        // The renamed set keeps the old id and song count; listeners receive the
                        // old and new sets as a pair.
                        MusicSet renamed = new MusicSet(musicSet.getId(), name, musicSet.getMusicCount());
                        AudioController.getInstance().notifyListenersObject(new MusicSetPair(musicSet, renamed));
                    }
                    onSaved(saved);
                });
            });
        }
    }

    private static android.net.Uri uriOf(Music music) {
        // Uses the song's id as the row id under the external audio content URI.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    private void onSaved(boolean saved) {
        // The task may finish after the screen was destroyed; then no toast is shown and finish is
        // not called.
        if (isDestroyed()) return;
        ToastUtil.show(this, saved ? R.string.edit_tags_saved : R.string.edit_tags_failed);
        if (saved) {
            // The player is told to refresh and the screen closes only after a successful write;
            // on failure the user stays on the screen with the fields as entered.
            AudioController.getInstance().notifyPlayerUpdated();
            finish();
        }
    }
}

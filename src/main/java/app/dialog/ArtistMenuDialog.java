/*
 * Shows one song's details in a dialog. newInstance packs the Music and an optional title into the
 * fragment arguments. onCreateView reads them back, sets the header, adds one label and value row
 * per field through addRow, and lets the OK button dismiss the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import app.audio.MusicFormat;
import app.base.BaseDialog;
import media.adfree.music.mp3player.R;

/**
 * A song's details: title, artist, album, length, file size and file path, under a title that
 * callers may choose ("Details" by default).
 */
public class ArtistMenuDialog extends BaseDialog {

    public static ArtistMenuDialog newInstance(Music music) {
        return newInstance(music, null);
    }

    /**
     * A null title is stored as it is, and onCreateView then falls back to the details string.
     * Keeping both values in the arguments rather than in fields lets them survive when the
     * fragment is recreated.
     */
    public static ArtistMenuDialog newInstance(Music music, String title) {
        ArtistMenuDialog dialog = new ArtistMenuDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_music_details, null);
        // requireArguments throws when the dialog was built without newInstance, and a null music
        // would fail at the first getter below.
        Music music = requireArguments().getParcelable("music");
        String title = requireArguments().getString("title");
        ((TextView) root.findViewById(R.id.dialog_title)).setText(title != null ? title : getString(R.string.details));
        ViewGroup rows = root.findViewById(R.id.dialog_list);
        addRow(inflater, rows, R.string.details_title, music.getTitle());
        addRow(inflater, rows, R.string.details_artist, music.getArtist());
        addRow(inflater, rows, R.string.details_album, music.getAlbum());
        addRow(inflater, rows, R.string.details_duration, MusicFormat.formatTime(music.getDuration()));
        // The byte count is turned into a short, locale-aware size with a unit.
        addRow(inflater, rows, R.string.details_size, Formatter.formatFileSize(requireContext(), music.getSize()));
        addRow(inflater, rows, R.string.details_path, music.getPath());
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismiss());
        return root;
    }

    /**
     * Each row is inflated with rows as its parent for layout params but not attached. It is then
     * added explicitly, so rows appear in the order of the calls above.
     */
    private static void addRow(LayoutInflater inflater, ViewGroup rows, int label, String value) {
        View row = inflater.inflate(R.layout.dialog_music_details_item, rows, false);
        ((TextView) row.findViewById(R.id.details_label)).setText(label);
        ((TextView) row.findViewById(R.id.details_value)).setText(value);
        rows.addView(row);
    }
}

/*
 * Lets the user search for lyrics for one song, taken from the arguments. The user can search
 * online with an edited title, open the lyric list, reset the current lyric, or edit a loaded file
 * lyric. Creating the view starts a LyricLoader request with this dialog as the callback. When the
 * lyric arrives, the hidden edit button is shown as either "edit" or "add", and a lyric of a
 * matching type is kept for the edit dialog.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import media.adfree.music.mp3player.R;

import app.base.BaseDialog;
import app.lyric.LyricLoadCallback;
import app.lyric.LyricManager;
import app.lyric.LyricRequest;
import app.lyric.loader.LyricLoader;
import app.lyric.model.LyricInfo;
import app.lyric.online.OnlineLyricSearch;
import app.util.EditTextUtils;
import app.util.ToastUtil;

public class MusicLyricSearchDialog extends BaseDialog implements View.OnClickListener, LyricLoadCallback {

    private Music music;
    private EditText searchEditText;
    private TextView editButton;
    private LyricInfo lyricInfo;

    public static MusicLyricSearchDialog newInstance(Music music) {
        MusicLyricSearchDialog dialog = new MusicLyricSearchDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Every request is accepted, so this dialog receives any lyric that LyricLoader delivers to
     * it.
     */
    @Override
    public boolean accept(LyricRequest request) {
        return true;
    }

    @Override
    public void onLoadStart(LyricRequest request) {
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricInfo lyric) {
        // The view may not exist yet or any more when the load callback arrives, so a null button
        // means there is nothing to update.
        if (editButton == null)
            return;
        // Only types TYPE_FILE and 5 count as editable. Only those are kept for LyricEditDialog;
        // otherwise lyricInfo keeps any earlier value.
        if (lyric.getType() == LyricInfo.TYPE_FILE || lyric.getType() == 5) {
            editButton.setText(R.string.equalizer_edit);
            lyricInfo = lyric;
        } else {
            editButton.setText(R.string.add);
        }
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Matching by activity identity ties the loader callback to this dialog's own screen.
     */
    @Override
    public boolean isSameContext(Context context) {
        return activity == context;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before each action. An empty search term therefore shows its toast
        // after the dialog is already gone.
        dismiss();
        switch (v.getId()) {
            case R.id.lrc_search_reset: {
                LyricManager.resetLyric(music, null);
                break;
            }

            case R.id.dialog_button_search_edit: {
                // Opens the editor with the lyric saved by onLyricLoaded, or null if none of the
                // editable types arrived.
                dismiss();
                LyricEditDialog.newInstance(music, lyricInfo).show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.dialog_button_search_online: {
                String name = EditTextUtils.getTrimmedText(searchEditText, false);
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The trimmed text is used as the query, so the user can search with a different
                // name from the song title.
                OnlineLyricSearch.search(activity, music, name);
                break;
            }
            case R.id.dialog_button_ok: {
                ActivityLyricList.start(activity, music);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no arguments, music stays null and the lookups below cannot run.
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);

        // Reset is offered only when the song has a lyric path that does not begin with "NONE".
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }

        editButton = view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded decides whether it reads "edit" or "add".
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEditText = view.findViewById(R.id.edittext);
        searchEditText.setText(music.getTitle());
        Selection.selectAll(searchEditText.getText());
        // Started last, once editButton exists, so that a fast callback finds the button ready.
        LyricLoader.getInstance().load(new LyricRequest(music), LyricLoader.FLAG_BOUND | LyricLoader.FLAG_BESIDE, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the search box is active again after returning
        // from another screen.
        searchEditText.requestFocus();
    }
}

/*
 * Lets the user write or edit the lyrics of one track in a text box and save them as a file. The
 * track travels in the arguments bundle, while the lyric object is parked in CacheStore under a
 * fixed key and read back in onCreateView. An existing lyric is rendered to styled text on a
 * background runner and handed back to the main thread, where it fills the box only if the box is
 * still empty. Saving dismisses the dialog first, writes the file on a thread pool, then reports
 * on the main thread and passes the new path to LyricFile on success.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.entity.Music;
import com.prisario.music.view.LyricScrollView;

import app.base.BaseDialog;
import app.lyric.LyricFile;
import app.lyric.LyricReader;
import app.lyric.LyricWriter;
import app.lyric.model.LyricInfo;
import app.data.AsyncRunner;
import app.theme.Theme;
import theme.ThemeManager;
import app.thread.ThreadPool;
import app.util.CacheStore;
import app.util.DensityUtil;
import app.util.EditTextUtils;
import app.util.MainThreadExecutor;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import util.ViewUtils;

import media.adfree.music.mp3player.R;

public class LyricEditDialog extends BaseDialog implements View.OnClickListener {
    private Music music;
    private LyricInfo lyric;
    private EditText editText;
    /**
     * Passed to LyricReader.createText. onCreateView replaces it with a theme-based color before
     * any lyric is rendered.
     */
    private int highlightColor = Color.BLUE;

    public static LyricEditDialog newInstance(Music music, LyricInfo lrc) {
        LyricEditDialog dialog = new LyricEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        // onCreateView reads the lyric back from this same key; the bundle carries only the track.
        CacheStore.put("DialogLrcEdit_lyricText", lrc);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void loadLyricText(LyricInfo lrc, int highlightColor) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Rendering runs off the main thread. Only the view update is posted back, because
                // the EditText must be touched on the main thread.
                final CharSequence lrcText = LyricReader.createText(lrc, highlightColor);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        fillText(lrcText);
                    }
                });
            }
        });
    }

    private void fillText(CharSequence lrcText) {
        if (TextUtils.isEmpty(editText.getText())) {  // 输入框里无文本才填写歌词
            editText.setText(lrcText);
            // The hint, with its sample timestamp lines, is set together with the text. It
            // therefore also appears when no lyric was passed and fillText(null) leaves the box
            // empty.
            editText.setHint(c.getString(R.string.add_lyric_hint) + "\n\nExample:\n\n" +
                "[04:18.14]Michael Jackson - Beat It \n" +
                "[00:38.36]They told him\n" +
                "[00:39.38]Don't you ever come around here\n" +
                "[00:41.38]Don't wanna see your face\n" +
                "[00:42.87]You better disappear\n" +
                "[00:44.88]The fire's in their eyes\n" +
                "[00:46.37]And their words are really clear\n" +
                "[00:48.12]So beat it, just beat it"
            );
            // The cursor is moved to the start in a later post on the view, after setText has run,
            // so a filled box opens at its first line. An empty or null text skips this.
            if (lrcText != null && lrcText.length() > 0)
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(0);
                    }
                });
        }
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dialog_button_clear:
                editText.setText("");
                break;

            case R.id.dialog_button_cancel:
                dismiss();
                break;

            case R.id.dialog_button_ok: {
                // An empty result keeps the dialog open and shows an error toast.
                final String text = EditTextUtils.getText(editText, true);
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show(c, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                } else {
                    // The dialog closes before the write starts; the result toast appears only
                    // after the background write finishes.
                    dismiss();
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String path = LyricWriter.buildLrcPath(music, music.getPath());
                            boolean result = LyricWriter.write(text, path);
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result) {
                                        ToastUtil.show(c, R.string.audio_editor_succeed);
                                        // LyricFile is updated only after a successful write,
                                        // using the same path that was written.
                                        LyricFile.updateLyric(music, path);
                                    } else {
                                        ToastUtil.show(c, R.string.save_lyric_failed);
                                    }
                                }
                            });
                        }
                    });
                }
            }
            break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            // Both values are read only when arguments exist. Without them, music and lyric stay
            // null and the box opens empty in add mode.
            lyric = (LyricInfo) CacheStore.get("DialogLrcEdit_lyricText", true);
        }
        View rootView = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);

        rootView.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = rootView.findViewById(R.id.lrc_edit_scroll_view);
        // The scroll area is capped at 0.52 times ScreenUtil.getLandscapeHeight; for example, 1000
        // px gives 520 px.
        scrollView.setMaxHeight((int) (ScreenUtil.getLandscapeHeight(c) * 0.52F));
        editText = rootView.findViewById(R.id.lrc_edit_input);

        // Light themes use a fixed highlight color and other themes use the theme's own color.
        // This must be set before loadLyricText, which takes it as an argument.
        highlightColor = ThemeManager.getInstance().getCurrentTheme().isLight() ? 0xFFFFB300 : ThemeManager.getInstance().getCurrentTheme().getColor();

        if (lyric != null) {
            loadLyricText(lyric, highlightColor);
        } else {
            fillText(null);
        }

        TextView title = rootView.findViewById(R.id.lrc_edit_title);
        // The title shows edit when a lyric was passed in and add otherwise.
        title.setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getSecondaryTextColor());
            // The hint color that takes effect is translucent black on light themes and
            // translucent white on dark ones.
            editText.setHintTextColor(theme.isLight() ? 0x4d000000 : 0x4dffffff);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
        } else if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The box gets a 1dp outline whose alpha depends on the theme, with 2dp corners.
            // Returning true marks the tag as handled; any other tag goes to BaseDialog.
            gradientDrawable.setStroke(DensityUtil.dpToPx(view.getContext(), 1.0f), theme.isLight() ? 0x26000000 : 0x4dffffff);
            gradientDrawable.setCornerRadius(DensityUtil.dpToPx(view.getContext(), 2.0f));
            ViewUtils.setBackground(view, gradientDrawable);
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }
}

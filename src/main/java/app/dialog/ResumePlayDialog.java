/*
 * Asks whether to resume playback, with a "don't ask again" box that, when ticked, stores
 * resume_play_dialog as false on either button. A static flag keeps a second copy from being shown
 * while one is open. The dialog closes itself if playback starts from somewhere else. applyTheme
 * styles its tagged icon, check box, message and two rounded buttons for light and dark themes.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import media.adfree.music.mp3player.R;

import app.base.BaseDialogFragment;

import app.audio.AudioController;
import app.music.MusicPreferences;

import app.theme.Theme;

import app.util.DensityUtil;
import util.DrawableUtils;
import app.rennovio.ColorUtils;
import util.ViewUtils;

public class ResumePlayDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Shared by all instances. It is set when the content view is created, cleared in
     * onDestroyView, and checked by show().
     */
    public static boolean isShowing;
    private ImageView checkBox;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected float getHeightRatio() {
        return .6f;
    }

    /**
     * Uses dismissAllowingStateLoss because playback can start while the host's state is already
     * saved, when a plain dismiss would throw.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
        if (playing) dismissAllowingStateLoss();
    }

    /**
     * The extra layout toggles the box's selected state. OK and cancel read that state after
     * dismissing, and only OK starts playback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                dismiss();
                if (checkBox.isSelected())
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                AudioController.getInstance().play();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                if (checkBox.isSelected())
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                break;
            case R.id.dialog_extra_layout:
                checkBox.setSelected(!checkBox.isSelected());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShowing = false;
    }

    /**
     * Each recognized tag returns true so the base class leaves it alone. Colors switch on
     * theme.isLight(), and both buttons use a 48dp corner radius.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Casts without a type check, so the view with this tag must be an ImageView.
        if ("dialogResumePlayIcon".equals(tag)) {
            ((ImageView) view).setImageResource(theme.isLight() ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            int color = theme.isLight() ? 0x4D000000 : 0x66FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(tag)) {
            int color = theme.isLight() ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(color, theme.getColor()));
            }
            return true;
        }
        if ("dialogButtonCancel".equals(tag)) {
            int pressedColor = theme.isLight() ? 0x1A000000 : 0x1AFFFFFF;
            int normalColor = theme.isLight() ? 0x0D000000 : 0x33FFFFFF;
            int radius = DensityUtil.dpToPx(view.getContext(), 48);
            int textColor = theme.isLight() ? 0x8A000000 : Color.WHITE;
            ViewUtils.setBackground(view,
                DrawableUtils.createSelector(normalColor, pressedColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        }
        if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtil.dpToPx(view.getContext(), 48);
            ViewUtils.setBackground(view,
                DrawableUtils.createSelector(theme.getColor(), 0x1AFFFFFF, radius));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        checkBox = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Set here rather than in show(), so the flag reflects a dialog whose view actually
        // exists.
        isShowing = true;
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isShowing) return;
        super.show(manager, tag);
    }
}

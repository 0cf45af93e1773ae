/*
 * Shows a two-option lyric feedback dialog in which either option closes the dialog and shows a
 * success toast; nothing about which option was tapped is recorded.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.ToastUtil;
import util.ViewUtils;

public class LyricFeedbackDialog extends BaseDialogFragment implements View.OnClickListener {


    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    /**
     * Shared by both feedback options: dismisses first, then shows the toast using the clicked
     * view's context.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }

    /**
     * Styles views tagged "dialogItem" with the theme text color and a 2dp-radius pressed-state
     * selector. It returns true for that tag even when the view is not a TextView, so the base
     * class never handles it.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                int radius = DensityUtil.dpToPx(view.getContext(), 2);
                ViewUtils.setBackground(view, DrawableUtils.createSelector(theme.isLight() ? 0x0D000000 : 0x0DFFFFFF, theme.getPressedColor(),
                    radius));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

}

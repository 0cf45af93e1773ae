/*
 * Shows a one-button tip about simultaneous playback, with a themed header image whose shadow
 * ratio depends on the dialog's dark state. The message text depends on the device language, and a
 * click on the OK button closes the dialog.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareUtil;

import app.base.BaseDialog;
import app.theme.Theme;
import app.util.DensityUtil;
import app.util.DeviceUtil;
import util.DrawableUtils;
import util.ViewUtils;

import media.adfree.music.mp3player.R;

public class SimultaneousTipDialog extends BaseDialog implements View.OnClickListener {

    private SquareImageView squareImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    protected void updateSquare(boolean newState) {
        if (squareImage != null) {
            // the ratio follows the dialog's own state field, not the argument
            squareImage.setSquare(SquareUtil.createShadow(Color.TRANSPARENT, dark ? 0.24f : 0.3f));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        squareImage = rootView.findViewById(R.id.dialog_title);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String dialogMessage = "";
        // Chinese-language devices get both messages, numbered; all other devices get only the
        // second message.
        if (DeviceUtil.isChinese()) {
            dialogMessage = "1、" + c.getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + c.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            dialogMessage = c.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) rootView.findViewById(R.id.dialog_message)).setText(dialogMessage);
        // Called after squareImage is found, so the null check in updateSquare passes and the
        // shadow is applied at creation.
        updateSquare(dark);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            int radius = DensityUtil.dpToPx(view.getContext(), 4.0f);
            // The OK button gets a ripple in the theme color with 4dp rounded corners, and the
            // view tagged dialogImage is filled with the theme color. Other tags fall back to
            // BaseDialog.
            ViewUtils.setBackground(view, DrawableUtils.createRoundRippleDrawable(theme.getColor(), 0x1affffff, radius));
        } else if ("dialogImage".equals(tag)) {
            view.setBackgroundColor(theme.getColor());
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }
}

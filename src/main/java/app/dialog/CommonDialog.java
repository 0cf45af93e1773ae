/*
 * Reusable OK/Cancel dialog whose content and behaviour come from a DialogController chosen by an
 * integer mode. An optional ArgumentBuilder payload travels through CacheStore under a fixed key
 * rather than in the arguments Bundle. onCreateView reads the payload, creates the controller and
 * attaches it, so the controller can fill in the title, message, button text and extra toggle
 * through the public setters. OK is forwarded to the controller, while Cancel only dismisses. When
 * state is saved, the payload is put back into CacheStore so a recreated dialog can read it again.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import media.adfree.music.mp3player.R;

import app.base.BaseDialog;
import app.binding.ArgumentBuilder;
import app.binding.DialogController;
import app.theme.Theme;
import app.util.CacheStore;
import app.rennovio.ColorUtils;

/**
 * General purpose confirmation dialog.
 * <p>
 * Shows a title, message, optional extra toggle and OK/Cancel buttons.
 * Delegates the actual action to a {@link DialogController} created from
 * the {@code mode} argument.
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {
    private TextView confirmButton;
    private View extraLayout;
    /**
     * Created from mode and payload in onCreateView. If it stays null, the dialog dismisses
     * itself.
     */
    private DialogController controller;
    /**
     * Check icon in the extra row. Its selected state is the toggle value, flipped by taps on the
     * row.
     */
    private AppCompatImageView deleteSelectView;
    private TextView messageView;
    private TextView titleView;
    private View rootView;
    /**
     * Kept so onSaveInstanceState can store it in CacheStore again.
     */
    private ArgumentBuilder dialogData;

    public static CommonDialog newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        CommonDialog dlg = new CommonDialog();
        dlg.setArguments(args);
        return dlg;
    }

    public static CommonDialog newInstanceWithData(int mode, ArgumentBuilder data) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (data != null) {
            // Stored under the same fixed key that onCreateView reads. With null data nothing is
            // stored.
            CacheStore.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog dlg = new CommonDialog();
        dlg.setArguments(args);
        return dlg;
    }

    public Activity getHostActivity() {
        return activity;
    }

    /**
     * Exposes the extra row's check icon, whose selected state holds the toggle value.
     */
    public AppCompatImageView getIconView() {
        return deleteSelectView;
    }

    public void setMessage(int resId) {
        setMessage(activity.getString(resId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // This class does not dismiss on OK; whether the dialog closes after confirm depends
            // on the controller.
            controller.confirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // A tap anywhere on the extra row flips the check icon's selected state.
            deleteSelectView.setSelected(!deleteSelectView.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectView = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden until setExtraVisible(true) is called.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        confirmButton = rootView.findViewById(R.id.dialog_button_ok);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            int mode = args.getInt("mode");
            // Read under the key that newInstanceWithData and onSaveInstanceState write to.
            dialogData = (ArgumentBuilder) CacheStore.get("BaseDialogBinding_DATA", true);
            controller = DialogController.create(mode, dialogData);
        }
        // With no arguments, or no controller for the mode, the dialog dismisses itself but still
        // returns its view.
        if (controller != null) {
            // attach runs after every view is found, so the controller can use the setters at
            // once.
            controller.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            // Paired with the attach in onCreateView and runs before the views are torn down.
            controller.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogData != null) {
            // Stores the payload again so onCreateView in a recreated dialog finds it under the
            // same key.
            CacheStore.put("BaseDialogBinding_DATA", dialogData);
        }
    }

    public void setButtonText(int resId) {
        setButtonText(activity.getString(resId));
    }

    /**
     * Whether applying the theme to this view has been handled.
     *
     * @return true for skin tags we know how to render; otherwise the parent's result
     */
    @Override
    public boolean applyTheme(Theme themeModel, Object tag, View view) {

        // Message views take the theme text colour, either as text colour or as an image tint.
        // Select boxes get a state list of the text colour and the theme colour. Both tags return
        // true even when the view matches neither cast.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeModel.getTextColor());
            } else if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(themeModel.getTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                ImageViewCompat.setImageTintList(iv, ColorUtils.createColorStateList(themeModel.getTextColor(), themeModel.getColor()));
            }
            return true;
        }
        return super.applyTheme(themeModel, tag, view);
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden extra row takes no space.
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}

package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.base.activity.AppDialogFragment;
import com.prisario.base.activity.BActivity;

import java.util.Arrays;

import app.audio.AudioController;
import app.theme.Theme;
import app.util.DensityUtil;
import app.util.ScreenUtil;
import media.adfree.music.mp3player.R;
import skin.RoundedDrawable;

/**
 * A bottom sheet that opens fully expanded, with rounded top corners. Its content comes from
 * onCreateContentView, and getHeightRatio can give it a fixed height as a share of the screen.
 * While its view exists it follows playback as a {@link Refreshable}.
 */
public abstract class BaseDialogFragment extends AppDialogFragment implements Refreshable {

    protected BActivity activity;
    /**
     * The content view, as returned by onCreateContentView.
     */
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onCreateContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * The dialog's content; none by default.
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            updateSheetBackground();
            updateHeight(ScreenUtil.isLandscape(c));
            dialog.getBehavior().setSkipCollapsed(true);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void updateSheetBackground() {
        View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackground(getBackgroundDrawable());
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (getDialog() instanceof BottomSheetDialog) {
            updateSheetBackground();
        }
    }

    /**
     * The colour a theme gives the dialog's title and accents: its accent colour.
     */
    protected int getThemeColor(Theme theme) {
        return theme.getColor();
    }

    /**
     * Colours the title (the TextView with id dialog_title), when the dialog has one.
     */
    protected void setTitleColor(int color) {
        View title = getView() == null ? null : getView().findViewById(R.id.dialog_title);
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(color);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getDialog() instanceof BottomSheetDialog) {
            updateHeight(ScreenUtil.isLandscape(newConfig));
        }
    }

    /**
     * The sheet's height as a share of the screen height; 0 (the default) makes it as tall as its
     * content.
     */
    protected float getHeightRatio() {
        return 0f;
    }

    /**
     * The content height in px for a configuration, from getHeightRatio.
     */
    protected int calcHeight(Configuration config) {
        float ratio = getHeightRatio();
        if (ratio <= 0f) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (ratio * (ScreenUtil.isLandscape(config)
                ? ScreenUtil.getLandscapeHeight(c) : ScreenUtil.getPortraitHeight(c)));
    }

    /**
     * Sizes the content for the orientation; runs when the sheet starts and when the
     * configuration changes.
     */
    protected void updateHeight(boolean isLandscape) {
        if (rootView == null || rootView.getLayoutParams() == null) {
            return;
        }
        Configuration config = new Configuration(getResources().getConfiguration());
        config.orientation = isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = calcHeight(config);
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * The theme's dialog surface, rounded with the first of getCornerRadii. (The drawable has one
     * radius for all corners; a sheet's lower corners sit at the screen's bottom edge.)
     */
    @Override
    protected Drawable getBackgroundDrawable() {
        RoundedDrawable drawable = new RoundedDrawable(currentTheme.getDialogDrawable());
        drawable.setRadius(Math.round(getCornerRadii()[0]));
        return drawable;
    }

    /**
     * Eight radii, an x/y pair per corner from the top left: 8dp on the top corners of a sheet,
     * on all corners of any other window.
     */
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, 0, getDialog() instanceof BottomSheetDialog ? 4 : 8, DensityUtil.dpToPx(c, 8f));
        return radii;
    }

    /**
     * While a seek bar in the sheet is dragged, the sheet itself cannot be dragged.
     */
    protected void setSeekBarTracking(boolean tracking) {
        if (getDialog() instanceof BottomSheetDialog) {
            ((BottomSheetDialog) getDialog()).getBehavior().setDraggable(!tracking);
        }
    }
}

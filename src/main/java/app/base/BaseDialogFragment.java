package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.base.activity.AppDialogFragment;
import com.prisario.base.activity.BActivity;

import java.util.Arrays;

import app.audio.AudioController;
import app.util.DensityUtil;
import app.util.ScreenUtil;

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
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackground(getBackgroundDrawable());
            }
            updateHeight(ScreenUtil.isLandscape(c));
            dialog.getBehavior().setSkipCollapsed(true);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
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
     * A white background with getCornerRadii's corners.
     */
    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadii(getCornerRadii());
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

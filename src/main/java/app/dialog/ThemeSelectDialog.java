/*
 * Shows the preset themes in a horizontal list with OK and cancel buttons. When the content is
 * created, it captures the theme that was active at that moment. It saves that theme across
 * recreation, and onDismiss puts it back unless OK was pressed. onThemeChanged recolours the title
 * and rebinds the list whenever the app theme changes while the dialog is open.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.theme.DefaultColorTheme;

import java.util.Arrays;

import media.adfree.music.mp3player.R;

import app.base.BaseDialogFragment;
import skin.RoundedDrawable;
import app.theme.Theme;
import theme.ThemeManager;
import app.ui.adapter.ThemeAdapter;
import app.util.DensityUtil;

public class ThemeSelectDialog extends BaseDialogFragment implements View.OnClickListener {

    private ThemeAdapter adapter;
    private DefaultColorTheme colorTheme;
    /**
     * This starts false, so closing by back press or an outside tap is handled like cancel.
     */
    private boolean confirmed;

    public static ThemeSelectDialog newInstance() {
        return new ThemeSelectDialog();
    }

    /**
     * The title follows the new theme's colour, and the whole list is rebound so every item
     * reflects the change.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        setTitleColor(getThemeColor(currentTheme));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        RoundedDrawable drawable = new RoundedDrawable(ThemeManager.getInstance().getCurrentTheme().getDialogDrawable());
        // The shadow colour is black at an alpha of 0x33.
        drawable.setShadowColor(0x33000000);
        return drawable;
    }

    @Override
    protected float[] getCornerRadii() {
        // Of the eight radius values, the first four are set to 16 dp converted to pixels for this
        // display. The other four stay 0.
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtil.dpToPx(activity, 16.0F));
        return radii;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                confirmed = false;
                dismiss();
                break;
            case R.id.dialog_button_ok:
                confirmed = true;
                dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The theme captured at creation is restored only when OK was not pressed.
        if (colorTheme != null && !confirmed) {
            ThemeManager.getInstance().setTheme(colorTheme);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the captured theme, so a recreated dialog restores the right one rather than
        // whatever is current at that point.
        outState.putParcelable("mColorTheme", colorTheme);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved copy wins over the current theme, which may already have been changed while
        // the dialog was open.
        if (savedInstanceState != null) {
            colorTheme = savedInstanceState.getParcelable("mColorTheme");
        }
        if (colorTheme == null) {
            // The cast assumes that the current theme is a DefaultColorTheme whenever nothing was
            // saved.
            colorTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        }
        View rootView = inflater.inflate(R.layout.dialog_theme_select, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ThemeManager themeManager = (ThemeManager) ThemeManager.getInstance().getThemeStore();
        adapter = new ThemeAdapter(activity);
        // The list is filled with the result of getPresetThemes(false) from the store returned by
        // getThemeStore.
        adapter.setThemes(themeManager.getPresetThemes(false));
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return rootView;
    }

}

/*
 * Lets the user pick an accent colour from a four-column grid of preset colours or from a colour
 * wheel, switching between the two pages of a ViewFlipper with 150 ms fades. The grid adapter, the
 * wheel and the "default" row all write the same pending selectedColor. Each of them also sets the
 * default row's highlight by comparing the pending colour with the current theme's preset colour.
 * The colour reaches the theme store only when OK is pressed, and Cancel discards it. After
 * layout, the wheel's height is set to match the flipper on start and on each configuration
 * change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.SpaceItemDecoration;

import media.adfree.music.mp3player.R;

import app.base.BaseDialog;
import theme.ThemeManager;
import app.theme.Theme;
import app.ui.adapter.AccentColorAdapter;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import app.util.ScreenUtil;

/**
 * Dialog that lets the user pick a custom accent colour from a preset grid
 * or a free-form colour wheel.
 */
public class AccentColorDialog extends BaseDialog implements AccentColorAdapter.AccentColorListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {

    /**
     * Read in onCreateView. Its preset colour decides what counts as "default" on every selection
     * path below.
     */
    private Theme currentTheme;

    private ViewFlipper flipper;
    private AccentColorAdapter adapter;
    private ColorPickerView colorPicker;
    private RecyclerView colorRecycler;
    private View defaultSelectView;
    private View defaultTextView;
    private View previousButton;

    /**
     * Pending colour shared by the grid, the wheel and the default row. It starts as the theme's
     * current colour and is committed only by OK.
     */
    private int selectedColor;

    /** Sets the picker's height to the flipper's height. */
    private void updatePickerHeight() {
        if (colorPicker != null) {
            // Posted so it runs after the pending layout pass, which means flipper.getHeight()
            // gives the current size rather than the size before layout.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    // Without layout params the height cannot be set, so the picker keeps the size
                    // its layout gives it.
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    public void onColorWheelSelected() {
        // Child 1 is the wheel page and child 0 is the grid. The previous button is the only way
        // back, and it is visible only while the wheel is shown.
        flipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDialogWidth(Configuration newConfig) {
        // On a narrow landscape screen the width comes from the screen height instead. For
        // example, a screen 480 wide and 320 high gives (int)(320 × 0.9) = 288.
        return ScreenUtil.isLandscape(newConfig) && ScreenUtil.getScreenWidth(activity) < 500
                ? (int) (ScreenUtil.getScreenHeight(activity) * 0.9f)
                : super.getDialogWidth(newConfig);
    }

    @Override
    public void onAccentSelected(int accentColor) {
        // Grid taps update only the pending colour and the default highlight; the wheel stays
        // where it is.
        selectedColor = accentColor;
        boolean isDefault = accentColor == currentTheme.getPresetColor();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);
    }

    @Override
    public void onColorSelected(int color) {
        // Wheel changes run the same default-highlight check as grid taps.
        selectedColor = color;
        boolean isDefault = color == currentTheme.getPresetColor();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);
        colorPicker.setColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses first, then commits selectedColor to the theme store. Cancel leaves the store
        // untouched.
        if (id == R.id.dialog_button_ok) {
            dismiss();
            ((ThemeManager) ThemeManager.getInstance().getThemeStore()).setAccentColor(selectedColor);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_previous) {
            // Returns from the wheel page to the grid and hides the back button again.
            previousButton.setVisibility(View.GONE);
            flipper.setDisplayedChild(0);
        } else if (!defaultSelectView.isSelected()) {
            // Tap on "default" row — select the theme accent colour.
            selectedColor = currentTheme.getPresetColor();
            // The wheel and the grid highlight are both moved to the preset, so all three
            // selectors agree. A tap while the default row is already selected matches no branch
            // and changes nothing.
            colorPicker.setColor(selectedColor);
            adapter.setSelectedColor(selectedColor);
            defaultSelectView.setSelected(true);
            defaultTextView.setSelected(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change the flipper's size, so the wheel height is matched
        // again.
        updatePickerHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_accent_color_picker, null);

        // Read before any view setup because the initial selection state at the end of this method
        // depends on it.
        currentTheme = ThemeManager.getInstance().getCurrentTheme();

        flipper = root.findViewById(R.id.accent_color_flipper);
        AlphaAnimation inAnim = new AlphaAnimation(0.0f, 1.0f);
        inAnim.setDuration(150L);
        flipper.setInAnimation(inAnim);
        AlphaAnimation outAnim = new AlphaAnimation(1.0f, 0.0f);
        outAnim.setDuration(150L);
        flipper.setOutAnimation(outAnim);

        colorPicker = root.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);
        colorRecycler = root.findViewById(R.id.accent_color_recycler);
        colorRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(activity, 8.0f)));
        // The adapter shows ThemeManager.DEFAULT_COLORS four per row with 8 dp spacing, and
        // reports taps back through onAccentSelected and onColorWheelSelected.
        adapter = new AccentColorAdapter(inflater, ThemeManager.DEFAULT_COLORS);
        adapter.setListener(this);
        colorRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        colorRecycler.setAdapter(adapter);

        defaultSelectView = root.findViewById(R.id.accent_color_default_select);
        defaultTextView = root.findViewById(R.id.accent_color_default_text);
        defaultSelectView.setOnClickListener(this);
        defaultTextView.setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        previousButton = root.findViewById(R.id.dialog_button_previous);
        previousButton.setOnClickListener(this);
        // Hidden at first because the grid page, child 0, is shown first.
        previousButton.setVisibility(View.GONE);

        // Seeds everything from the theme's current colour. The pending value, the wheel and the
        // grid all start at it, and the default row is lit only when it equals the preset.
        selectedColor = currentTheme.getColor();
        boolean isDefault = currentTheme.getColor() == currentTheme.getPresetColor();
        defaultSelectView.setSelected(isDefault);
        defaultTextView.setSelected(isDefault);
        colorPicker.setColor(selectedColor);
        adapter.setSelectedColor(currentTheme.getColor());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePickerHeight();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            // The select box gets a two-colour state list built from a translucent colour (black
            // on light themes, white on dark ones) and the theme colour.
            int uncheckedColor = theme.isLight() ? 0x66000000 : 0x80FFFFFF;
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(uncheckedColor, theme.getColor()));
            return true;
        } else if ("dialogSelectMessage".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getColor()));
            // Both handled tags return true. Any other tag falls back to BaseDialog's handling.
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}

package equalizer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.prisario.music.activity.base.BaseActivity;

import app.rennovio.ColorUtils;
import app.widget.BasePopup;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;

/**
 * The preset list dropped under the preset name: the custom sound, the built-in presets and the
 * user's, the chosen one in the theme colour. Tapping a row chooses that preset; a long press on
 * one of the user's offers renaming and deleting it.
 */
public class EqualizerPopup extends BasePopup<BaseActivity> {
    /**
     * The icons of the built-in presets, in the order of the preset list (preset index 1 first).
     */
    public static final int[] PRESET_ICONS = {
            R.drawable.vector_equalizer_flat,
            R.drawable.vector_equalizer_normal,
            R.drawable.vector_equalizer_classical,
            R.drawable.vector_equalizer_dance,
            R.drawable.vector_equalizer_folk,
            R.drawable.vector_equalizer_heavy_metal,
            R.drawable.vector_equalizer_hip_hop,
            R.drawable.vector_equalizer_jazz,
            R.drawable.vector_equalizer_pop,
            R.drawable.vector_equalizer_rock
    };

    public EqualizerPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    public void init() {
        super.init();
        ViewGroup list = popupWindow.getContentView().findViewById(R.id.equalizer_popup_list);
        LayoutInflater inflater = LayoutInflater.from(activity);
        EqualizerManager manager = EqualizerManager.getInstance();
        for (int i = 0; i < manager.getPresetCount(); i++) {
            list.addView(createRow(inflater, list, manager, i));
        }
    }

    private View createRow(LayoutInflater inflater, ViewGroup list, EqualizerManager manager, int index) {
        View row = inflater.inflate(R.layout.popup_equalizer_item, list, false);
        ImageView icon = row.findViewById(R.id.equalizer_popup_item_icon);
        TextView name = row.findViewById(R.id.equalizer_popup_item_name);
        EqualizerPreset preset = manager.getPreset(index);
        // The custom sound and the user's presets share the icon of a preset of one's own.
        icon.setImageResource(index >= 1 && index <= PRESET_ICONS.length ? PRESET_ICONS[index - 1] : R.drawable.vector_effect_defined);
        name.setText(preset.getName(activity));
        name.setTextColor(ColorUtils.createColorStateList(0xDE000000, ThemeManager.getInstance().getCurrentTheme().getColor()));
        // Selecting the row selects its name too, which then takes the theme colour.
        row.setSelected(index == manager.getCurrentState().getPresetIndex());
        row.setOnClickListener(v -> {
            dismiss();
            EqualizerManager.getInstance().usePreset(index);
        });
        if (preset.isUserPreset()) {
            row.setOnLongClickListener(v -> {
                showPresetMenu(v, index);
                return true;
            });
        }
        return row;
    }

    private void showPresetMenu(View row, int index) {
        PopupMenu menu = new PopupMenu(activity, row);
        menu.inflate(R.menu.menu_equalizer_preset);
        menu.setOnMenuItemClickListener(item -> {
            dismiss();
            if (item.getItemId() == R.id.menu_equalizer_rename) {
                EqualizerDialogs.showRenameDialog(activity, index);
            } else {
                EqualizerDialogs.showDeleteDialog(activity, index);
            }
            return true;
        });
        menu.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_equalizer;
    }

    @Override
    protected boolean isOverlapAnchor() {
        return false;
    }

    /**
     * As wide as the preset name row it drops from.
     */
    @Override
    protected void showAt(View anchor) {
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.showAsDropDown(anchor);
    }
}

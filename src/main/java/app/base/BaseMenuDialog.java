package app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.music.entity.Music;

import java.util.List;

import media.adfree.music.mp3player.R;

/**
 * A bottom menu: a header (title and an icon, hidden until bindHeader shows it), one row per
 * {@link BaseMenuItems.MenuItem2} and an optional area below them. The arguments reach
 * readArguments before anything is built.
 */
public abstract class BaseMenuDialog extends BaseDialog {

    protected TextView titleView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            readArguments(getArguments());
        }
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        titleView = view.findViewById(R.id.bottom_menu_title);
        bindHeader(view.findViewById(R.id.bottom_menu_header), titleView,
                view.<ImageView>findViewById(R.id.bottom_menu_title_icon));
        ViewGroup list = view.findViewById(R.id.bottom_menu_list);
        for (BaseMenuItems.MenuItem2 item : getMenuItems()) {
            View row = inflater.inflate(R.layout.dialog_bottom_menu_item, list, false);
            row.<ImageView>findViewById(R.id.bottom_menu_item_icon).setImageResource(item.getIconRes());
            row.<TextView>findViewById(R.id.bottom_menu_item_text).setText(item.getId());
            row.setOnClickListener(v -> onMenuItemClick(item));
            list.addView(row);
        }
        onCreateBottomContent(inflater, view.findViewById(R.id.bottom_menu_bottom));
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
        return view;
    }

    /**
     * Reads the fragment arguments; called only when there are some.
     */
    public void readArguments(Bundle args) {
    }

    /**
     * Fills the header. It is a ViewGroup, so a menu may replace its children.
     */
    protected abstract void bindHeader(View header, TextView title, ImageView icon);

    protected abstract List<BaseMenuItems.MenuItem2> getMenuItems();

    protected abstract void onMenuItemClick(BaseMenuItems.MenuItem2 item);

    /**
     * Adds views below the rows; nothing by default.
     */
    protected void onCreateBottomContent(LayoutInflater inflater, LinearLayout container) {
    }

    /**
     * Called with the saved state when the menu is built again after being recreated.
     */
    public void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * The song the menu is about; called whenever the current song changes while it is shown.
     */
    public void setMusic(Music music) {
    }

    @Override
    public void onMusicChanged(Music music) {
        setMusic(music);
    }

    /**
     * Where the dialogs a menu opens are shown: the activity's manager, which outlives this menu.
     */
    protected FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}

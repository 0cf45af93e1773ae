package app.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.util.ColorUtil;
import app.util.ScreenUtil;
import media.adfree.music.mp3player.R;

/**
 * A popup menu: one row per {@link PopupItem} from buildItems, and a picked row goes to
 * onItemSelected (which dismisses the menu itself if it wants to). Passing true to the
 * constructor builds the rows at once; subclasses whose buildItems reads their own fields pass
 * false and call init after setting them. By default the menu's top corner covers the anchor's
 * top corner on the end side, like an overflow menu.
 */
public abstract class PopupMenuHelper<T extends FragmentActivity> extends BasePopup<T> {

    protected PopupMenuHelper(T activity, boolean buildNow) {
        super(activity, buildNow);
    }

    protected abstract List<PopupItem> buildItems();

    protected abstract void onItemSelected(PopupItem item);

    @Override
    protected int getLayoutId() {
        return R.layout.popup_menu;
    }

    @Override
    public void init() {
        super.init();
        ViewGroup list = popupWindow.getContentView().findViewById(R.id.popup_menu_list);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (PopupItem item : buildItems()) {
            list.addView(createRow(inflater, list, item));
        }
    }

    private View createRow(LayoutInflater inflater, ViewGroup list, PopupItem item) {
        View row = inflater.inflate(R.layout.popup_menu_item, list, false);
        TextView title = row.findViewById(R.id.popup_item_title);
        title.setText(item.getId());
        if (item.getSubtitle() != null) {
            TextView subtitle = row.findViewById(R.id.popup_item_subtitle);
            subtitle.setText(item.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }
        ImageView mark = row.findViewById(R.id.popup_item_mark);
        if (item.isSubmenu()) {
            mark.setImageResource(R.drawable.ic_popup_submenu);
            mark.setVisibility(View.VISIBLE);
        } else if (item.isCheckable()) {
            mark.setImageResource(R.drawable.ic_popup_check);
            mark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
        if (item.isHeader()) {
            // A header only names the group below it.
            title.setAlpha(0.6f);
            row.setBackground(null);
        } else {
            row.setOnClickListener(v -> onItemSelected(item));
        }
        return row;
    }

    @Override
    protected void showAt(View anchor) {
        int[] location = getLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    /**
     * The gravity that getLocation's x and y are measured from.
     */
    protected int getGravity() {
        return (ColorUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    /**
     * The window position for showAtLocation with getGravity: by default the anchor's top, and
     * its end side's distance from that screen edge.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (!ColorUtil.isRtl(activity)) {
            location[0] = ScreenUtil.getScreenWidth(activity) - location[0] - anchor.getWidth();
        }
        return location;
    }
}

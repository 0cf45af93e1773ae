/*
 * Lets the user reorder the home tabs by dragging and choose which ones are shown, then saves the
 * result on OK. The adapter holds a list of TabItem objects that drags swap in place and the
 * select buttons change directly, so that list is the dialog's working state. The list is stashed
 * in CacheStore when state is saved and taken back after recreation; otherwise it starts from
 * TabHelper. On OK, a changed list is saved, and any MainActivity among the controller's listeners
 * that is showing a MainFragment is given a new MainFragment.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;

import app.audio.AudioController;
import app.base.BaseDialog;
import app.base.Refreshable;
import app.home.fragment.MainFragment;
import app.graphics.DrawableTint;
import app.tab.TabHelper;
import app.tab.TabHelper.TabItem;
import theme.ThemeManager;
import app.drag.DragCallback;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;
import app.util.CacheStore;
import app.util.CollectionUtil;
import app.util.DensityUtil;
import app.util.ScreenUtil;
import util.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.adfree.music.mp3player.R;

public class TabManagerDialog extends BaseDialog implements View.OnClickListener {
    private ItemTouchHelper touchHelper;
    private TabAdapter adapter;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    private void saveTabOrder() {
        // Saved only when CollectionUtil.isSameList reports a difference from the stored tabs, so
        // pressing OK with no changes shows no new fragment.
        List<TabItem> newList = adapter.items;
        List<TabItem> currList = TabHelper.getTabItems();
        if (!CollectionUtil.isSameList(newList, currList)) {
            TabHelper.saveTabItems(newList);
            // The loop runs over a copy, so changes to the controller's listener list during
            // showFragment don't affect the iteration.
            List<Refreshable> list = new ArrayList<>(AudioController.getInstance().getListeners());
            for (Refreshable callback : list) {
                if (callback instanceof MainActivity) {
                    MainActivity activity = (MainActivity) callback;
                    if (activity.getCurrentFragment() instanceof MainFragment) {
                        activity.showFragment(MainFragment.newInstance(), false, true);
                    }
                }
            }
        }
    }


    private class TabItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemTouchViewHolder {
        TabItem item;
        TextView titleText;
        ImageView dragHandle;
        ImageView selectButton;

        /**
         * Only the select button takes clicks and only the drag handle takes touches. Each new row
         * is themed through ThemeManager with this dialog passed in.
         */
        TabItemHolder(View root) {
            super(root);
            dragHandle = root.findViewById(R.id.tab_manager_item_drag);
            titleText = root.findViewById(R.id.tab_manager_item_text);
            selectButton = root.findViewById(R.id.tab_manager_item_select);
            selectButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(root, TabManagerDialog.this);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        /**
         * Counts selected items across the whole adapter list, not just the visible rows; a null
         * list counts as 0.
         */
        private int countSelected() {
            int count = 0;
            List<TabItem> source = adapter.items;
            if (source != null) {
                for (TabItem data : source) {
                    if (data.selected) {
                        count++;
                    }
                }
            }
            return count;
        }

        void bind(TabItem tabItem) {
            this.item = tabItem;
            // Alpha is reset on bind so a recycled row never keeps the dimmed look set in
            // onItemSelected.
            titleText.setText(TabHelper.getTabTitle(c, tabItem.type));
            selectButton.setSelected(tabItem.selected);
            itemView.setAlpha(1f);
        }

        @Override
        public void onClick(View v) {
            // With two tabs selected, tapping one clears it. Tapping the remaining one then
            // returns early and leaves it selected.
            if (selectButton.isSelected()) {
                // at least one tab has to stay selected
                if (countSelected() <= 1) {
                    return;
                }
                selectButton.setSelected(false);
                item.selected = false;
            } else {
                selectButton.setSelected(true);
                item.selected = true;
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging starts as soon as the handle is pressed, because long-press dragging is
            // turned off in onCreateView. Returning true consumes ACTION_DOWN so the handle keeps
            // receiving the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tab_manager, null);
        TextView title = rootView.findViewById(R.id.tab_manager_title);
        title.setText(buildTitle());
        RecyclerView recyclerView = rootView.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        List<TabItem> items;
        // The cached list is used only when the dialog is being recreated. A first open, or a null
        // result from the cache, loads the current tabs from TabHelper.
        if (savedInstanceState != null) {
            items = (List<TabItem>) CacheStore.get("DialogTabManagerItems", true);
        } else {
            items = null;
        }
        if (items == null) {
            items = TabHelper.getTabItems();
        }
        recyclerView.setAdapter(adapter = new TabAdapter(inflater, items));
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return rootView;
    }

    private CharSequence buildTitle() {
        String title = c.getResources().getString(R.string.tab_manager_title);
        SpannableString text = new SpannableString(title);
        Drawable draw = DrawableUtils.getDrawable(c, R.drawable.vector_item_drag_gray);
        if (draw != null) {
            // mutate gives this drawable its own state, so the tint does not carry over to other
            // uses of the same resource.
            draw = DrawableTint.wrap(draw).mutate();
            DrawableTint.setTint(draw, ThemeManager.getInstance().getCurrentTheme().getSecondaryTextColor());
            int size = DensityUtil.dpToPx(c, 24.0f);
            draw.setBounds(0, 0, size, size);
            ImageSpan span = new ImageSpan(draw, ImageSpan.ALIGN_BOTTOM);
            // the drag icon replaces the "%s" placeholder of the title
            int index = title.indexOf("%s");
            // The title string must contain "%s": indexOf returns -1 otherwise, and the span range
            // would be invalid.
            text.setSpan(span, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                saveTabOrder();
                // falls through to dismiss
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // Tablets keep the base height. On phones the height is capped at two thirds of the screen
        // when the content would be taller. With a density of 2.0, 408dp + 20sp + 20 px is 816 +
        // 40 + 20 = 876 px, so a 1200 px screen caps it at 800 px, while a 1920 px screen (cap
        // 1280) uses the base height.
        if (ScreenUtil.isTablet(c))
            return super.getDialogHeight(configuration);
        int contentHeight = DensityUtil.dpToPx(c, 408) + DensityUtil.spToPx(c, 20.0f) + 20;
        int dialogMaxHeight = ScreenUtil.getScreenHeight(c) * 2 / 3;
        if (contentHeight > dialogMaxHeight) {
            return dialogMaxHeight;
        }
        return super.getDialogHeight(configuration);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashes the working list, with its unsaved order and selection, for onCreateView to pick
        // up after recreation.
        CacheStore.put("DialogTabManagerItems", adapter.items);
    }

    private class TabAdapter extends RecyclerView.Adapter<TabItemHolder> implements ItemMoveAdapter {
        LayoutInflater inflater;
        List<TabItem> items;

        TabAdapter(LayoutInflater inflater, List<TabItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions must lie within the list. The two items trade places, so a move
            // between neighbors shifts one row, while a longer jump exchanges only the two end
            // items.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(TabItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public TabItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabItemHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }
}

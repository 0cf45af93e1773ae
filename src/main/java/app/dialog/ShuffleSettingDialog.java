/*
 * Lists six library tabs in a vertical RecyclerView, each with a toggle for whether that tab shows
 * a shuffle button. Each ShuffleItem reads its starting value from MusicPreferences, and its row
 * flips it in place. Nothing is written until OK: saveSettings then writes only the changed keys,
 * updates the combined flag from whether any toggle is on, and dispatches a ShuffleChangedEvent.
 * Across recreation the item list is kept in CacheStore and reused if it still has six entries. On
 * phones the dialog height is capped at two thirds of the screen.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivitySetting;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.base.BaseDialog;
import app.music.MusicPreferences;
import theme.ThemeManager;
import app.util.CacheStore;
import app.util.DensityUtil;
import app.util.ScreenUtil;

/**
 * Dialog that lets the user choose which tabs show the shuffle button.
 */
public class ShuffleSettingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Created in onCreateView. Its items list is the working copy that saveSettings reads and
     * onSaveInstanceState stores.
     */
    private ShuffleAdapter adapter;

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    /** Writes back any toggle changes; fires {@code ShuffleChangedEvent} if anything changed. */
    private void saveSettings() {
        // changed records whether any key differs from the stored value; anyVisible records
        // whether any toggle is on, changed or not. For example, turning only Tracks off while
        // Albums stays on writes Tracks=false and the all flag as true.
        boolean changed = false;
        boolean anyVisible = false;
        for (ShuffleItem item : adapter.items) {
            if (item.enabled != MusicPreferences.getInstance().isShowShuffleButton(item.settingKey)) {
                if (!changed) {
                    changed = true;
                }
                MusicPreferences.getInstance().setShowShuffleButton(item.settingKey, item.enabled);
            }
            if (item.enabled) {
                anyVisible = true;
            }
        }
        // With no differences nothing is written and no event fires, including the all flag.
        if (changed) {
            // Precondition: the host activity must be an ActivitySetting for the dispatch cast
            // below.
            MusicPreferences.getInstance().setShowShuffleButtonAll(anyVisible);
            ((ActivitySetting) activity).dispatchData(new ShuffleChangedEvent());
        }
    }

    /** Loads the list of shuffle-toggle items, restoring from a cached state if available. */
    @SuppressWarnings("unchecked")
    private List<ShuffleItem> loadItems(Bundle savedInstanceState) {
        List<ShuffleItem> items = null;
        if (savedInstanceState != null) {
            // The cached list is read only when restoring state. onSaveInstanceState stores it
            // under this key.
            items = (List<ShuffleItem>) CacheStore.get("DialogShuffleSettingItems", true);
        }
        // A missing list, or one of another size, is replaced by six fresh items. Each reads its
        // value from preferences again, and the second argument is its preference key.
        if (items == null || items.size() != 6) {
            items = new ArrayList<>(6);
            items.add(new ShuffleItem(R.string.playlists, 1));
            items.add(new ShuffleItem(R.string.tracks, -1));
            items.add(new ShuffleItem(R.string.albums, -5));
            items.add(new ShuffleItem(R.string.artists, -4));
            items.add(new ShuffleItem(R.string.genres, -8));
            items.add(new ShuffleItem(R.string.folders, -6));
        }
        return items;
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // Tablets always use the base height.
        if (ScreenUtil.isTablet(activity)) {
            return super.getDialogHeight(newConfig);
        }
        // Cap the size at two thirds of the available height.
        int contentHeight = DensityUtil.dpToPx(activity, 408) +
                DensityUtil.dpToPx(activity, 20.0f) + 20;
        int maxHeight = (ScreenUtil.getScreenHeight(activity) * 2) / 3;
        // Below the cap the base height is used, not contentHeight.
        return contentHeight > maxHeight ? maxHeight : super.getDialogHeight(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Only OK saves. Closing the dialog any other way leaves preferences unchanged.
            dismiss();
            saveSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = root.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new ShuffleAdapter(inflater, loadItems(savedInstanceState));
        recyclerView.setAdapter(adapter);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the live list with its current toggles, so loadItems can bring back unsaved
        // choices after recreation.
        CacheStore.put("DialogShuffleSettingItems", adapter.items);
    }

    /** Dispatched to {@link ActivitySetting} when the shuffle settings change. */
    public static class ShuffleChangedEvent {
    }

    // ---- inner classes ----

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        ShuffleItem item;
        TextView textView;

        ShuffleItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.shuffle_setting_item_image);
            textView = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            // Each row is themed as it is created, with this dialog passed as the theme callback.
            ThemeManager.getInstance().applyTheme(itemView, ShuffleSettingDialog.this);
        }

        void bindItem(ShuffleItem item) {
            this.item = item;
            textView.setText(item.titleRes);
            imageView.setSelected(item.enabled);
        }

        @Override
        public void onClick(View v) {
            // Reads the new value from the icon's current state and writes it straight into the
            // shared item, so the adapter's list always holds the current choices.
            item.enabled = !imageView.isSelected();
            imageView.setSelected(item.enabled);
        }
    }

    private class ShuffleAdapter extends RecyclerView.Adapter<ShuffleItemHolder> {
        LayoutInflater inflater;
        List<ShuffleItem> items;

        ShuffleAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(ShuffleItemHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Plain holder. settingKey is the value passed to the MusicPreferences shuffle-button getter
     * and setter.
     */
    private static class ShuffleItem {
        boolean enabled;
        int settingKey;
        int titleRes;

        public ShuffleItem(int titleRes, int settingKey) {
            this.titleRes = titleRes;
            this.settingKey = settingKey;
            // The initial value is the stored preference for settingKey.
            enabled = MusicPreferences.getInstance().isShowShuffleButton(settingKey);
        }
    }
}

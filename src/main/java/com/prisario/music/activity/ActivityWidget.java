/*
 * Lists the app's home-screen widgets in a grid and, on tap, asks the launcher to pin the chosen
 * widget, falling back to AddWidgetDialog. requestPinWidget sends the pin request with a broadcast
 * PendingIntent for action_widget_add_success. WidgetAddReceiver, registered in initView and
 * unregistered in onDestroy, turns that broadcast into a toast. The grid has 3 columns in
 * landscape and 2 in portrait, and it is rebuilt on configuration changes.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import decoration.GridSpacingDecoration;

import dialog.AddWidgetDialog;

import app.music.ToolbarStyler;

import media.adfree.music.mp3player.R;

import model.WidgetItem;

import app.theme.Theme;
import theme.ThemeManager;

import app.skin.SkinResolver;

import app.util.AppStateUtils;
import app.util.CacheStore;
import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import util.ViewUtils;
import util.StatusBarUtil;

public class ActivityWidget extends BaseActivity {
    private WidgetAddReceiver receiver;
    private RecyclerView recyclerView;

    /**
     * On these manufacturers pinning is never attempted; names are matched without regard to case.
     */
    private final String[] manufacturersWithoutPinSupport = {"xiaomi", "Meizu", "vivo", "coolpad"};

    /**
     * Returns false below API 26 or when the launcher cannot pin. Otherwise it returns whether the
     * request was made; a widget actually added is reported later through the broadcast.
     */
    private boolean requestPinWidget(Context context, Class<?> clz) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAppWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName mComponentName = new ComponentName(context, clz);
            // The intent carries only the action that WidgetAddReceiver's filter and onReceive
            // check for. Request code 0 and the flags come from CacheStore.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("action_widget_add_success"), CacheStore.getPendingIntentFlags());
            return mAppWidgetManager.requestPinAppWidget(mComponentName, null, pendingIntent);
        }
        return false;
    }

    private boolean isPinUnsupported() {
        String manufacturer = Build.MANUFACTURER;
        // A null or empty manufacturer counts as unsupported, so the dialog is shown.
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String unsupported : this.manufacturersWithoutPinSupport) {
            // Both sides are lowercased, so an entry and Build.MANUFACTURER that differ only in
            // capitals still match.
            if (unsupported.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * true registers a new receiver. false unregisters the last one, if any, and leaves the field
     * set.
     */
    private void registerSuccessReceiver(boolean regist) {
        if (regist) {
            receiver = new WidgetAddReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            // From Android 14 a receiver of app broadcasts must say whether others may send to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } else if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void updateGridColumns(boolean isLandscape) {
        // A new GridLayoutManager is set on each call, so the span count follows the orientation
        // passed in.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 3 : 2));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ToolbarStyler.apply(toolbar);

        recyclerView = contentView.findViewById(R.id.recycler_view);
        // The decoration adds 8dp of spacing between grid items.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(this, 8)));
        updateGridColumns(ScreenUtil.isLandscape(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // The ids are the positions, so they stay stable only while the list is unchanged.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The list must be set before the first layout, since getItemCount reads it without a null
        // check.
        adapter.setWidgets(SkinResolver.getWidgets());
        registerSuccessReceiver(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private List<WidgetItem> widgets;
        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // Each bound item is painted with the current theme before its content is set.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(widgets.get(position));
        }

        public void setWidgets(List<WidgetItem> widgets) {
            this.widgets = widgets;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return widgets.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        WidgetItem widget;

        WidgetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // A light theme gets a faint black fill and a dark theme a faint white one (alpha
            // 0x1A, i.e. 26). The outline uses the theme's background color with 6dp corners, and
            // the theme is read once, when the holder is created.
            int backgroundColor = !theme.isLight() ? 0x1AFFFFFF : 0x1A000000;
            int strokeColor = theme.getBackgroundColor();
            int cornerRadius = DensityUtil.dpToPx(ActivityWidget.this, 6);
            ViewUtils.setBackground(itemView.findViewById(R.id.widget_item), DrawableUtils.createOutlinedDrawable(backgroundColor, strokeColor, cornerRadius));
        }

        public void bind(WidgetItem widget) {
            this.widget = widget;
            image.setImageResource(widget.getImageRes());
            title.setText(widget.getTitle());
        }

        // Falls back to the manual instructions dialog when pinning is unavailable or refused.
        @Override
        public void onClick(View v) {
            // Taps are ignored unless AppStateUtils allows a click.
            if (AppStateUtils.isClickAllowed()) {
                // On listed manufacturers the pin request is skipped entirely, because of the
                // short-circuit.
                if (isPinUnsupported() || !requestPinWidget(ActivityWidget.this, widget.getProviderClass())) {
                    new AddWidgetDialog().show(getSupportFragmentManager(), null);
                }
            }
        }
    }

    private static class WidgetAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the success action shows a toast; a null intent or another action does
                // nothing.
                if (action != null && action.equals("action_widget_add_success")) {
                    ToastUtil.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, which pairs with the registration in initView.
        registerSuccessReceiver(false);
    }
}

/*
 * Lets the user turn status-bar lyrics on or off and choose their colour in a grid of five
 * columns. The rows read their starting state from the manager's config and write changes through
 * the manager.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.statusbar.StatusBarLyricsConfig;
import app.statusbar.StatusBarLyricsManager;
import app.ui.adapter.ColorPickerAdapter;
import media.adfree.music.mp3player.R;
import util.StatusBarUtil;

/**
 * The status-bar lyrics settings: turn them on or off and pick the colour of their notification.
 */
public class ActivityStatusBarLyrics extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sbar_lyric;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sbar_lyric_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        StatusBarLyricsManager manager = StatusBarLyricsManager.getInstance();
        StatusBarLyricsConfig config = manager.getConfig();
        PreferenceItemView switchRow = findViewById(R.id.sbar_lyric_switch);
        switchRow.setSelected(config.isEnabled());
        switchRow.setOnClickListener(v -> {
            // Reads the config again after setEnabled, so the row shows the state that was stored
            // rather than the one that was asked for.
            manager.setEnabled(!config.isEnabled());
            switchRow.setSelected(config.isEnabled());
        });

        // The choice is limited to the colours listed in StatusBarLyricsConfig.COLORS.
        ColorPickerAdapter adapter = new ColorPickerAdapter(this, StatusBarLyricsConfig.COLORS);
        adapter.setSelectedColor(config.getColor());
        adapter.setListener((color, view, position) -> {
            manager.setColor(color);
            // The mark moves only after the manager has the new colour, so the grid and the stored
            // setting agree.
            adapter.setSelectedColor(color);
        });
        RecyclerView colors = findViewById(R.id.sbar_lyric_colors);
        colors.setLayoutManager(new GridLayoutManager(this, 5));
        colors.setAdapter(adapter);
    }
}

/*
 * Shows the effect groups in a vertical list under a toolbar whose background darkens as the list
 * scrolls, and keeps that list in step with the equalizer and the player. initView builds an
 * EffectGroupHelper around the list, gives its header to an EffectAdapter, seeds it with the
 * equalizer's enabled state and joins the player's listeners. After that, EventData events reach
 * the helper and make the adapter redraw, and player volume callbacks go to the helper through
 * refreshEffects. applyTheme colors the group controls by attribute name, and onDestroy drops the
 * player listener added in initView.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.EffectAdapter;

import app.audio.PlayerManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import equalizer.EqualizerManager;

import event.EventData;

import graphics.ColorMath;

import helper.EffectGroupHelper;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtils;

/**
 * Screen that lists the effect groups. It is a player listener so that refreshEffects can move
 * the volume bar when the player's volume changes.
 */
public class ActivityEffectGroup extends BaseActivity implements PlayerManager.PlayerListener {
    /**
     * Background target of updateToolbarAlpha; its height also sets how far the list must scroll
     * before the toolbar is fully opaque.
     */
    private View toolbarParent;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Kept as a field because updateToolbarAlpha asks it for the scroll offset;
     * updateLayoutManager replaces it together with the list's manager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private EffectAdapter adapter;
    /**
     * Created in initView before the player listener is added, so refreshEffects never runs while
     * it is still null.
     */
    private EffectGroupHelper effectHelper;

    /**
     * Opens this screen from any context, with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    /**
     * Player callback after a volume change. The helper sets its volume bar from the player's
     * volume.
     */
    @Override
    public void refreshEffects() {
        effectHelper.refresh();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Passes false whatever theme arrives, so the status bar mode does not change with the
        // theme.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void onEvent(Object event) {
        // The base handling runs first. Events that arrive before the adapter exists are dropped;
        // initView later sends its own seed event.
        super.onEvent(event);
        if (event instanceof EventData && adapter != null) {
            effectHelper.update((EventData) event);
            adapter.notifyEffectsChanged();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        updateLayoutManager();
        // Every scroll, in either direction, recomputes the toolbar background from the current
        // offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        effectHelper = new EffectGroupHelper(this, recyclerView);
        // The adapter is given the helper's header, which the helper keeps up to date itself.
        adapter = new EffectAdapter(getLayoutInflater(), effectHelper.getHeader());
        recyclerView.setAdapter(adapter);
        // Seeds the list with the current group state. This must come after setAdapter, because
        // onEvent ignores events while adapter is null.
        onEvent(new EventData(EqualizerManager.getInstance().isEnabled()));
        // Registered last, once the helper exists; onDestroy removes it.
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a grid layout manager gets a new span count: 5 columns in landscape and 3 in
            // any other orientation. The decoration is removed and added back so it is applied
            // again under the new count.
            if (layoutManager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed so the player stops calling refreshEffects on this screen once it is destroyed.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object name, View view) {
        // Five attribute names are handled here, each returning true after coloring the view from
        // theme.getColor(); any other name falls through to the base class.
        if ("groupBoost".equals(name)) {
            // Boost button: two 50 dp shapes with a 1.5 dp stroke, one in a fixed stroke color and
            // one in the theme color, combined into a selector, with the text colors built from
            // the same pair.
            int size = DensityUtil.dpToPx(this, 50f);
            int stroke = DensityUtil.dpToPx(this, 1.5f);
            Drawable trans = DrawableUtils.createStrokeDrawable(size, stroke, -1275068417, 0x1affffff);
            Drawable light = DrawableUtils.createStrokeDrawable(size, stroke, theme.getColor(), 0x1affffff);
            ViewUtils.setBackground(view, ColorUtils.createSelector(trans, light, null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(-1275068417, theme.getColor()));
            return true;
        } else if ("groupEffectText".equals(name)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(-1275068417, theme.getColor()));
            return true;
        } else if ("groupSeek".equals(name)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, theme.getColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(name)) {
            ImageViewCompat.setImageTintList((SelectBox) view, ColorUtils.createColorStateList(-1275068417, theme.getColor()));
            return true;
        } else if ("effectStroke".equals(name)) {
            // A new drawable for each view, with a 1.5 dp stroke in the theme color and 10 dp
            // corners; no fill color is set.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dpToPx(this, 1.5f), theme.getColor());
            gradientDrawable.setCornerRadius(DensityUtil.dpToPx(this, 10f));
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyTheme(theme, name, view);
    }

    // Fades the toolbar background in while the list scrolls through the first third of the toolbar height.
    private void updateToolbarAlpha() {
        // Example: a 150 px toolbar parent gives limitLine 50. An offset of 25 gives alpha 0.5 and
        // an alpha byte of 127, and any offset past 50 clamps to fully opaque. A zero height,
        // before layout, leaves alpha 0.
        int limitLine = toolbarParent.getHeight() / 3;
        float alpha = 0;
        if (limitLine > 0) {
            int offsetY = layoutManager.computeVerticalScrollOffset(null);
            if (offsetY > 0) {
                alpha = offsetY > limitLine ? 1f : offsetY / (float) limitLine;
            }
        }
        toolbarParent.setBackgroundColor(ColorMath.withAlpha(0xff1f1f1f, (int) (alpha * 0xff)));
    }

    /**
     * Installs a new vertical OffsetLinearLayoutManager and stores it, so updateToolbarAlpha reads
     * offsets from the manager the list actually uses. It does nothing while recyclerView is still
     * null.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            layoutManager = new OffsetLinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}

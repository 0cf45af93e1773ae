/*
 * A checkbox-style settings row that shows a title, an optional summary, a tips line and an
 * optional check icon, and keeps a boolean under a key in a PreferenceStore named by XML
 * attributes. The constructor reads the attributes, loads the stored value and draws it without
 * saving or notifying. Every state change goes through updateState, which optionally writes the
 * value, sets the box's selected flag, picks the matching summary and optionally calls the change
 * listener. A click on the row either goes to a click listener set from outside or toggles and
 * saves the value.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import media.adfree.music.mp3player.R;

import util.DrawableUtils;

import preference.PreferenceStore;

import app.util.DensityUtil;

public class PreferenceItemView extends ConstraintLayout implements View.OnClickListener {

    private SelectBox selectBox;
    private String preferenceKey;
    /**
     * Either summary may be null; when both are null the summary view is hidden at construction.
     */
    private String summaryOn, summaryOff;
    private boolean defaultValue;
    /**
     * Created from the prefFileName attribute, so the row reads and writes the store given in XML
     * rather than one shared by the app.
     */
    private PreferenceStore preferenceStore;
    private TextView summaryView, tipsView;
    private OnPreferenceChangedListener listener;

    /**
     * Click listener set from outside; when present it takes over clicks and the row no longer
     * toggles by itself.
     */
    private OnClickListener clickListener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_list_item, this);
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.PreferenceItemView);
        String title = typedArray.getString(R.styleable.PreferenceItemView_prefTitle);
        String prefName = typedArray.getString(R.styleable.PreferenceItemView_prefFileName);
        int margin = typedArray.getDimensionPixelOffset(R.styleable.PreferenceItemView_prefTipsMargin, 0);
        summaryOn = typedArray.getString(R.styleable.PreferenceItemView_prefSummaryOn);
        summaryOff = typedArray.getString(R.styleable.PreferenceItemView_prefSummaryOff);
        preferenceKey = typedArray.getString(R.styleable.PreferenceItemView_prefKey);
        defaultValue = typedArray.getBoolean(R.styleable.PreferenceItemView_prefDefaultValue, false);
        // -1 marks a missing attribute; with no icon the check box is hidden.
        int checkIconId = typedArray.getResourceId(R.styleable.PreferenceItemView_prefCheckIcon, -1);
        Drawable checkDrawable = checkIconId != -1 ? DrawableUtils.getDrawable(context, checkIconId) : null;
        typedArray.recycle();
        preferenceStore = new PreferenceStore(prefName);

        TextView titleView = findViewById(com.google.android.material.R.id.title);
        selectBox = findViewById(com.google.android.material.R.id.checkbox);
        selectBox.setOnClickListener(this);
        summaryView = findViewById(R.id.summary);
        tipsView = findViewById(R.id.tips);
        if (margin != 0) {
            MarginLayoutParams params = (MarginLayoutParams) tipsView.getLayoutParams();
            if (params != null) {
                // The tips margin attribute shrinks the right margin, e.g. a right margin of 16px
                // and prefTipsMargin of 6px leaves 10px.
                params.rightMargin = params.rightMargin - margin;
                tipsView.setLayoutParams(params);
            }
        }
        if (checkDrawable != null) {
            selectBox.setVisibility(View.VISIBLE);
            selectBox.setImageDrawable(checkDrawable);
        } else {
            selectBox.setVisibility(View.GONE);
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (summaryOff == null && summaryOn == null) {
            summaryView.setVisibility(View.GONE);
        }

        // Without a key the row starts unselected and nothing is read from the store.
        boolean selected = preferenceKey != null ? preferenceStore.getBoolean(preferenceKey, defaultValue) : false;
        // No save and no notify here, so building the view never writes to the store or fires the
        // listener.
        updateState(selected, false, false);
        // Passing this goes to super through the override below, so the row's own toggle is what
        // gets registered.
        setOnClickListener(this);
        if (checkIconId == R.drawable.vector_multi_check_y_selector) {
            selectBox.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (checkIconId == R.drawable.vector_equalizer_arraw_right) {
            int padding = DensityUtil.dpToPx(context, 12.0f);
            selectBox.setPadding(padding, padding, padding, padding);
        }
    }


    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        } else {
            // Toggles from the box's current flag, saves it and notifies, e.g. unselected becomes
            // true, is stored under the key and reported as true.
            updateState(!selectBox.isSelected(), true, true);
        }
    }

    /**
     * The write happens before the UI update and the listener call, so a listener that reads the
     * store sees the new value.
     */
    private void updateState(boolean selected, boolean notifyListener, boolean save) {
        if (save) {
            if (preferenceKey != null) {
                preferenceStore.putBoolean(preferenceKey, selected);
            }
        }
        // SelectBox.setSelected also reports to its own listener, with isClick false.
        selectBox.setSelected(selected);
        // Falls back to the "on" summary when no "off" summary is set
        String summary = !selected && summaryOff != null ? summaryOff : summaryOn;
        // A null summary leaves the previous text in place instead of clearing it.
        if (summary != null) {
            summaryView.setText(summary);
        }
        if (notifyListener && listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
    }

    public void setTips(int msgId) {
        setTips(getResources().getString(msgId));
    }

    public void setTips(String msg) {
        tipsView.setText(msg);
        tipsView.setVisibility(VISIBLE);
    }

    public void setSummaryOn(String summary) {
        this.summaryOn = summary;
        summaryView.setVisibility(VISIBLE);
        summaryView.setText(summary);
    }

    /**
     * Re-reads the stored value with the new default and redraws it, without saving or notifying.
     */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        refreshValue(false);
    }

    /**
     * Does nothing when there is no key; with save true the value just read is written back.
     */
    public void refreshValue(boolean save) {
        if (preferenceKey != null) {
            boolean isSelected = preferenceStore.getBoolean(preferenceKey, defaultValue);
            updateState(isSelected, false, save);
        }
    }

    public String getPreferenceKey() {
        return this.preferenceKey;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only this view itself goes to the framework; any other listener is kept aside so onClick
        // can hand clicks to it instead of toggling.
        if (l == this) {
            super.setOnClickListener(l);
        } else {
            this.clickListener = l;
        }
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener onPreferenceChangedListener) {
        this.listener = onPreferenceChangedListener;
    }

    public SharedPreferences getSharedPreferences() {
        return preferenceStore.getSharedPreferences();
    }

    @Override
    public boolean isSelected() {
        return selectBox.isSelected();
    }

    // The whole row handles touches, children never receive them
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        updateState(selected, false, true);
    }

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean isChecked);
    }

}

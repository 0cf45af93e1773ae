/*
 * A search bar made of an input field and a close button, which passes typing and submission to
 * one OnQueryTextListener. Every text change, including the clear done by the close button,
 * reports the new text and shows the button only while there is text. The search or done keyboard
 * action reports the current text as a submission. Colors come from the theme that is current when
 * the view is built and are not reapplied later.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

import theme.ThemeManager;

import graphics.ColorMath;

import util.DrawableUtils;
import app.util.EditTextUtils;
import util.ViewUtils;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private ImageView closeButton;
    /**
     * Input capped at 120 characters by the constructor.
     */
    private EditText editText;
    /**
     * Optional; without a listener, typing only toggles the close button.
     */
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SearchView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(com.google.android.material.R.id.search_close_btn);
        editText = findViewById(com.google.android.material.R.id.search_src_text);
        EditTextUtils.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // Runs after the views are looked up, since it colors the field, the plate and the close
        // button.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing goes through onTextChanged, so the listener gets "" and the button hides.
            editText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            notifyQuerySubmitted();
        }
        // Returning false leaves the action to default handling after the listener has been told.
        return false;
    }

    private void notifyQuerySubmitted() {
        if (listener != null)
            listener.onQueryTextSubmit(editText.getText().toString());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null is treated as empty, so the listener never gets null and the length check is still
        // valid.
        if (s == null) {
            s = "";
        }
        if (listener != null)
            listener.onQueryTextChange(s.toString());
        // INVISIBLE rather than GONE keeps the button's space, so the field does not change width
        // as text comes and goes.
        this.closeButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private void applyTheme(Theme theme) {
        int textColor = theme.getTextColor();
        editText.setTextColor(textColor);
        // Alpha 0x80 is 128 of 255, about half opacity, so the hint is a dimmer form of the text
        // color.
        editText.setHintTextColor(ColorMath.withAlpha(theme.getTextColor(), 0x80));
        // Selection highlight uses the theme color at alpha 0x4D, about 30 percent.
        editText.setHighlightColor(ColorMath.withAlpha(theme.getColor(), 0x4D));
        // Transparent themes drop the plate background; others tint it with the text color at half
        // alpha.
        if (theme.isTransparent()) {
            findViewById(com.google.android.material.R.id.search_plate).setBackground(null);
        } else {
            ViewUtils.setBackgroundColor(findViewById(com.google.android.material.R.id.search_plate), ColorMath.withAlpha(textColor, 0x80));
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getTextColor()));
        // Transparent when idle and the theme's pressed color while pressed.
        ViewUtils.setBackground(closeButton, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getPressedColor()));
    }


    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }


    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}

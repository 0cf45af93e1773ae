package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import app.music.MusicPreferences;
import app.rennovio.RennoVioManager;

/**
 * The settings row that turns the desktop lyrics on and off. It shows the saved desktop lyrics
 * state, and a toggle goes through RennoVioManager so the window follows.
 */
public class PreferenceRennoVioItemView extends PreferenceItemView {

    public PreferenceRennoVioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceChangedListener((view, isChecked) -> RennoVioManager.getInstance().setEnabled(isChecked));
        reload();
    }

    /**
     * Shows the saved state again, e.g. after the desktop lyrics were closed elsewhere.
     */
    public void reload() {
        setSelected(MusicPreferences.getInstance().isShowDesktopLyrics());
    }
}

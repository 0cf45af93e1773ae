/*
 * Base for the settings-screen controllers: it holds the owning activity and provides empty
 * lifecycle, theme and event hooks that subclasses override as needed.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.Theme;

public abstract class PreferenceController {
    protected final BaseActivity activity;

    public PreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onConfigChanged(Theme theme) {

    }

    public void onStop() {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onEvent(Object event) {

    }
}

/*
 * Prepares a theme's resources and, only when preparation succeeds, posts a ThemeRefreshTask to
 * the main thread to install the theme.
 */
package theme;

import app.theme.Theme;

import util.AppHolder;
import app.util.MainThreadExecutor;

class ThemeApplyTask implements Runnable {

    final ThemeManager manager;
    final Theme theme;

    ThemeApplyTask(ThemeManager manager, Theme theme) {
        this.manager = manager;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (theme.prepareResources(AppHolder.getInstance().getApplication())) {
            MainThreadExecutor.getInstance().post(new ThemeRefreshTask(this));
        }
    }

}

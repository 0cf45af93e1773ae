package theme;

/**
 * Runs on the main thread and commits a theme prepared by ThemeApplyTask.
 */
class ThemeRefreshTask implements Runnable {

    final ThemeApplyTask task;

    ThemeRefreshTask(ThemeApplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Apply only if the saved theme type still matches the prepared theme
        if (task.manager.preferences.getInt("theme_type", 1) == task.theme.getThemeType()) {
            task.manager.currentTheme = task.theme;
            task.manager.notifyThemeChanged(task.manager.currentTheme);
        }
    }

}

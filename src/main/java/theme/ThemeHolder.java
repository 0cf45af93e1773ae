/*
 * Wraps a DefaultColorTheme as the event object that PictureThemeLoader sends to AudioController
 * listeners.
 */
package theme;

import com.prisario.music.model.theme.DefaultColorTheme;

public class ThemeHolder {
    private final DefaultColorTheme theme;

    public ThemeHolder(DefaultColorTheme theme) {
        this.theme = theme;
    }

    public DefaultColorTheme getTheme() {
        return theme;
    }
}

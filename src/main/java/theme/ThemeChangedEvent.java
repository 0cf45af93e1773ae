package theme;

/**
 * Posted with AudioController.notifyListenersObject when the stored themes changed (a skin was
 * edited), so the theme list loads again.
 */
public class ThemeChangedEvent {
}

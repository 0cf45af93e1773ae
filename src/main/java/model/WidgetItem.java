package model;

/**
 * One of the app's home-screen widgets as the widget screen lists it: its preview image, its
 * title and the AppWidgetProvider class that draws it.
 */
public class WidgetItem {

    private final int imageRes;
    private final int title;
    private final Class<?> providerClass;

    public WidgetItem(int imageRes, int title, Class<?> providerClass) {
        this.imageRes = imageRes;
        this.title = title;
        this.providerClass = providerClass;
    }

    /** The preview image (a drawable resource). */
    public int getImageRes() {
        return imageRes;
    }

    /** The title (a string resource). */
    public int getTitle() {
        return title;
    }

    public Class<?> getProviderClass() {
        return providerClass;
    }
}

package app.widget;

/**
 * One row of a {@link PopupMenuHelper}: a plain action, a checkable choice, a header that cannot
 * be picked, or an entry that opens a submenu. The title's string id is also the row's id.
 */
public final class PopupItem {

    private final int id;
    private final boolean header;
    private final boolean checkable;
    private final boolean checked;
    private final boolean submenu;
    private String subtitle;

    private PopupItem(int id, boolean header, boolean checkable, boolean checked, boolean submenu) {
        this.id = id;
        this.header = header;
        this.checkable = checkable;
        this.checked = checked;
        this.submenu = submenu;
    }

    public static PopupItem create(int textRes) {
        return new PopupItem(textRes, false, false, false, false);
    }

    public static PopupItem createCheckable(int textRes, boolean checked) {
        return new PopupItem(textRes, false, true, checked, false);
    }

    public static PopupItem createHeader(int textRes) {
        return new PopupItem(textRes, true, false, false, false);
    }

    /**
     * A row with an arrow: picking it opens another popup.
     */
    public static PopupItem createSubmenu(int textRes) {
        return new PopupItem(textRes, false, false, false, true);
    }

    public int getId() {
        return id;
    }

    /**
     * A second, smaller line under the title.
     */
    public PopupItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    String getSubtitle() {
        return subtitle;
    }

    boolean isHeader() {
        return header;
    }

    boolean isCheckable() {
        return checkable;
    }

    boolean isChecked() {
        return checked;
    }

    boolean isSubmenu() {
        return submenu;
    }
}

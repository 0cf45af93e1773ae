package app.base;

/**
 * The rows of the bottom menus ({@link BaseMenuDialog}).
 */
public final class BaseMenuItems {

    private BaseMenuItems() {
    }

    /**
     * One menu row: a title and an icon. The title's string id is also the row's id, which the
     * menus switch on.
     */
    public static final class MenuItem2 {
        private final int titleRes;
        private final int iconRes;

        private MenuItem2(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public static MenuItem2 create(int titleRes, int iconRes) {
            return new MenuItem2(titleRes, iconRes);
        }

        public int getId() {
            return titleRes;
        }

        int getIconRes() {
            return iconRes;
        }
    }
}

package app.tiny.calendar.ui.menu;

/**
 * One entry of the navigation drawer: its menu id, icon and title.
 */
public class NavigationMenuItem {

    private final int id;
    private final int iconRes;
    private final String title;

    public NavigationMenuItem(int id, int iconRes, String title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}

package app.ui.adapters.items;

/**
 * A language the calendar offers: its code and the string resource of its name.
 */
public class LanguageItem {
    private final String code;
    private final int nameRes;

    public LanguageItem(String code, int nameRes) {
        this.code = code;
        this.nameRes = nameRes;
    }

    public String getCode() {
        return code;
    }

    public int getNameRes() {
        return nameRes;
    }
}

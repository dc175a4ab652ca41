package app.billing;

/**
 * One entry of what a country's calendar includes, listed in CountryIncludesDialog.
 */
public class IncludeItem {
    private final int id;
    private final String label;

    public IncludeItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

package app.ui.models;

import java.io.Serializable;

/**
 * One choice of a MenuFragment: the id it reports back and the text it shows. Serializable, since
 * the items travel in the fragment's arguments.
 */
public class DialogMenuItem implements Serializable {
    private final int id;
    private final String text;

    public DialogMenuItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}

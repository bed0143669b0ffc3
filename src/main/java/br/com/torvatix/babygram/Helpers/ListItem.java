package br.com.torvatix.babygram.Helpers;

/**
 * A plain list row with an id and a name, such as a moment (sub-category).
 */
public class ListItem implements ListRow {

    private int id;
    private String name;

    public ListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}

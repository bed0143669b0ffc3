package br.com.torvatix.babygram.Helpers;

/**
 * A section header row, such as a moment's category. It is a ListItem so that a list can read any
 * row as a ListItem and ask isSection.
 */
public class ListSection extends ListItem {

    public ListSection(int id, String name) {
        super(id, name);
    }

    @Override
    public boolean isSection() {
        return true;
    }
}

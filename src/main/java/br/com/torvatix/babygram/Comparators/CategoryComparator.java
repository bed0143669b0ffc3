package br.com.torvatix.babygram.Comparators;

import br.com.torvatix.babygram.Model.Category;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Category> {
    @Override
    public int compare(Category categoryObjectA, Category categoryObjectB) {
        // Ascending by id, the order in which the categories were made.
        return categoryObjectA.getId() == categoryObjectB.getId() ? 0 : categoryObjectA.getId() < categoryObjectB.getId() ? -1 : 1;
    }
}

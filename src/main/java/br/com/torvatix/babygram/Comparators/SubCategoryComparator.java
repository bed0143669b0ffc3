package br.com.torvatix.babygram.Comparators;

import br.com.torvatix.babygram.Model.SubCategory;

import java.util.Comparator;

public class SubCategoryComparator implements Comparator<SubCategory> {
    @Override
    public int compare(SubCategory subCategoryObjectA, SubCategory subCategoryObjectB) {
        // Ascending by id, the order in which the moments were made.
        return subCategoryObjectA.getId() == subCategoryObjectB.getId() ? 0 : subCategoryObjectA.getId() < subCategoryObjectB.getId() ? -1 : 1;
    }
}

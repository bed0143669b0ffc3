package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.SubCategory;

import java.util.ArrayList;

/**
 * The list comes under the key sub_categories.
 */
public class SubCategoriesResult {

    private ArrayList<SubCategory> sub_categories;

    public ArrayList<SubCategory> getSubCategories() {
        return sub_categories;
    }
}

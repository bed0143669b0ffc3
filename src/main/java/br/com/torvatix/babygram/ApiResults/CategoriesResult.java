/*
 * Wraps the list of Category; the getter returns the field itself, null if never filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Category;

import java.util.ArrayList;

public class CategoriesResult {

    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories() {
        return categories;
    }
}

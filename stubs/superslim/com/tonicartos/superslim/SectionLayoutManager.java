/*
 * Stand-in for SuperSLiM's SectionLayoutManager (com.tonicartos.superslim). SuperSLiM is not
 * served by the package registry, so this small replacement is built with the app; it keeps only
 * what the app calls. A section layout manager here only says how many columns its sections
 * take; LayoutManager hands the layout itself to recyclerview's GridLayoutManager.
 */
package com.tonicartos.superslim;

public abstract class SectionLayoutManager {

    final LayoutManager mLayoutManager;

    SectionLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Columns of a section laid out by this manager; each item takes one column.
     */
    int getNumColumns() {
        return 1;
    }
}

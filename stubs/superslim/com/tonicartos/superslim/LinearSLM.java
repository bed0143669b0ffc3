/*
 * Stand-in for SuperSLiM's LinearSLM (com.tonicartos.superslim), not served by the package
 * registry: a linear section gives each item a full row.
 */
package com.tonicartos.superslim;

public class LinearSLM extends SectionLayoutManager {

    /**
     * The app registers its linear section manager under the key "0" (LayoutManager.addSlm), and
     * items choose it with setSlm(LinearSLM.ID): the id is that key's number.
     */
    public static final int ID = 0;

    public LinearSLM(LayoutManager layoutManager) {
        super(layoutManager);
    }
}

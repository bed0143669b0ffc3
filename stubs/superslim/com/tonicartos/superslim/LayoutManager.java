/*
 * Stand-in for SuperSLiM's LayoutManager (com.tonicartos.superslim). SuperSLiM is not served by
 * the package registry, so this small replacement is built with the app, with only the members the
 * app calls. It hands the layout to recyclerview's GridLayoutManager: the span count holds the
 * columns of every registered grid section, a header or a linear section's item takes the whole
 * row, and a grid section's item takes its share of the row.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class LayoutManager extends GridLayoutManager {

    private final HashMap<String, SectionLayoutManager> mSlms = new HashMap<>();
    /**
     * Section data of each adapter position, read from its bound view's params; cleared whenever
     * the adapter's data changes.
     */
    private final SparseArray<GridSLM.LayoutParams> mSectionParams = new SparseArray<>();
    private RecyclerView.Recycler mRecycler;

    public LayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SectionSpanSizeLookup());
    }

    public void addSlm(String key, SectionLayoutManager slm) {
        mSlms.put(key, slm);
        updateSpanCount();
    }

    /**
     * The span count is the least common multiple of the grid sections' columns, so every section
     * divides the row evenly.
     */
    void updateSpanCount() {
        int spanCount = 1;
        for (SectionLayoutManager slm : mSlms.values()) {
            int columns = slm.getNumColumns();
            int a = spanCount, b = columns;
            while (b != 0) {
                int t = a % b;
                a = b;
                b = t;
            }
            spanCount = spanCount / a * columns;
        }
        setSpanCount(spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        mRecycler = recycler;
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Span sizes are asked before the views are bound, so the lookup binds a view itself; without
     * a pre-layout pass that happens only on real positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new GridSLM.LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridSLM.LayoutParams;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        mSectionParams.clear();
        super.onAdapterChanged(oldAdapter, newAdapter);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        mSectionParams.clear();
        super.onItemsChanged(recyclerView);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSectionParams.clear();
        super.onItemsAdded(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSectionParams.clear();
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        mSectionParams.clear();
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        mSectionParams.clear();
        super.onItemsMoved(recyclerView, from, to, itemCount);
    }

    /**
     * Binds the view of a position to read the section data the adapter gives it, then hands the
     * view back to the recycler's cache, where the layout picks it up again without a new bind.
     */
    private GridSLM.LayoutParams getSectionParams(int position) {
        GridSLM.LayoutParams lp = mSectionParams.get(position);
        if (lp == null) {
            View view = mRecycler.getViewForPosition(position);
            lp = new GridSLM.LayoutParams(view.getLayoutParams());
            mRecycler.recycleView(view);
            mSectionParams.put(position, lp);
        }
        return lp;
    }

    /**
     * Columns of the position's section, or 0 for a row of its own (a header, or a section
     * manager with one column).
     */
    private int getColumns(GridSLM.LayoutParams lp) {
        SectionLayoutManager slm = mSlms.get(String.valueOf(lp.slm));
        int columns = (slm != null) ? slm.getNumColumns() : 1;
        return (lp.isHeader || columns <= 1) ? 0 : columns;
    }

    private class SectionSpanSizeLookup extends SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            int columns = getColumns(getSectionParams(position));
            return columns == 0 ? getSpanCount() : getSpanCount() / columns;
        }

        /**
         * Counts the item's column from the first item of its section, the one after the header
         * when the section starts with a header.
         */
        @Override
        public int getSpanIndex(int position, int spanCount) {
            GridSLM.LayoutParams lp = getSectionParams(position);
            int columns = getColumns(lp);
            if (columns == 0) {
                return 0;
            }
            int firstItem = lp.firstPosition + (getSectionParams(lp.firstPosition).isHeader ? 1 : 0);
            return ((position - firstItem) % columns) * (spanCount / columns);
        }
    }
}

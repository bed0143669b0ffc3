/*
 * Stand-in for SuperSLiM's GridSLM and its LayoutParams (com.tonicartos.superslim), not served by
 * the package registry: a grid section lays its items out in the columns given to setNumColumns.
 * Only the members the app calls are here.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import br.com.torvatix.babygram.R;

public class GridSLM extends SectionLayoutManager {

    /**
     * The app registers its grid section manager under the key "1" (LayoutManager.addSlm), and
     * items choose it with setSlm(GridSLM.ID): the id is that key's number.
     */
    public static final int ID = 1;

    private int mNumColumns = 1;

    public GridSLM(LayoutManager layoutManager, Context context) {
        super(layoutManager);
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        mLayoutManager.updateSpanCount();
    }

    @Override
    int getNumColumns() {
        return mNumColumns;
    }

    /**
     * Section data of an item view, set by the adapter on each bind. A header (slm_isHeader in
     * its layout) takes a whole row; any other item goes into the section whose first adapter
     * position is given by setFirstPosition, laid out by the section manager chosen by setSlm.
     */
    public static class LayoutParams extends GridLayoutManager.LayoutParams {

        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_OVERLAY = 0x08;

        public boolean isHeader;
        public int headerDisplay = HEADER_INLINE;
        /**
         * Kept for the adapters that set them; header margins are not used by this stand-in.
         */
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;

        int slm = LinearSLM.ID;
        int firstPosition;

        LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.superslim_LayoutManager);
            isHeader = a.getBoolean(R.styleable.superslim_LayoutManager_slm_isHeader, false);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                isHeader = other.isHeader;
                headerDisplay = other.headerDisplay;
                headerStartMarginIsAuto = other.headerStartMarginIsAuto;
                headerEndMarginIsAuto = other.headerEndMarginIsAuto;
                slm = other.slm;
                firstPosition = other.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(int id) {
            slm = id;
        }

        /**
         * The stand-in lays grid sections out in the columns given to GridSLM.setNumColumns, so a
         * column width is accepted and not used.
         */
        public void setColumnWidth(int columnWidth) {
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}

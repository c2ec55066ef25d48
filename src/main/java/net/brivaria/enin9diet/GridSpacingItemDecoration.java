/*
 * Sets the gaps around items of a grid RecyclerView from each item's column, found as its adapter
 * position modulo spanCount. With includeEdge the outer edges get a full gap too; without it only
 * the gaps between items are set.
 */
package net.brivaria.enin9diet;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;


    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount; // item column

        if(includeEdge) {
            // With spacing 12 and 3 columns, left/right come out as 12/4, 8/8 and 4/12, so each
            // inner gap sums to 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if(pos < spanCount)
            {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
        else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (pos >= spanCount)
            {
                outRect.top = spacing;
            }
        }

        }

    }

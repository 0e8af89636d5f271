package com.bit.thansin.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds a fixed gap below every RecyclerView item, including the last, by setting only the bottom
 * item offset.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, the unit RecyclerView uses for item offsets.
     */
    private final int spaceHeight;

    public VerticalSpaceItemDecoration(int spaceHeight) {
        this.spaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.bottom = spaceHeight;
    }
}

/*
 * A GridLayoutManager whose only change is that any exception thrown while laying out children is
 * caught and dropped, so the list keeps running instead of crashing. Its constructors pass
 * straight through to the base class.
 */
package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomGridLayoutManager extends GridLayoutManager {

    private static final String TAG = "LOG_CustomStaggered";

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Layout errors are swallowed instead of crashing the list.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A failed pass returns normally, so the caller cannot tell that layout failed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

}

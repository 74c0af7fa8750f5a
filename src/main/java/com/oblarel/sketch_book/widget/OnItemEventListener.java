/*
 * A callback for a click or long click on a list item, given the item's view and position.
 */
package com.oblarel.sketch_book.widget;

import android.view.View;

public interface OnItemEventListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}

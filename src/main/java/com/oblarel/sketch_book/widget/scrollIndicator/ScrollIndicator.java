/*
 * Groups two callback types for a tab indicator: a listener given the old and new tab index on a
 * change, and an abstract adapter that supplies each tab's view, maps an object to a position and
 * reports the tab count.
 */
package com.oblarel.sketch_book.widget.scrollIndicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tab indicator types: the listener told of a tab change and the adapter that makes the tab views.
 */
public class ScrollIndicator {

    public interface OnTabSelectedListener {
        void onTabSelected(int previousPosition, int position);
    }

    public static abstract class TabAdapter {
        public abstract View createTabView(int position, View convertView, ViewGroup parent);

        public abstract View getTabView(int position, View convertView, ViewGroup parent);

        public abstract int getItemPosition(Object object);

        public abstract int getCount();
    }
}

/*
 * A RecyclerView that adds its own scroll listener when constructed, which pauses Glide image
 * requests for the view's context while the user drags or the list flings, and resumes them once
 * scrolling stops. Both shorter constructors chain into the three-argument one, so the listener is
 * added once however the view is created.
 */
package com.oblarel.sketch_book.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class AutoLoadRecyclerView extends RecyclerView {
    public AutoLoadRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addLoadScrollListener();
    }

    private void addLoadScrollListener() {
        addOnScrollListener(new AutoLoadScrollListener());
    }

    // Pauses image requests while the list moves and resumes them once it is idle.
    public class AutoLoadScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Scroll distance plays no part in pausing or resuming; only state changes do.
         */
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // A fling that is still coasting after the finger lifts (SETTLING) is treated like
            // dragging, so loading resumes only at IDLE. An exception from Glide is printed, and
            // the scroll state change goes ahead anyway.
            switch (newState) {
                case SCROLL_STATE_IDLE:
                    try {
                        com.bumptech.glide.Glide.with(getContext())
                                .resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCROLL_STATE_DRAGGING:
                    try {
                        com.bumptech.glide.Glide.with(getContext())
                                .pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCROLL_STATE_SETTLING:

                    try {
                        com.bumptech.glide.Glide.with(getContext())
                                .pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}

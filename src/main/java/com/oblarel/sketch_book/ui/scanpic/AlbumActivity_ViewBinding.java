/*
 * Wires AlbumActivity's views. The constructor looks up each required view by id under the decor
 * view or a given root and stores it in the matching field. Clicks on done and preview both go to
 * the single onViewClick method, which tells them apart by id. unbind reverses this, nulling every
 * field and detaching both click listeners; a second unbind throws because target is already null.
 */
package com.oblarel.sketch_book.ui.scanpic;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.AutoLoadRecyclerView;

public class AlbumActivity_ViewBinding implements Unbinder {
    private AlbumActivity target;

    private View doneView;

    private View previewView;

    @UiThread
    public AlbumActivity_ViewBinding(AlbumActivity target) {
        // The decor view is the lookup root, so the activity's layout must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.done, "field 'mNext' and method 'onViewClick'");
        target.mNext = Utils.castView(view, R.id.done, "field 'mNext'",
                TextView.class);
        // Kept so unbind can detach the listener after the activity's field is cleared.
        doneView = view;
        // The debouncing listener ignores further clicks until the main thread has run once more,
        // so a quick double tap calls onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        target.doneNumTv = Utils.findRequiredViewAsType(source, R.id.done_num_tv, "field 'doneNumTv'",
                TextView.class);
        view = Utils.findRequiredView(source, R.id.preview, "field 'preview' and method 'onViewClick'");
        target.preview = Utils.castView(view, R.id.preview, "field 'preview'",
                TextView.class);
        previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClick(clicked);
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_show_all_pics, "field 'mRecyclerView'",
                AutoLoadRecyclerView.class);
        target.cbBottomCb = Utils.findRequiredViewAsType(source, R.id.album_origion_cb, "field 'cbBottomCb'",
                CheckBox.class);
        target.rlAlbumBottom = Utils.findRequiredViewAsType(source, R.id.rl_album_bottom, "field 'rlAlbumBottom'",
                RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already" +
                " cleared.");
        this.target = null;

        target.mNext = null;
        target.doneNumTv = null;
        target.preview = null;
        target.mRecyclerView = null;
        target.cbBottomCb = null;
        target.rlAlbumBottom = null;

        // Listeners are detached through the saved views, because the activity fields that pointed
        // at them are already null.
        doneView.setOnClickListener(null);
        doneView = null;
        previewView.setOnClickListener(null);
        previewView = null;
    }
}

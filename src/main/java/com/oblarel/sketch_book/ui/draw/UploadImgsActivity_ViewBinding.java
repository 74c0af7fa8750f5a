/*
 * Looks up the UploadImgsActivity views by id, stores them into the activity's fields and attaches
 * click listeners, while unbind later undoes both. Each required lookup throws if its id is
 * missing or the view has the wrong class, so construction must happen after the activity's layout
 * is set. The five clickable views are also kept in this object's own fields because three of them
 * have no activity field and unbind must reach all five. unbind may run only once.
 */
package com.oblarel.sketch_book.ui.draw;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

/**
 * Binds the ten views of UploadImgsActivity and routes the five clicks of its @OnClick to
 * target.onViewClick.
 */
public class UploadImgsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null as the sign that bindings are
     * already cleared.
     */
    private UploadImgsActivity target;

    /**
     * These five fields exist only so unbind can remove the listeners; the back, save image and
     * save text views have no field on the activity.
     */
    private View backImgView;

    private View saveImgView;

    private View saveTvView;

    private View btImgView;

    private View bottomBtView;

    @UiThread
    public UploadImgsActivity_ViewBinding(UploadImgsActivity target) {
        // Uses the decor view as the search root, which covers every view in the window, including
        // the content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UploadImgsActivity_ViewBinding(final UploadImgsActivity target, View source) {
        this.target = target;

        View view;
        // The quoted text names the field in the exception thrown when the id is absent or the
        // view is not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.upload_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyHint = Utils.findRequiredViewAsType(source, R.id.upload_recycler_empty_tv, "field 'emptyHint'", TextView.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.upload_title_tv, "field 'txtTitle'", TextView.class);
        // Found as a plain View first because the same object is needed both as the ImageView
        // field and as the listener host kept in btImgView.
        view = Utils.findRequiredView(source, R.id.upload_bt_img, "field 'btImg' and method 'onViewClick'");
        target.btImg = Utils.castView(view, R.id.upload_bt_img, "field 'btImg'", ImageView.class);
        btImgView = view;
        // DebouncingOnClickListener drops a second click that lands before the first has been
        // handled, so a double tap does not run onViewClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All five listeners call the same method; the clicked view passed in is the only
                // thing that tells the sources apart.
                target.onViewClick(v);
            }
        });
        target.batteryImg = Utils.findRequiredViewAsType(source, R.id.upload_battery_img, "field 'batteryImg'", ImageView.class);
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.upload_img_title_layout, "field 'titleLayout'", RelativeLayout.class);
        target.mSkViewLayout = Utils.findRequiredViewAsType(source, R.id.upload_skpad_view_layout, "field 'mSkViewLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.upload_bt, "field 'bottomDoneBt' and method 'onViewClick'");
        target.bottomDoneBt = Utils.castView(view, R.id.upload_bt, "field 'bottomDoneBt'", Button.class);
        bottomBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.btBottomHintTv = Utils.findRequiredViewAsType(source, R.id.upload_bt_bottom_hint_tv, "field 'btBottomHintTv'", TextView.class);
        target.uploadViewLayout = Utils.findRequiredViewAsType(source, R.id.upload_layout, "field 'uploadViewLayout'", FrameLayout.class);
        // Listener only: this view is not stored on the activity, just in backImgView for unbind.
        view = Utils.findRequiredView(source, R.id.upload_back_img, "method 'onViewClick'");
        backImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_save_img, "method 'onViewClick'");
        saveImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_save_tv, "method 'onViewClick'");
        saveTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UploadImgsActivity target = this.target;
        // A second unbind call ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the other fields, so a repeat call fails at the check above rather than
        // on half-cleared state.
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.mRecyclerView = null;
        target.emptyHint = null;
        target.txtTitle = null;
        target.btImg = null;
        target.batteryImg = null;
        target.titleLayout = null;
        target.mSkViewLayout = null;
        target.bottomDoneBt = null;
        target.btBottomHintTv = null;
        target.uploadViewLayout = null;

        // Each anonymous listener holds the activity, so removing it breaks the link from the view
        // back to the activity.
        btImgView.setOnClickListener(null);
        btImgView = null;
        bottomBtView.setOnClickListener(null);
        bottomBtView = null;
        backImgView.setOnClickListener(null);
        backImgView = null;
        saveImgView.setOnClickListener(null);
        saveImgView = null;
        saveTvView.setOnClickListener(null);
        saveTvView = null;
    }
}

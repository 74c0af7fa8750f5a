/*
 * Connects ManualActivity's pdfView and imgBack fields to the views with the matching layout ids
 * and clears them on unbind. findRequiredViewAsType fails when a view is absent or has a different
 * type, so the layout must provide both.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.oblarel.sketch_book.R;

public class ManualActivity_ViewBinding implements Unbinder {
    private ManualActivity target;

    @UiThread
    public ManualActivity_ViewBinding(ManualActivity target) {
        // The search starts from the window's decor view, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ManualActivity_ViewBinding(ManualActivity target, View source) {
        this.target = target;

        target.pdfView = Utils.findRequiredViewAsType(source, R.id.about_app_manual_pdfView, "field 'pdfView'", PDFView.class);
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.iv_back_manual, "field 'imgBack'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ManualActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means a second unbind throws instead of running again.
        this.target = null;

        target.pdfView = null;
        target.imgBack = null;
    }
}

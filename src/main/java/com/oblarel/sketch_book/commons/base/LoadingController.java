/*
 * Gives an activity one object, built through the static create factory, that switches views on
 * and off, shows toasts and ToastDialogs, and manages two kinds of loading indicator. The first is
 * a ProgressDialog held in a field: whichever show method runs first creates it, the other show
 * methods reuse it, and a dismiss or hide call clears the field. The second is a layout inflated
 * into the window's content view and later faded out and removed. The content container found
 * during that lookup is kept in a field that both steps read. Every method touches views, so calls
 * belong on the UI thread.
 */
package com.oblarel.sketch_book.commons.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.base.view.navigator.LoadingNavigator;
import app.ui.base.view.navigator.MessageNavigator;
import app.ui.base.view.navigator.ViewNavigator;
import app.widget.toast.ToastUtils;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.dialog.ToastDialog;

/**
 * Navigator bound to one BaseActivity. A single ProgressDialog is shared by all the show and hide
 * methods.
 */
public class LoadingController implements ViewNavigator, MessageNavigator, LoadingNavigator {

    /**
     * Public and not final, so callers outside the class can replace it; each show method checks
     * it for null on every call.
     */
    public BaseActivity activity;
    /**
     * Null until a show method creates it, and set back to null by dismissProgressDialog and
     * hideProgressDialog; while set, every show method reuses this one instance.
     */
    private ProgressDialog progressDialog;
    /**
     * Rewritten on every findLoadDialogView call and null when the window has no content view.
     */
    private ViewGroup contentContainer;

    /**
     * Private, so instances come only from create.
     */
    private LoadingController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 查找已加载的弹出框view
     */
    private View findLoadDialogView() {
        //查找Window的face view
        contentContainer = findContentView();

        // contentContainer is assigned above as a side effect. inflateLoadDialogLayout and the
        // removal animation both read that field.
        if (null == contentContainer) {
            return null;
        }

        // Searches only below the content container, so this stays null until
        // inflateLoadDialogLayout has added the layout.
        return contentContainer.findViewById(R.id.custom_load_dialog);
    }

    /**
     * find the face view of the window
     * 查找Window的face view
     */
    private ViewGroup findContentView() {
        // android.R.id.content is the frame that holds the layout passed to setContentView, which
        // is where the custom load dialog is inflated.
        return activity.getWindow().findViewById(android.R.id.content);
    }

    @Override
    public void enableView(View view) {
        // A null view is ignored here and in the other view helpers, so callers need not check
        // first.
        if (view != null) {
            view.setEnabled(true);
        }
    }

    @Override
    public void makeInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void makeVisible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void disableView(View view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    @Override
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // The dialog context must be a ContextWrapper; a failed cast is caught below.
                // dismiss is skipped when the base activity is finishing or destroyed.
                Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                // A Dialog wraps the context it was built with, and the show methods build it with
                // the activity, so the base context is normally that activity.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (final Exception e) {
            // The error is only printed, and the caller sees a normal return.
            System.err.println(e.toString());
        } finally {
            // Cleared on every path, so the next show call builds a new dialog even if dismiss was
            // skipped.
            progressDialog = null;
        }
    }

    /**
     * Plain alias, with the same effect as dismissProgressDialog.
     */
    public void dismiss() {
        dismissProgressDialog();
    }

    public static LoadingController create(BaseActivity activity) {
        return new LoadingController(activity);
    }

    @Override
    public void showShortToast(String message) {
        // Uses the application context, and the duration set on the next line replaces whatever
        // makeToast chose.
        Toast toast = ToastUtils.makeToast(activity.getApplicationContext(), message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showLongToast(String message) {
        Toast toast = ToastUtils.makeToast(activity.getApplicationContext(), message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void showLoadingDialog() {
        try {
            // Returns silently, so no dialog is attached to a missing or finishing activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // An existing dialog is reused. Settings applied only at creation, such as
            // setCancelable here, are not applied to a dialog created by another method.
            if (progressDialog == null) {   //progressDialog没初始化
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                progressDialog.setCancelable(false);
            }
            // The message is overwritten on every call.
            progressDialog.setMessage("正在加载中...");
            // A dialog that is already visible is not shown again; only its message changes.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void removeLoadDialog() {
        // This lookup also refreshes contentContainer, which the end-of-animation callback reads.
        final View loadDialogView = findLoadDialogView();
        if (loadDialogView != null) {
            // Fades and shrinks over 200 ms. The view is removed from the container only when the
            // animation ends.
            loadDialogView.animate().alpha(0f).setDuration(200L).scaleX(0f).scaleY(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Reads the field when the animation ends, so it gets whatever
                            // findLoadDialogView last stored there.
                            contentContainer.removeView(loadDialogView);
                        }
                    }).start();
        }
    }

    @Override
    public void makeGone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // On first creation this method leaves the dialog cancelable with Back and blocks only
            // outside touches.
            if (progressDialog == null) {   //progressDialog没初始化
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void showCancelableLoadingDialog() {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Cancelability is set after this block rather than inside it. If this method creates
            // or reuses the dialog and showProgressDialog then reuses it, the dialog stays
            // cancelable, because showProgressDialog never resets that flag.
            if (progressDialog == null) {   //progressDialog没初始化
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
            }
            // Set on every call, so a reused dialog also gets this message and becomes cancelable.
            progressDialog.setMessage("正在加载中...");
            progressDialog.setCancelable(true);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void inflateLoadDialogLayout() {
        // findLoadDialogView sets contentContainer before inflate uses it as the root. The layout
        // is added only when no load dialog view is already present.
        if (findLoadDialogView() == null) {
            // With a non-null root, inflate attaches the new layout to contentContainer as its
            // last child, so it draws above the existing content.
            LayoutInflater.from(activity).inflate(R.layout.layout_custom_load_dialog,
                    contentContainer);
        }
    }

    @Override
    public void showProgressDialogWithListener(String msg, final DialogInterface.OnDismissListener listener) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (progressDialog == null) {   //progressDialog没初始化
                progressDialog = new ProgressDialog(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            // Attached on every call, so a reused dialog also reports to this caller.
            progressDialog.setOnDismissListener(listener);
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public void hideProgressDialog() {
        try {
            // The base-context cast matches dismissProgressDialog, so a dialog built with the
            // activity is dismissed only while that activity is alive.
            if (progressDialog != null && progressDialog.isShowing()) {
                // Same guard as dismissProgressDialog: the field is cleared even when dismiss is
                // skipped or throws.
                Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
        } catch (final Exception e) {
            System.err.println(e.toString());
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void showToast(String msg, ToastDialog.Type type) {
        // Built on the activity, not the application context, unlike the plain toasts above.
        new ToastDialog.ToastDialogBuilder(activity)
                .setType(type)
                .setMessage(msg)
                .show();
    }

    @Override
    public void showToastWithListener(String msg, ToastDialog.Type type, DialogInterface.OnDismissListener listener) {
        // The listener is handed to the builder, so it fires when this ToastDialog closes, not the
        // shared ProgressDialog.
        new ToastDialog.ToastDialogBuilder(activity)
                .setType(type)
                .setMessage(msg)
                .setOnDismissListener(listener)
                .show();
    }
}

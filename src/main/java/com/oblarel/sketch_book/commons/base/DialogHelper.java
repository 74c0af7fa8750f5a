/*
 * Thin per-activity wrapper around a DialogController built from the same activity in the
 * constructor. Each public method forwards to one controller method, sometimes under another name:
 * showProgress to showProgressAutoDismiss, showProgressDelayed to showProgressWithTimeout,
 * showConfirmDialogWithFlag to showBuilderDialog. dismissDialog and hideDialog both call
 * dismissAll. BaseActivity creates one in onCreate and reaches the controller through
 * getDialogController.
 */
package com.oblarel.sketch_book.commons.base;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogHelper {
    static final String TAG = "a";
    private Activity activity;
    /**
     * Holds the DialogController that every method forwards to; the constructor assigns it and
     * nothing reassigns it.
     */
    private DialogController dialogHelper;

    public DialogHelper(Activity activity) {
        this.activity = activity;
        this.dialogHelper = new DialogController(activity);
    }

    public void showAlert(String title, String message, String positiveText, DialogInterface.OnClickListener onClickListener, String negativeText, DialogInterface.OnClickListener onClickListener2) {
        this.dialogHelper.showAlert(title, message, positiveText, onClickListener, negativeText, onClickListener2);
    }

    public void dismissDialog() {
        this.dialogHelper.dismissAll();
    }

    public DialogController getDialogController() {
        return this.dialogHelper;
    }

    public void showConfirmDialogWithFlag(String title, String message, String positiveText, DialogInterface.OnClickListener onClickListener, String negativeText, DialogInterface.OnClickListener onClickListener2, Boolean cancelable) {
        this.dialogHelper.showBuilderDialog(title, message, positiveText, onClickListener, negativeText, onClickListener2, cancelable);
    }

    /**
     * The four progress methods catch any exception from the controller and drop it, so a failed
     * show never reaches the caller; the other methods let exceptions propagate.
     */
    public void showProgressTimed(Activity activity, CharSequence msg, boolean indeterminate, long timeout) {
        try {
            this.dialogHelper.showProgressTimed(activity, msg, indeterminate, timeout);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void showProgressCancelable(Activity activity, CharSequence msg, boolean cancelable) {
        try {
            this.dialogHelper.showProgress(activity, msg, cancelable);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void showProgress(Activity activity, CharSequence msg) {
        try {
            this.dialogHelper.showProgressAutoDismiss(activity, msg);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void showProgressDelayed(Activity activity, CharSequence msg, long timeout) {
        try {
            this.dialogHelper.showProgressWithTimeout(activity, msg, timeout);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void showToast(String msg, int duration) {
        this.dialogHelper.showToast(msg, duration);
    }

    public void hideDialog() {
        this.dialogHelper.dismissAll();
    }
}

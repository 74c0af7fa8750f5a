package com.oblarel.sketch_book.ui;

import android.app.Dialog;

import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;

class RetryDialogListener implements ConfirmDialog.DialogListener {

    final PermissionActivity activity;

    RetryDialogListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // Passes the stored message type and 0 to sendEmptyMessageDelayed; handleMessage then opens
        // MainActivity whatever was granted.
        activity.getMessageHandler().sendEmptyMessageDelayed(activity.messageType, 0);
    }

    @Override
    public void onCancel(Dialog dialog) {

    }

}

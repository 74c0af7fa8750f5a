/*
 * Listener given to the confirmation dialog that opens when the decline button on the permission
 * screen is tapped; it keeps a reference to that PermissionActivity.
 */
package com.oblarel.sketch_book.ui;

import android.app.Dialog;

import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;

class DeclineDialogListener implements ConfirmDialog.DialogListener {

    final PermissionActivity activity;

    DeclineDialogListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Dialog dialog) {

    }

    @Override
    public void onCancel(Dialog dialog) {

    }

}

/*
 * Builds a message dialog from a shared layout through a fluent builder. The constructor sets the
 * style, the layout and both button handlers. The setters then fill in or hide the title, message
 * and button texts. build shows the dialog. Each button first notifies the optional DialogListener
 * and then always dismisses the dialog.
 */
package com.oblarel.sketch_book.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseDialog;

/**
 * A message with an OK button and an optional Cancel button. An empty title or cancel text hides
 * that part. Each button calls the listener with the dialog, then closes it.
 */
public class ConfirmDialog {

    /**
     * Both callbacks run while the dialog is still showing, because the dismiss comes after them.
     */
    public interface DialogListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public static class Builder extends BaseDialog.Builder<Builder> {
        /**
         * May stay null; the buttons then only close the dialog.
         */
        private DialogListener listener;

        public Builder(Context context) {
            super(context, R.style.MyDialog);
            setContentLayout(R.layout.view_my_dialog);
            // The handler reads the listener field at click time, so setListener works whether it
            // is called before or after this point.
            setOnClickListener(R.id.dialog_ok_tv, (dialog, view) -> {
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
                dialog.dismiss();
            });
            setOnClickListener(R.id.dialog_cancel_tv, (dialog, view) -> {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
                dialog.dismiss();
            });
        }

        public Builder setTitle(String title) {
            // A null or empty title hides both the title text and its divider image. Any other
            // title shows both.
            int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
            setVisibility(R.id.dialog_title_div_img, visibility);
            return setVisibility(R.id.dialog_title_tv, visibility).setText(R.id.dialog_title_tv, title);
        }

        public Builder setMessage(String message) {
            return setText(R.id.dialog_content_tv, message);
        }

        public Builder setConfirm(String confirm) {
            return setText(R.id.dialog_ok_tv, confirm);
        }

        public Builder setCancel(String cancel) {
            // A null or empty cancel text hides the cancel button and dialog_middle_tv together,
            // which leaves only OK.
            int visibility = TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE;
            setVisibility(R.id.dialog_middle_tv, visibility);
            return setVisibility(R.id.dialog_cancel_tv, visibility).setText(R.id.dialog_cancel_tv, cancel);
        }

        /**
         * Setting null removes the callbacks; the buttons still close the dialog.
         */
        public Builder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The shorter method names delegate to the set* methods and have the same effect,
         * including the hiding rules.
         */
        public Builder title(String title) {
            return setTitle(title);
        }

        public Builder message(String message) {
            return setMessage(message);
        }

        public Builder confirmButton(String confirm) {
            return setConfirm(confirm);
        }

        public Builder cancelButton(String cancel) {
            return setCancel(cancel);
        }

        public Builder dialogListener(DialogListener listener) {
            return setListener(listener);
        }

        /** Builds and shows the dialog. */
        public BaseDialog build() {
            // No separate build step happens here: the dialog is shown at once and the showing
            // BaseDialog is returned.
            return show();
        }
    }
}

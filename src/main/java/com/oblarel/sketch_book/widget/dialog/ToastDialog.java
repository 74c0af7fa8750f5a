/*
 * Builds a small toast-like dialog from a layout, with a warning or error icon and a message. show
 * displays it through BaseDialog.Builder and then schedules a dismiss on the main thread after
 * duration milliseconds.
 */
package com.oblarel.sketch_book.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseDialog;

/**
 * A short message with an icon for its type. It closes itself after its duration, then the
 * dismiss listener runs.
 */
public class ToastDialog {

    public enum Type {
        WARN, ERROR
    }

    public static class ToastDialogBuilder extends BaseDialog.Builder<ToastDialogBuilder> {
        /**
         * Delay in milliseconds before the automatic dismiss. It is read when show is called, so
         * changing it afterwards has no effect on a dialog already shown.
         */
        private int duration = 2000;

        public ToastDialogBuilder(Context context) {
            super(context, R.style.Custom_Progress);
            setContentLayout(R.layout.dialog_toast);
            // The dialog cannot be cancelled, so the timer is normally what closes it.
            setCancelable(false);
            // Every toast starts with the warning icon; setType(Type.ERROR) replaces it.
            setType(Type.WARN);
        }

        public ToastDialogBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastDialogBuilder setMessage(CharSequence message) {
            return setText(R.id.toast_message, message);
        }

        public ToastDialogBuilder setType(Type type) {
            // Any type other than ERROR, including null, gets the warning icon.
            return setImageDrawable(R.id.toast_icon, getResources().getDrawable(type == Type.ERROR ? R.mipmap.toast_error : R.mipmap.toast_warn));
        }

        public ToastDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            return super.setOnDismissListener(listener);
        }

        @Override
        public BaseDialog show() {
            final BaseDialog dialog = super.show();
            // The main-looper Handler makes the dismiss run on the UI thread, whichever thread
            // called show.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // A dialog already closed by other code is not dismissed a second time.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, duration);
            return dialog;
        }
    }
}

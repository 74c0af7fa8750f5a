/*
 * Shows toasts built by app.widget.toast.ToastUtils.makeToast.
 */
package com.oblarel.sketch_book.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain system toasts.
 */
public class ToastUtils {
    public static void showLong(Context context, String message) {
        // Fully qualified because that class shares this one's simple name.
        Toast toast = app.widget.toast.ToastUtils.makeToast(context, message);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShort(Context context, String message) {
        // Keeps whatever duration makeToast set.
        app.widget.toast.ToastUtils.makeToast(context, message).show();
    }
}

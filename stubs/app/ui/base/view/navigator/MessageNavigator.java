// Stand-in for an outside interface implemented by LoadingController: toasts.
package app.ui.base.view.navigator;

import android.content.DialogInterface;

import com.oblarel.sketch_book.widget.dialog.ToastDialog;

public interface MessageNavigator {
    void showShortToast(String message);

    void showLongToast(String message);

    void showToast(String msg, ToastDialog.Type type);

    void showToastWithListener(String msg, ToastDialog.Type type, DialogInterface.OnDismissListener listener);
}

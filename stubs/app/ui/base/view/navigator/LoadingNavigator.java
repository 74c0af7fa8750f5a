// Stand-in for an outside interface implemented by LoadingController: progress and loading views.
package app.ui.base.view.navigator;

import android.content.DialogInterface;

public interface LoadingNavigator {
    void showLoadingDialog();

    void showCancelableLoadingDialog();

    void showProgressDialog(String msg);

    void showProgressDialogWithListener(String msg, DialogInterface.OnDismissListener listener);

    void dismissProgressDialog();

    void hideProgressDialog();

    void inflateLoadDialogLayout();

    void removeLoadDialog();

    void release();
}

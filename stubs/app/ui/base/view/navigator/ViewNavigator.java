// Stand-in for an outside interface implemented by LoadingController: view show/hide helpers.
package app.ui.base.view.navigator;

import android.view.View;

public interface ViewNavigator {
    void enableView(View view);

    void disableView(View view);

    void makeVisible(View view);

    void makeInvisible(View view);

    void makeGone(View view);
}

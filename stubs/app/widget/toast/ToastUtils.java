// Stand-in for an outside toast helper: makes a plain system toast, left unshown for the caller.
package app.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast makeToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}

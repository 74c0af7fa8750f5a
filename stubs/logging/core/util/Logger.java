// Stand-in for an outside logger: debug and error lines to android.util.Log.
package logging.core.util;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("sketch_book", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("sketch_book", String.valueOf(msg));
    }
}

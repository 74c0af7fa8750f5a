// Stand-in for an outside logger: debug lines to android.util.Log.
package common.util.log;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("sketch_book", String.valueOf(msg));
    }
}

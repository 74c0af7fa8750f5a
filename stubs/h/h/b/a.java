// Stand-in for an obfuscated logger: debug lines to android.util.Log.
package h.h.b;

import android.util.Log;

public class a {
    public static void d(String msg) {
        Log.d("sketch_book", String.valueOf(msg));
    }
}

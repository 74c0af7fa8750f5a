// Stands in for h.f.a.d.c, an obfuscated image-loading helper no registry serves: the one load the
// works grid calls, handed on to Glide.
package h.f.a.d;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class c {

    /** The image file at path, centre-cropped into the grid cell. */
    public static void j(Activity activity, String path, ImageView imageView) {
        Glide.with(activity).load(path).centerCrop().into(imageView);
    }
}

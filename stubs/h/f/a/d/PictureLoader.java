// Stands in for an obfuscated image-loading helper of package h.f.a.d that no registry serves: the
// one load the works grid calls, handed on to Glide.
package h.f.a.d;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PictureLoader {

    /** The image file at path, centre-cropped into the grid cell. */
    public static void load(Activity activity, String path, ImageView imageView) {
        Glide.with(activity).load(path).centerCrop().into(imageView);
    }
}

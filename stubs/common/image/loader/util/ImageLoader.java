// Stands in for common.image.loader.util.ImageLoader, an image-loading helper no registry serves:
// the two loads the album screens call, handed on to Glide.
package common.image.loader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    /** A small centre-cropped picture of the image file at path. */
    public static void loadThumbnail(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().thumbnail(0.25f).into(imageView);
    }

    /** The image file at path. */
    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}

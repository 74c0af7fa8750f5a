/*
 * Supplies one zoomable PhotoView per entry of imageUrls to a ViewPager. When a titleBar is given,
 * each page's view is stored as a tag on titleBar under the key titleBar.getId() + position, and
 * getBitmap and rotatePhoto find the page through that key. Clicking such a page toggles the title
 * and bottom bars. When no titleBar is given, pages are not tagged and a click goes back in the
 * Activity instead. The page object handed to the pager is the view itself, which is why
 * destroyItem removes it and isViewFromObject compares by identity.
 */
package com.oblarel.sketch_book.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.bar.TitleBar;

import java.util.HashMap;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener
{
    private Context context;

    private List<String> imageUrls;
    View rootView;
    
    
    TitleBar titleBar;
    LinearLayout bottomBar;
    /**
     * Ends with inJustDecodeBounds false and inSampleSize 1, so any decode using these options
     * reads full pixels at full size.
     */
    private BitmapFactory.Options decodeOptions;

    public PhotoPagerAdapter(Context context, List<String> imageUrls, View rootView, TitleBar titleBar,LinearLayout bottomBar) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.bottomBar = bottomBar;

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        decodeOptions.inSampleSize = 1;
        decodeOptions.inJustDecodeBounds = false;
    }

    /**
     * Copies the shown image with the view's current matrix applied, so rotation and zoom are part
     * of the result. The page must already have been instantiated with a titleBar present,
     * otherwise getTag yields null and the method call on it throws. Returns null when the view
     * has no image yet or when there is no titleBar.
     */
    public Bitmap getBitmap(int position) {


        if (titleBar != null) {
            final PhotoView imageView = (PhotoView) titleBar.getTag(titleBar.getId() + position);
            Bitmap bitmap;
            Bitmap shown = imageView.getImageDrawable();
            if (shown != null) {
                bitmap = Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight(),
                        imageView.getImageMatrix(), false);
            } else {
                bitmap = shown;
            }
            return bitmap;
        }

        return null;
    }
    
    /**
     * Each call adds 90 degrees to the current rotation, so four calls bring the image back to its
     * start. The same tag lookup rule as getBitmap applies.
     */
    public void rotatePhoto(int position) {
        if (titleBar != null) {
            final PhotoView imageView = (PhotoView) titleBar.getTag(titleBar.getId() + position);
            imageView.setRotationBy(90);
        }
    }

    @Override
    public void onClick(View view) {
        // Although the check is on rootView, the method uses titleBar and bottomBar, so both must
        // be non-null. Both bars are always set to the same state, judged by whether the title bar
        // is currently shown.
        if (rootView != null) {
            
            if (titleBar.isShown()) {
                titleBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getCount() {
        // Both a null list and an empty list give 0 pages.
        return imageUrls != null && imageUrls.size() > 0 ? imageUrls.size() : 0;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (titleBar != null) {
            // Only entries containing "http" take this path. Local paths fall through to the
            // uncached load below.
            if (imageUrls.get(position) != null && imageUrls.get(position).contains("http")) {
                PhotoView imageView = new PhotoView(container.getContext());

                // For URLs with a query, only the part after '=' is loaded
                if (imageUrls.get(position).contains("=")){
                    // split with limit -1 keeps all fields, and index 1 is the text between the
                    // first and second '='. For example, "a?u=b=c" loads "b". An entry that ends
                    // in "=" loads an empty string.
                    Glide.with(context).load(imageUrls.get(position).split("=", -1)[1])
                            .thumbnail(0.5f).into(imageView);
                }else{
                    Glide.with(context).load(imageUrls.get(position))
                            .thumbnail(0.5f).into(imageView);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                titleBar.setTag(titleBar.getId() + position, imageView);

                // A view keeps one click listener, so this replaces the empty listener set above
                // and routes clicks to the bar toggle.
                imageView.setOnClickListener(this);

                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }
            PhotoView imageView = new PhotoView(container.getContext());

            titleBar.setTag(titleBar.getId() + position, imageView);
            
            // Skipping both the memory cache and the disk cache makes each instantiation decode
            // the source again rather than reuse a stored copy.
            Glide.with(context)
                    .load(imageUrls.get(position)).apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).thumbnail(0.5f)
                    .into(imageView);
            imageView.setOnClickListener(this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        // Without a titleBar the view is not tagged, so getBitmap returns null and rotatePhoto
        // does nothing for these pages.
        PhotoView imageView = new PhotoView(container.getContext());

        Glide.with(context)
                .load(imageUrls.get(position)).apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).thumbnail(0.5f)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).onBackPressed();
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap extractVideoFrame(String videoPath, int width, int kind) {

        //创建MediaMetadataRetriever对象
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        try {
            // The header-map overload of setDataSource is used from API 14 on. Older versions use
            // the plain path overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mRetriever.setDataSource(videoPath);
            }
            //获得第一帧图片
            return mRetriever.getFrameAtTime();
        } catch (RuntimeException e) {

        } finally {
            try {
                mRetriever.release();
            } catch (Exception ex) {

            }
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

    }
}

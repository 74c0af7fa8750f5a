/*
 * Pages through full-size images in a ViewPager. Each page is a new PhotoView that loads the image
 * file at its position and fills the container, and it is removed again when the pager destroys
 * the page. The page view itself is returned as the page key, which is why isViewFromObject
 * compares by identity. A null list counts as zero pages.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.oblarel.sketch_book.bean.ImageInfo;

import common.image.loader.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ImageInfo> images = new ArrayList<>();

    public PhotoPagerAdapter(Context context, List<ImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new view is built for every page, and views are not reused after destroyItem.
        PhotoView imageView = new PhotoView(container.getContext());
        ImageLoader.loadImage(context, images.get(position).getFile().getAbsolutePath(), imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image fills the page in both width and height.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;
    }
}

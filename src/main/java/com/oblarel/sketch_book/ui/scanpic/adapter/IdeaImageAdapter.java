/*
 * Shows the chosen images followed by one trailing footer tile that has an add button. The item
 * count is the image count plus one, and getItemViewType marks the last position (or position 0
 * when the list is null or empty) as the footer, so the footer is always present. Each image
 * tile's delete button removes its entry from imageList and notifies the view. The footer's add
 * button forwards to the OnAddClickListener given to setFooterListener. imageList is the caller's
 * list object itself, assigned by reference in the constructor and in setImageList.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.ImageInfo;

import common.image.loader.util.ImageLoader;

import java.util.ArrayList;

public class IdeaImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ImageInfo> imageList = new ArrayList<>();
    private Context context;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Holds the view most recently inflated by onCreateViewHolder and is overwritten on every
     * creation.
     */
    View currentView;

    @Override
    public int getItemCount() {
        //如果返回 0 的话，footerView 虽然有传值， 但是不显示
        return imageList != null && imageList.size() > 0 ? imageList.size() + 1 : 1;
    }

    public void setImageList(ArrayList<ImageInfo> imageList) {
        // Only the reference is swapped and no notify call is made, so the caller must refresh the
        // view.
        this.imageList = imageList;
    }

    public IdeaImageAdapter(ArrayList<ImageInfo> lists, Context context) {
        this.imageList = lists;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The viewType values come from getItemViewType: TYPE_ITEM for image tiles and TYPE_FOOTER
        // for the add tile.
        if (viewType == TYPE_ITEM) {
            currentView = LayoutInflater.from(context).inflate(R.layout.compose_idea_img_item, viewGroup, false);
            return new ImageViewHolder(currentView);
        } else if (viewType == TYPE_FOOTER) {
            currentView = LayoutInflater.from(context).inflate(R.layout.compose_idea_img_footerview, viewGroup, false);
            return new FooterViewHolder(currentView);
        }
        return null;
    }

    private OnAddClickListener footerListener;

    public interface OnAddClickListener {
        void onAddClick();
    }

    public void setFooterListener(OnAddClickListener listener) {
        footerListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ImageViewHolder) {
            // Here position is below imageList.size(), because the footer position is bound to a
            // FooterViewHolder.
            String path = imageList.get(position).getFile().getPath();
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            ImageLoader.loadThumbnail(context, path, holder.image);

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The removal is announced for the tapped slot first. The following range
                    // refresh rebinds the tiles from that slot on, so their click handlers capture
                    // their new, shifted positions.
                    notifyItemRemoved(position);
                    imageList.remove(position);
                    notifyItemRangeChanged(position, imageList.size() + 1);
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to the listener given to setFooterListener.
                    footerListener.onAddClick();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There are two footer cases: the position just past the last image when images exist, or
        // position 0 when there are none.
        if (imageList != null && imageList.size() > 0 && position == imageList.size()) {
            return TYPE_FOOTER;
        } else if ((imageList == null || imageList.size() == 0) && position == 0) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Image tile with its thumbnail and its delete button.
     */
    protected class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public ImageViewHolder(final View convertView) {
            super(convertView);
            image = convertView.findViewById(R.id.imageitem);
            deleteButton = convertView.findViewById(R.id.deleteitem);
        }
    }

    /**
     * Footer tile holding only the add button.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        public ImageView addButton;

        public FooterViewHolder(final View convertView) {
            super(convertView);
            addButton = convertView.findViewById(R.id.addpic);
        }
    }

}

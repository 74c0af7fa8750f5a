/*
 * Drives a picture-picker grid: an optional camera tile at position 0, then one tile per
 * ImageInfo, each with a badge the user taps to select or deselect the image. Selection lives both
 * in each ImageInfo's flag and title and in the shared selectedImages list. The list order gives
 * each picked image its 1-based number, stored as its title, and deselecting renumbers the images
 * after it. At most nine images can be picked. Tile taps and selection changes are reported
 * through the two listener interfaces.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.ImageInfo;
import com.oblarel.sketch_book.commons.base.DialogController;

import common.image.loader.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ScanPicAdapter extends RecyclerView.Adapter<ScanPicAdapter.MyViewHolder> {

    private Activity activity;
    private ArrayList<ImageInfo> imageList;
    private ArrayList<ImageInfo> selectedImages;

    /**
     * When true, every image moves one position down to make room for the camera tile.
     * setShowCameraItem changes this without notifying, so the caller must refresh.
     */
    private boolean showCameraItem = true;

    public ScanPicAdapter(Activity activity, ArrayList<ImageInfo> imageList, ArrayList<ImageInfo> selectedImages) {
        this.activity = activity;
        this.imageList = imageList;
        this.selectedImages = selectedImages;
    }

    @Override
    public int getItemCount() {
        return showCameraItem ? imageList.size() + 1 : imageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Defers to the default, which calls the two-argument overload below, so payloads are
        // ignored.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int clickPosition) {
        // Tile taps report the adapter position including the camera slot, so a listener must
        // subtract one itself when the camera tile is shown.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, clickPosition);
                }
            }
        });
        int position = clickPosition;
        // Camera tile: the image is replaced, the badge is hidden, and no selection handler is
        // attached.
        if (position == 0 && showCameraItem) {
            holder.showPicState.setVisibility(View.GONE);
            holder.showPic.setImageResource(R.mipmap.album_take_photo);
            return;
        }
        if (showCameraItem) {
            // With the camera tile shown, adapter position 5 maps to imageList index 4.
            position = position - 1;
            // A holder recycled from the camera tile comes with its badge hidden.
            holder.showPicState.setVisibility(View.VISIBLE);
        } else {
            holder.showPicState.setVisibility(View.GONE);
        }
        final ImageInfo info = imageList.get(position);

        // A tile shows as selected only when the image has both the flag and a sequence number.
        if (info.isSelected() && !TextUtils.isEmpty(info.getTitle())) {
            holder.showPicState.setBackgroundResource(R.mipmap.img_selected);
        } else {
            holder.showPicState.setBackgroundResource(R.mipmap.img_unselected);
        }
        holder.showPicState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isSelected()) {
                    holder.showPicState.setBackgroundResource(R.mipmap.img_unselected);
                    info.setSelected(false);
                    // 序号
                    int index = Integer.parseInt(info.getTitle()) - 1;
                    // 被删除项
                    info.setTitle(null);
                    info.setKey("");
                    if (selectedImages.contains(info)) {
                        selectedImages.remove(info);
                    }
                    // 从选中位置开始，之后的序号都需要调整
                    for (int i = index; i < selectedImages.size(); i++) {
                        ImageInfo imageInfo = selectedImages.get(i);
                        imageInfo.setTitle(String.valueOf(i + 1));
                    }
                    if (selectListener != null) {
                        selectListener.onImageDeselected(info);
                    }
                } else {
                    // 最多只能添加九个选项，需要判断个数
                    if (selectedImages.size() >= 9) {
                        // The limit is checked before any state changes, so a rejected tap leaves
                        // the badge and the flag untouched.
                        DialogController.showMessage(activity, activity.getString(R.string.albumPreview_at_most_nine_hint));
                        return;
                    }
                    holder.showPicState.setBackgroundResource(R.mipmap.img_selected);
                    info.setSelected(true);
                    // The contains check stops an image already in the list from getting a second
                    // number or a duplicate entry. The new number is the list size before the add,
                    // so with 2 already picked the image becomes "3".
                    if (!selectedImages.contains(info)) {
                        info.setTitle(String.valueOf(selectedImages.size() + 1));
                        selectedImages.add(info);
                        if (selectListener != null) {
                            selectListener.onImageSelected(info);
                        }
                    }
                }
            }
        });

        // Loads the full image path into the tile's thumbnail view.
        ImageLoader.loadImage(activity, info.getFile().getAbsolutePath(), holder.showPic);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_pic, parent, false);
        return new MyViewHolder(view);
    }

    public void setShowCameraItem(boolean showCameraItem) {
        this.showCameraItem = showCameraItem;
    }

    /**
     * Fields are filled by ButterKnife.bind through the matching binding class. rootView is the
     * whole tile and is used for tap handling.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_scan_pic)
        ImageView showPic;
        @BindView(R.id.iv_scan_pic_state)
        TextView showPicState;
        @BindView(R.id.view_scan_pic_state_disable)
        View showPicStateDisable;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }
    }


    private OnItemClickListener itemClickListener;
    private OnImageSelectListener selectListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectListener(OnImageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Both callbacks fire only after the ImageInfo and selectedImages have been updated.
     */
    public interface OnImageSelectListener {
        void onImageSelected(ImageInfo info);

        void onImageDeselected(ImageInfo info);
    }
}

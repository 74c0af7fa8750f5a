/*
 * Feeds a list view of image folders, one row per AlbumFolderInfo, each row showing a thumbnail
 * loaded from the folder's file, the folder name and its image count. getView reuses rows through
 * a FolderViewHolder kept as the row's tag, and bindView fills that holder for the current
 * position. The row whose position equals selectedIndex gets a tinted background, and every other
 * row gets white.
 */
package com.oblarel.sketch_book.ui.scanpic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.AlbumFolderInfo;

import common.image.loader.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumFolderInfo> folders = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Position of the highlighted row. It is set only in the constructor, so the highlight cannot
     * be moved through this class.
     */
    private int selectedIndex;

    public AlbumFolderAdapter(Context context, List<AlbumFolderInfo> folders, int selectedIndex) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
    }

    private void bindView(AlbumFolderInfo folderInfo, FolderViewHolder holder, int position) {
        // Both branches set a colour because rows are recycled. Without the else branch, a row
        // that was once highlighted would keep its tint when it is reused for another folder.
        if (position == selectedIndex) {// 设置选中图片样式
            holder.folderLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.folderLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        ImageLoader.loadThumbnail(context, folderInfo.getFile().getAbsolutePath(), holder.firstImage);
        holder.folderName.setText(folderInfo.getName());
        // The count is wrapped in parentheses, so a folder of 12 images shows "(12)".
        holder.imageCount.setText("(" + folderInfo.getImages().size() + ")");
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public AlbumFolderInfo getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the folder.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. The holder built here caches
        // the four child lookups, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.compose_picfolder_pop_item, null);
            convertView.setTag(new FolderViewHolder(convertView));
        }
        bindView(getItem(position), (FolderViewHolder) convertView.getTag(), position);
        return convertView;
    }

    /**
     * Holds one row's four child views, looked up once per inflated row.
     */
    protected class FolderViewHolder {
        LinearLayout folderLayout;
        ImageView firstImage;
        TextView folderName;
        TextView imageCount;

        public FolderViewHolder(View view) {
            folderLayout = view.findViewById(R.id.folderlayout);
            firstImage = view.findViewById(R.id.firstpic);
            folderName = view.findViewById(R.id.foldername);
            imageCount = view.findViewById(R.id.num);
        }
    }
}

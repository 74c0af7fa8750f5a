/*
 * Holds one item_picture row for PictureAdapter: ButterKnife fills picture from the inflated view
 * in the constructor, and itemView keeps that same view for click handling.
 */
package com.oblarel.sketch_book.ui.main.device.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;

class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.picture)
    ImageView picture;

    View itemView;

    public ViewHolder(View itemView) {

        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
    }

}

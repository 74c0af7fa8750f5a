/*
 * Keeps one row's color_pic TextView and root view for a RecyclerView; ButterKnife.bind fills
 * colorView through ColorViewHolder_ViewBinding when the holder is built.
 */
package com.oblarel.sketch_book.ui.draw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;

/**
 * Holds one TextView with id color_pic.
 */
class ColorViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.color_pic)
    TextView colorView;

    View rootView;

    public ColorViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
    }

}

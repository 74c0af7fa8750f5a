/*
 * Shows image paths as item_picture rows and reports taps on them. The owner fills it with
 * setImages and may register a listener with setOnItemClickListener. Each bind hands one path, the
 * activity and the row's picture view to PictureLoader.load, and a tap forwards the tapped view
 * and its position to the listener, if one is set.
 */
package com.oblarel.sketch_book.ui.main.device.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.OnItemEventListener;

import h.f.a.d.PictureLoader;

import java.util.ArrayList;
import java.util.List;

public  class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Backing list for getItemCount and binding; setImages refills this same list object rather
     * than replacing it.
     */
    private ArrayList<String> images = new ArrayList<>();

    private Activity activity;

    private OnItemEventListener listener;

    public PictureAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Copies the given paths in with addAll, so later changes to the caller's list don't reach the
     * adapter.
     */
    public void setImages(List<String> images) {
        if (this.images.size() > 0) {
            this.images.clear();
        }
        this.images.addAll(images);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_picture, viewGroup, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        PictureLoader.load(activity, images.get(position), holder.picture);
        // The click listener is replaced on each bind, so a recycled row reports the position it
        // was last bound for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemEventListener listener) {
        this.listener = listener;
    }


}

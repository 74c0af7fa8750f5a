/*
 * Shows a fixed palette of color ints in a RecyclerView, painting each item's color view with the
 * color at its position. A click on an item's root view is passed with that position to the
 * listener set through setListener, and the caller can read the picked color back with getColor.
 */
package com.oblarel.sketch_book.ui.draw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.widget.OnItemEventListener;

/**
 * Describe: 多种颜色值的适配器
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorViewHolder> {

    private OnItemEventListener listener;

    /**
     * The array order is the on-screen item order and its length is the item count; each entry is
     * a packed color int handed straight to setBackgroundColor.
     */
    private int[] colors = {-1, -1579033, -2697514, -4013374, -5723992, -7434610, -9145228, -10987432, -12566464, -13619152,
            -14606047, -16777216, -7160094, -14514472, -14723659, -15452280, -14666416, -15457984, -1057581, -681575,
            -1547678, -5618618, -9746359, -13360354, -12363918, -13785944, -87494, -171967, -3202473, -9623528,
            -4066346, -9972600, -9651637, -12725041, -12660295, -2624541, -1266622, -4512, -393316, -10782808, -5798987,
            -3750691
    };

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public int getColor(int position) {
        // There is no bounds check, so a position outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return colors[position];
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        holder.colorView.setBackgroundColor(colors[position]);
        // The position is captured when the item is bound, while the listener field is read at
        // click time, so a listener set after binding still receives clicks and a null listener
        // makes clicks do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing attachToRoot false leaves the RecyclerView to attach the inflated item itself.
        View root = inflater.inflate(R.layout.item_color_add_normal, parent, false);
        return new ColorViewHolder(root);
    }

    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }
}

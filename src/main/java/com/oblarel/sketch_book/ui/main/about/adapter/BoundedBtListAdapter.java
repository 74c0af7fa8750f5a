/*
 * Lists device entries in a RecyclerView. Each row shows a name and an address parsed from one
 * string and has a delete icon that reports the entry to the listener given to
 * setOnDeleteListener. The constructor's list is used directly, so the owner must call a notify
 * method after changing it.
 */
package com.oblarel.sketch_book.ui.main.about.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;

import java.util.List;

public class BoundedBtListAdapter extends RecyclerView.Adapter<BoundedBtListAdapter.MyViewHolder> {
    /**
     * Each entry must have the form name@address. The name part may carry a prefix before '#', and
     * that prefix is hidden in the row.
     */
    private List<String> devices;
    private Activity activity;
    private OnDeleteListener listener;

    public BoundedBtListAdapter(Activity activity, List<String> devices) {
        this.activity = activity;
        this.devices = devices;

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Example: "01#Pen@11:22" splits into "01#Pen" and "11:22", and the row shows the
        // bound-device label plus "Pen", and "MAC:11:22". An entry without '@' has no parts[1], so
        // reading it below throws ArrayIndexOutOfBoundsException.
        final String[] parts = devices.get(position).split("@");
        // With several '#', only the text between the first and second '#' is shown.
        if (parts[0].contains("#")) {
            holder.btName.setText(activity.getString(R.string.my_bound_device_0) + parts[0].split("#")[1]);
        } else
            holder.btName.setText(activity.getString(R.string.my_bound_device_0) + parts[0]);

        holder.btAddress.setText("MAC:" + parts[1]);
        //点击删除绑定的蓝牙
        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the full name part with its '#' prefix, the address, and
                    // the position as it was when this row was bound.
                    listener.onDelete(parts[0], parts[1], position);
                }
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bound_bt, parent, false);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_scan_into_name)
        TextView btName;
        @BindView(R.id.tv_scan_into_address)
        TextView btAddress;
        @BindView(R.id.tv_scan_into_delete)
        ImageView btDelete;
        /**
         * This field hides the ViewHolder field of the same name and holds the same view.
         */
        View itemView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;

        }
    }

    public interface OnDeleteListener {
        void onDelete(String name, String address, int position);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }
}

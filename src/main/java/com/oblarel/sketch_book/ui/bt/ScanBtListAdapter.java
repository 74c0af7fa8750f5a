/*
 * Lists scan entries in a RecyclerView, each written as name@address, showing only the name. A tap
 * on a row reports the name, address and position to the single optional listener. The list is
 * held by reference, so the caller owns its contents and any change notifications.
 */
package com.oblarel.sketch_book.ui.bt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;

import java.util.List;

public class ScanBtListAdapter extends RecyclerView.Adapter<ScanBtListAdapter.MyViewHolder> {

    private Activity activity;
    private List<String> devices;
    private ScanBtListAdapter.OnItemClickListener itemClickListener;

    public ScanBtListAdapter(Activity activity, List<String> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String scanInfo = devices.get(position);
        // For example, "Pad@01:02" shows "Pad". An entry with no '@' shows its whole text, and
        // tapping it throws because deviceInfo[1] does not exist.
        String[] deviceInfo = scanInfo.split("@");
        holder.tvScanInfo.setText(deviceInfo[0]);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the entry at the bound position when the click happens instead of
                // reusing the values from binding.
                String scanInfo = devices.get(position);
                String[] deviceInfo = scanInfo.split("@");
                // With no listener set, taps are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(deviceInfo[0], deviceInfo[1], position);
                }
            }
        });
    }

    public void setOnItemClickListener(ScanBtListAdapter.OnItemClickListener listener) {
        // Only one listener is kept; a new one replaces the last.
        this.itemClickListener = listener;
    }

    @Override
    public ScanBtListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, since the RecyclerView adds the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_bt, parent, false);
        return new ScanBtListAdapter.MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_scan_into)
        TextView tvScanInfo;
        /**
         * The whole row view, used as the click target.
         */
        View rootView;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            rootView = view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String deviceName, String deviceAddr, int position);
    }
}

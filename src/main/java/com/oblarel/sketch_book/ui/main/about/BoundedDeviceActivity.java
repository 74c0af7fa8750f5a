/*
 * Lists the bound device entries stored in SketchPrefs in a vertical RecyclerView with dividers,
 * and shows an empty hint when there are none. The same deviceList instance is given to the
 * adapter. When the adapter reports a delete, this class removes the entry by position, saves the
 * whole list back as JSON and then updates the display.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.main.about.adapter.BoundedBtListAdapter;

import java.util.List;

public class BoundedDeviceActivity extends BaseActivity implements BoundedBtListAdapter.OnDeleteListener {

    @BindView(R.id.my_device_recyview)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty_hint)
    TextView  emptyTv;

    private List<String> deviceList;
    private BoundedBtListAdapter adapter;

    @Override
    public void initViews() {
        deviceList = SketchPrefs.getBoundDeviceList(context, false);

        adapter = new BoundedBtListAdapter(activity, deviceList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter.setOnDeleteListener(this);
        // The empty hint is checked only once at startup, and nothing here shows the list again
        // after it is hidden.
        if (deviceList.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDelete(String name, String address, int position) {
        // position is an int, so this removes by index and must be within range of the current
        // list.
        deviceList.remove(position);
        // The whole remaining list is saved as one JSON array string, replacing the stored value.
        SketchPrefs.setBoundDeviceList(context, JSON.toJSONString(deviceList), false);

        // Removing the last entry swaps the list for the empty hint. Otherwise the adapter is told
        // to redraw all rows.
        if (deviceList.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else
            adapter.notifyDataSetChanged();
        System.gc();

    }

    


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_device;
    }




}

/*
 * A device screen fragment whose only action is to open MyWriterWorksActivity when
 * item_lexie_writer_layout is tapped. The click reaches onViewClick through
 * DevicesFragment_ViewBinding.
 */
package com.oblarel.sketch_book.ui.main.device;

import android.view.View;

import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseFragment;

public class DevicesFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_printer_devices;
    }

    @Override
    public void initView() {
    }

    @OnClick({R.id.item_lexie_writer_layout})
    protected void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.item_lexie_writer_layout) {
            openActivity(MyWriterWorksActivity.class);
        }
    }
}

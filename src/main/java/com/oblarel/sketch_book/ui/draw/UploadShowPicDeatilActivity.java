/*
 * Gives BaseActivity its layout and a title bar id of 0, and puts each Bitmap event it receives
 * into the layout's image view.
 */
package com.oblarel.sketch_book.ui.draw;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows an uploaded page full screen. The page's bitmap arrives on EventBus after the start; its
 * ImageView carries the shared-element name "up_sharedView".
 */
public class UploadShowPicDeatilActivity extends BaseActivity {

    /**
     * Delivered on the main thread because an ImageView may only be changed there; each later
     * Bitmap event replaces the one shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        ((ImageView) findViewById(R.id.upload_show_pic_img)).setImageBitmap(bitmap);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_show_pic_detail;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }
}

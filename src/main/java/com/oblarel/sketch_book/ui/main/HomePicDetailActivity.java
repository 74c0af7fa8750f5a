/*
 * Pages through a list of image paths in a view pager and acts on the shown image: delete, share,
 * replay its recorded strokes, open it for editing, or save a copy to the pictures folder.
 * currentPosition is shared state, moved by page selection and by deletion, and every action reads
 * the path at that index. Database and image loading run on plain threads, and each UI step is
 * posted back with runOnUiThread. Both bottom popups go into the same popupWindow field, and each
 * dims the window while it is open.
 */
package com.oblarel.sketch_book.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.bumptech.glide.Glide;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.draw.BtDrawActivity;
import com.oblarel.sketch_book.ui.draw.FlipDrawActivity;
import com.oblarel.sketch_book.ui.draw.PlayDrawActivity;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.util.ShareDialog;
import com.oblarel.sketch_book.widget.ViewPagerFixed;
import com.oblarel.sketch_book.widget.dialog.ToastDialog;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Describe:查看图片
 */

public class HomePicDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Zero-based index into imagePaths of the shown page; the title shows it one-based, for
     * example index 2 of 5 is shown as "3/5".
     */
    private int currentPosition = 0;

    /**
     * Holds whichever popup was built last, edit-select or more-options, so a dismiss call acts on
     * that one.
     */
    private PopupWindow popupWindow = null;
    @BindView(R.id.show_bottom_layout)
    LinearLayout bottomLayout;
    private boolean showTitleLayout;
    private boolean showTitleCloudLayout;
    /**
     * Set as soon as editing starts; onRestart then rebuilds the pager once and clears the flag.
     */
    private boolean needRefresh = false;

    private PhotoPagerAdapter pagerAdapter;

    /**
     * Asks for confirmation with the current image as a preview. On confirm, the path is removed
     * from the list and its database record is deleted. A delete event carrying the path is
     * posted, and the pager moves to a remaining image, or the screen closes when none are left.
     */
    private void showDeleteDialog() {
        DialogController helper = new DialogController(activity);
        helper.showCustomDialogWithImage(
                getString(R.string.show_pic_detail_delete_hint),
                "",
                imagePaths.get(currentPosition),
                getString(R.string.show_pic_detail_delete_delete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = imagePaths.get(currentPosition);
                        imagePaths.remove(path);
                        // Re-setting the adapter makes the pager drop its cached pages, so the
                        // removed image is no longer shown.
                        viewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();

                        DrawDbUtils.deleteByPicName(path);

                        // 刷新
                        EventBus.getDefault().post(new String[]{"PIC_main.delete", path});

                        // The delete event posted just above carries the tag and the path, so
                        // other screens can drop the same image.
                        helper.dismissAll();

                        // The index steps back one unless it is already 0. With 3 images, deleting
                        // index 2 shows index 1 and the title "2/2"; deleting index 0 stays at 0,
                        // which now holds the former second image, and shows "1/2".
                        if (imagePaths.size() > 0) {
                            if (currentPosition > 0) {
                                currentPosition--;
                            }
                            viewPager.setCurrentItem(currentPosition);
                            setTitle((currentPosition + 1) + "/" + imagePaths.size());
                        } else {
                            // The list is empty, so the screen closes through the same path as the
                            // back key.
                            onBackPressed();
                        }
                    }
                },
                getString(R.string.show_pic_detail_delete_not_allow),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.dismissAll();
                    }
                }, false
        );
    }

    @BindView(R.id.home_showpics_detail_viewPager)
    ViewPagerFixed viewPager;
    private ArrayList<String> imagePaths;

    /**
     * The two drawing buttons hand the current path to a drawing activity through
     * ImageUtils.shareImage. The board button goes to BtDrawActivity and the phone button to
     * FlipDrawActivity. Both then finish this screen, so it is rebuilt the next time it is opened.
     */
    public void showEditSelectDialog() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.home_detail_bottom_edit_select_layout, null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_edit_select_bt_board://蓝牙连接
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        ImageUtils.shareImage(context, BtDrawActivity.class, imagePaths.get(currentPosition));
                        finish();
                        break;
                    case R.id.btn_edit_select_phone:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        ImageUtils.shareImage(context, FlipDrawActivity.class, imagePaths.get(currentPosition));
                        finish();
                        break;
                    case R.id.btn_edit_select_cancel:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        break;
                }
            }
        };
        view.findViewById(R.id.btn_edit_select_bt_board).setOnClickListener(listener);
        view.findViewById(R.id.btn_edit_select_phone).setOnClickListener(listener);
        view.findViewById(R.id.btn_edit_select_cancel).setOnClickListener(listener);


        // The window is dimmed to 0.6 alpha now and set back to 1.0 by the dismiss listener. That
        // listener runs for the cancel button, for a touch outside the popup and for a dismiss
        // before a drawing activity opens.
        setWindowAlpha(activity, 0.6f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
        popupWindow.setTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // The bottom bar is hidden before the normal back handling closes the screen.
        bottomLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从编辑界面返回后刷新图片
        if (needRefresh) {
            // Re-setting the adapter and then the current item reloads the image, which may have
            // changed on the edit screen, without moving to another page.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
            needRefresh = false;
        }
    }

    @Override
    public void onRightClick(View rightView) {
        // The title bar's right view opens the more-options popup and is also its anchor.
        popSelectDialog(rightView);
    }

    @OnClick({R.id.show_delete_image, R.id.show_share_image,
            R.id.show_draw_play_image, R.id.show_draw_edit_image})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.show_delete_image:
                showDeleteDialog();
                break;
            case R.id.show_share_image:
                String path = imagePaths.get(currentPosition);
                new ShareDialog(context, getString(R.string.app_name), path).show();
                break;
            case R.id.show_draw_play_image://播放
                // Finds the stroke record by path on a worker thread. When the record's name
                // equals its path, the record is taken from SketchPrefs instead. If there are no
                // strokes, a 1.5 s message is shown. Otherwise PlayDrawActivity is opened with the
                // width, height and mode extras read from the record's type, page count and
                // category.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SketchInfo info = null;
                        info = DrawDbUtils.findByPicName(imagePaths.get(currentPosition));
                        if (info != null && info.getName() != null && info.getName().equals(info.getPath())) {
                            info = SketchPrefs.getPicInfo(context, info.getPath());
                        }
                        DrawDbUtils.loadPerPenData(info, new DrawDbUtils.DrawLoadCallback() {
                            @Override
                            public void onPerPenLoaded(final SketchInfo info, final List<DrawPerPen> perPens) {
                                if (perPens.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogController.showTimedMessage(activity, getString(R.string.play_draw_no_record_play), 1500L);
                                        }
                                    });
                                } else {
                                    final int pWidth = info.getType();
                                    final int pHeight = info.getPageCount();
                                    final int mode = info.getCategory();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(context, PlayDrawActivity.class);
                                            intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", pWidth);
                                            intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", mode);
                                            intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", pHeight);
                                            context.startActivity(intent);

                                            // 延迟发送，等待界面打开
                                            getMessageHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This runs 500 ms after the start call and reads
                                                    // currentPosition at that time. The decoded image is
                                                    // posted before the stroke list, in that order.
                                                    EventBus.getDefault().post(BitmapFactory.decodeFile(imagePaths.get(currentPosition)));
                                                    EventBus.getDefault().post(perPens);
                                                }
                                            }, 500);
                                        }
                                    });

                                }
                            }
                        });
                    }
                }).start();
                break;
            case R.id.show_draw_edit_image://编辑
                // Set before the lookup, so returning from either drawing screen refreshes the
                // pager even when the load takes a different branch.
                needRefresh = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        SketchInfo info = null;
                        info = DrawDbUtils.findByPicName(imagePaths.get(currentPosition));
                        if (info != null && info.getName() != null && info.getName().equals(info.getPath())) {
                            // The progress dialog is shown only when the record must be fetched
                            // from SketchPrefs, and dismissDialogs in the callback hides it. With
                            // no strokes the image opens straight in FlipDrawActivity; with
                            // strokes the user picks a mode in the edit-select popup.
                            showProgressCancelable(activity, getString(R.string.play_draw_server_waiting_hint), false);
                            info = SketchPrefs.getPicInfo(context, info.getPath());
                        }
                        DrawDbUtils.loadPerPenData(info, new DrawDbUtils.DrawLoadCallback() {
                            @Override
                            public void onPerPenLoaded(SketchInfo info, final List<DrawPerPen> perPens) {
                                // 载入完成回调，隐藏掉提示
                                dismissDialogs();
                                if (perPens.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 没有轨迹记录，以手机模式打开
                                            ImageUtils.shareImage(context, FlipDrawActivity.class, imagePaths.get(currentPosition));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEditSelectDialog();
                                        }
                                    });


                                }
                            }
                        });
                    }
                }).start();
                break;
        }
    }


    /**
     * Builds the more-options popup anchored at the given view. Its confirm row saves the current
     * image to the pictures folder, and its cancel button only closes the popup.
     */
    public void popSelectDialog(View activityView) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.show_pic_detail_more_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);
        TextView okTv = view.findViewById(R.id.shopic_detail_ok_tv);
        TextView shareTv = view.findViewById(R.id.shopic_detail_share_tv);
        TextView cancleBt = view.findViewById(R.id.shopic_detail_cancel_bt);
        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String path = imagePaths.get(currentPosition);
                // The file name is the text after the last '/', so "/a/b/c.png" gives "c.png"; a
                // path with no '/' gives lastIndexOf -1 and keeps the whole string.
                String picName = path.substring(path.lastIndexOf("/") + 1, path.length());
                // Glide's get() must not run on the UI thread: the load and the save run in a
                // thread, and the messages and the dismiss are posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                Bitmap bitmap = null;
                try {
                    // get() blocks until the bitmap is loaded or fails; a failure lands in the
                    // catch below, which shows the error toast and leaves the popup open.
                    bitmap = Glide.with(context)
                            .asBitmap()
                            .load(path)
                            .submit()
                            .get();
                    // A null result shows the same error toast as a failed load, leaves the popup
                    // open and saves nothing.
                    if (bitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        showTypedToast(getString(R.string.homePicDetail_at_picinfos_error_hint), ToastDialog.Type.ERROR);
                            }
                        });
                        return;
                    }
                    // The save runs on the worker thread; only the success message and the dismiss
                    // go to the UI thread, after the save returns.
                    ImageUtils.saveBitmapToPictures(context, picName, bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    DialogController.showTimedMessage(activity, getString(R.string.homePicDetail_at_save_pic_success_hint), 2000);
                    popupWindow.dismiss();
                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        showTypedToast(getString(R.string.homePicDetail_at_picinfos_error_hint), ToastDialog.Type.ERROR);
                        }
                    });
                }
                    }
                }).start();
            }
        });
        cancleBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing also runs the listener below, which puts the window alpha back to
                // 1.0.
                popupWindow.dismiss();
            }
        });
        setWindowAlpha(activity, 0.6f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_home_pic_detail;
    }

    /**
     * Reads the path list, the start index (default 0) and two layout flags from the intent. With
     * showTitleLayout the bottom bar is shown, and the adapter gets the content view and the
     * bottom bar. showTitleCloudLayout passes the same arguments but leaves the bar's visibility
     * as the layout sets it. With neither flag the bar is hidden, the more icon is set, and the
     * adapter gets null for both views.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            imagePaths = intent.getStringArrayListExtra("imgStrs");
            currentPosition = intent.getIntExtra("clickPosition", 0);
            showTitleLayout = intent.getBooleanExtra("showTitleLayout", false);
            showTitleCloudLayout = intent.getBooleanExtra("showTitleCloudLayout", false);
            if (showTitleLayout) {
                bottomLayout.setVisibility(View.VISIBLE);
                pagerAdapter = new PhotoPagerAdapter(context, imagePaths, findViewById(R.id.home_pic_detail_contentview), getTitleBar(), bottomLayout);
            } else if (showTitleCloudLayout) {
                pagerAdapter = new PhotoPagerAdapter(context, imagePaths, findViewById(R.id.home_pic_detail_contentview), getTitleBar(), bottomLayout);
            } else {
                bottomLayout.setVisibility(View.GONE);
                getTitleBar().getRightView().setBackgroundResource(R.mipmap.home_pic_detail_more);
                pagerAdapter = new PhotoPagerAdapter(this, imagePaths, null, getTitleBar(), null);
            }

            viewPager.setAdapter(pagerAdapter);
            // The listener is added before setCurrentItem, so onPageSelected can run for the start
            // page and keep currentPosition in step.
            viewPager.addOnPageChangeListener(this);
            viewPager.setCurrentItem(currentPosition);
            setTitle((currentPosition + 1) + "/" + imagePaths.size());
        } else {
            showToast(getString(R.string.homePicDetail_at_picinfos_error_hint));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Before adopting the new position, resets to scale 1 the page views the adapter recorded for
     * the old position and its neighbours; pages without a recorded view are skipped.
     */
    @Override
    public void onPageSelected(int position) {

        PhotoView previousImage = (PhotoView) getTitleBar().getTag(getTitleBar().getId() + currentPosition);
        if (previousImage != null) {
            previousImage.setScale(1);
        }

        // The next page's tag is read only while currentPosition + 1 is a valid index; with 4
        // images and currentPosition 3, it is skipped.
        if (imagePaths.size() > currentPosition + 1) {
            PhotoView nextImage = (PhotoView) getTitleBar().getTag(getTitleBar().getId() + currentPosition + 1);
            if (nextImage != null) {
                nextImage.setScale(1);
            }
        }

        // The previous page's tag exists only when currentPosition is above 0. The key is the
        // title bar id plus the page index, so with id N and position 3 the tags read are N+3, N+4
        // and N+2.
        if (currentPosition > 0) {
            PhotoView lastImage = (PhotoView) getTitleBar().getTag(getTitleBar().getId() + currentPosition - 1);
            if (lastImage != null) {
                lastImage.setScale(1);
            }
        }

        // The index is updated only after the resets, because they need the old page's index.
        currentPosition = position;
        setTitle((currentPosition + 1) + "/" + imagePaths.size());
    }


}

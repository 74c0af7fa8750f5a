/*
 * Previews images in a pager and lets the user mark up to nine of them as selected. Each selected
 * image is numbered in selection order through its title, and its key holds its formatted file
 * size when the original checkbox is on. Lists arrive by EventBus on the main thread: a non-null
 * list that comes while selectedList is null becomes selectedList, and each later one becomes
 * imageList and rebuilds the adapter and pager. Page changes move currentPosition and refresh the
 * select icon and checkbox from that image's selected flag and key. Back sets result code 102, and
 * done sets 101 before finishing; in pick-one mode, reaching one selection finishes at once.
 */
package com.oblarel.sketch_book.ui.scanpic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.ImageInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.ui.scanpic.adapter.PhotoPagerAdapter;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.ViewPagerFixed;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览大图/选择图片 activity
 */
public class AlbumPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.album_pre_viewPager)
    ViewPagerFixed          mViewPager;
    @BindView(R.id.album_pre_selecte_img)
    ImageView               mSelectedPicImg;
    @BindView(R.id.album_pre_origion_cb)
    CheckBox                mOrigionaldPicCb;
    @BindView(R.id.album_pre_done_tv)
    TextView                mDoneTv;
    @BindView(R.id.album_pre_done_num_tv)
    TextView                doneNumTv;




    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<ImageInfo>   imageList;
    private ArrayList<ImageInfo> selectedList;
    private boolean         showOriginal;
    /**
     * When true, the select icon is hidden, the count badge stays hidden, and the done button
     * stays enabled with nothing selected so it can pick the current image.
     */
    private boolean         doPickOne; // 判定是否是选择单张图片
    /**
     * Index into imageList of the page on screen; starts from the "clickPosition" extra and is
     * moved by onPageSelected.
     */
    int          currentPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_preview;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Result code 102 with an empty intent sets this exit apart from the done path, which uses
        // 101.
        setResult(102, intent);
        super.onBackPressed();
    }


    /**
     * Checking the box on an unselected image also selects it, within the nine-image limit.
     * Unchecking deselects only an image that is selected and has a non-empty key.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.album_pre_origion_cb) {
            ImageInfo imageInfo = imageList.get(currentPosition);
            if (isChecked) {
                String picSize = ImageUtils.formatFileSize(imageInfo.getFile());
                mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original) + "( " + picSize + " )");

                if (!imageInfo.isSelected()) {
                    if (selectedList.size() >= 9) {
                        DialogController.showMessage((Activity) context,
                                context.getString(R.string.albumPreview_at_most_nine_hint));
                        // This re-enters the listener with isChecked false; the image is still
                        // unselected, so that call only refreshes the adapter.
                        mOrigionaldPicCb.setChecked(false);
                        return;
                    }
                    // addToSelected writes this same size again, because the box is checked at
                    // this point.
                    imageInfo.setKey(picSize);
                    mSelectedPicImg.setImageResource(R.mipmap.preview_img_selected);
                    imageInfo.setSelected(true);
                    addToSelected(selectedList, imageInfo);
                    updateDoneView(mDoneTv, selectedList.size());
                } else {
                    // The image is already selected and keeps its number; only its size is
                    // recorded.
                    imageInfo.setKey(picSize);
                }
            } else {
                // The key check stops setChecked(false) calls from the page-sync code from
                // deselecting a selected image with an empty key. CheckBox fires this listener
                // whenever the box flips from checked.
                if (imageInfo.isSelected() && !TextUtils.isEmpty(imageInfo.getKey())) {
                    mSelectedPicImg.setImageResource(R.mipmap.preview_img_unselected);
                    imageInfo.setSelected(false);
                    removeFromSelected(selectedList, imageInfo);
                    updateDoneView(mDoneTv, selectedList.size());
                    mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original));
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter!=null){
            pagerAdapter.notifyDataSetChanged();
        }

    }


    /**
     * The first list is kept by reference, so addToSelected and removeFromSelected change the same
     * list object the sender posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ArrayList<ImageInfo> list) {
        if (list==null)return;

        if (selectedList == null) {
            // 刚进来的话先不填充数据
            selectedList = list;
        } else {
            imageList = list;
            pagerAdapter = new PhotoPagerAdapter(this, imageList);
            // currentPosition comes from the intent and must be within the new list, or get
            // throws.
            ImageInfo imageInfo = imageList.get(currentPosition);
            if (imageInfo.isSelected()) {
                mSelectedPicImg.setImageResource(R.mipmap.preview_img_selected);

                // 如果是选中了
                String key = imageInfo.getKey();

                // The same display rule as onPageSelected: an empty key or the literal "0BT" shows
                // the plain label unchecked, and any other key is shown in brackets and checked.
                if (TextUtils.isEmpty(key) || "0BT".equals(key)) {
                    mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original));
                    mOrigionaldPicCb.setChecked(false);
                } else {
                    mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original) + "( " + key + " )");
                    mOrigionaldPicCb.setChecked(true);
                }
            } else {
                mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original));
                mSelectedPicImg.setImageResource(R.mipmap.preview_img_unselected);
                // 如果是未选中
                mOrigionaldPicCb.setChecked(false);
            }


            updateDoneView(mDoneTv, selectedList.size());
            mViewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setCurrentItem(currentPosition);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back goes through onBackPressed so it sets the same result code. The select icon toggles the
     * current image.
     */
    @OnClick({R.id.album_pre_selecte_img, R.id.album_pre_back})
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.album_pre_back) {
            onBackPressed();

        } else if (id == R.id.album_pre_selecte_img) {
            // 选择图片
            if (isListEmpty(imageList)) return;

            ImageInfo imageInfo = imageList.get(currentPosition);
            if (!imageInfo.isSelected()) {
                // At most nine selections; at that count the dialog is shown and nothing changes.
                if (selectedList.size() >= 9) {
                    DialogController.showMessage((Activity) context,
                            context.getString(R.string.albumPreview_at_most_nine_hint));
                    return;
                }
                mSelectedPicImg.setImageResource(R.mipmap.preview_img_selected);
                imageInfo.setSelected(true);
                addToSelected(selectedList, imageInfo);
                updateDoneView(mDoneTv, selectedList.size());
            } else {
                mSelectedPicImg.setImageResource(R.mipmap.preview_img_unselected);
                imageInfo.setSelected(false);
                removeFromSelected(selectedList, imageInfo);
                updateDoneView(mDoneTv, selectedList.size());
            }
            pagerAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Reads the mode flags and start position from the intent extras and wires the checkbox and
     * done button.
     */
    @Override
    public void initViews() {

        Intent intent = getIntent();
        if (intent != null) {
            showOriginal = intent.getBooleanExtra("showorg", false);
            doPickOne = intent.getBooleanExtra("doPickOne", false);
            currentPosition = intent.getIntExtra("clickPosition", 0);
            mOrigionaldPicCb.setOnCheckedChangeListener(this);

            // 设置监听
            mDoneTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In pick-one mode with nothing selected, done selects the current image.
                    // addToSelected brings the count to 1, and updateDoneView then finishes with
                    // result 101.
                    if (doPickOne && selectedList.isEmpty()) {
                        ImageInfo imageInfo = imageList.get(currentPosition);
                        if (!imageInfo.isSelected()) {
                            if (selectedList.size() >= 9) {
                                DialogController.showMessage((Activity) context,
                                        context.getString(R.string.albumPreview_at_most_nine_hint));
                                return;
                            }
                            mSelectedPicImg.setImageResource(R.mipmap.preview_img_selected);
                            imageInfo.setSelected(true);
                            addToSelected(selectedList, imageInfo);
                            updateDoneView(mDoneTv, selectedList.size());
                            pagerAdapter.notifyDataSetChanged();
                        }


                    } else {
                        Intent intent = new Intent();
                        // The pager's adapter is detached before finishing.
                        mViewPager.setAdapter(null);
                        setResult(101, intent);
                        finish();
                    }

                }
            });

            // Pick-one mode selects through the done button, not the toggle icon.
            if (doPickOne) {
                // 如果是单选的状态，则隐藏选择图片按钮
                mSelectedPicImg.setVisibility(View.GONE);
            }

        } else {
            showToast(getString(R.string.albumPreview_at_picinfos_error));
        }
    }

    /**
     * Titles are 1-based order numbers. Removing title n renumbers each later entry from list
     * index n onward to its index. For example, with titles 1, 2 and 3, removing "2" sets the
     * entry at index 2 to "2". parseInt throws on a title that is not a number.
     */
    public void removeFromSelected(ArrayList<ImageInfo> selectedList, ImageInfo imageInfo) {
        String title = imageInfo.getTitle();
        if (title != null) {
            // 后面的图片序号依次前移
            int index = Integer.parseInt(title);
            imageInfo.setTitle(null);
            imageInfo.setKey("");
            while (index < selectedList.size()) {
                ImageInfo selectedImageInfo = selectedList.get(index);
                selectedImageInfo.setTitle("" + index++);
            }
        }

        // Entries are matched by absolute file path, the same identity rule addToSelected uses to
        // refuse duplicates.
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getFile().getAbsolutePath().equals(imageInfo.getFile().getAbsolutePath())) {
                selectedList.remove(i);
            }
        }
        pagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Syncs the select icon and the checkbox label and state to the image on the newly shown page.
     */
    @Override
    public void onPageSelected(final int position) {

        currentPosition = position;
        ImageInfo imageInfo = imageList.get(currentPosition);
        if (imageInfo.isSelected()) {
            mSelectedPicImg.setImageResource(R.mipmap.preview_img_selected);

            // 如果是选中了
            String key = imageInfo.getKey();
            // setChecked(false) here can fire onCheckedChanged. For an empty key, that listener
            // does not deselect.
            if (TextUtils.isEmpty(key) || "0BT".equals(key)) {
                mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original));
                mOrigionaldPicCb.setChecked(false);
            } else {
                mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original) + "( " + key + " )");
                mOrigionaldPicCb.setChecked(true);
            }
        } else {
            mOrigionaldPicCb.setText(getString(R.string.albumPreview_at_original));
            mSelectedPicImg.setImageResource(R.mipmap.preview_img_unselected);
            // 如果是未选中
            mOrigionaldPicCb.setChecked(false);
        }

        pagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * An image whose path is already in the list is ignored. Otherwise its key is its formatted
     * size if the box is checked, or "" if not, and its title is the new count. For example, with
     * two selected, it gets "3".
     */
    public void addToSelected(ArrayList<ImageInfo> tempSelectedList, ImageInfo imageInfo) {
        for (int i = 0; i < tempSelectedList.size(); i++) {
            if (tempSelectedList.get(i).getFile().getAbsolutePath().equals(imageInfo.getFile().getAbsolutePath())) {
                return;
            }
        }
        if (mOrigionaldPicCb.isChecked()) {
            imageInfo.setKey(ImageUtils.formatFileSize(imageInfo.getFile()));
        } else {
            imageInfo.setKey("");
        }
        imageInfo.setTitle("" + (tempSelectedList.size() + 1));
        tempSelectedList.add(imageInfo);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * A count above zero enables done and shows the count outside pick-one mode. Zero greys done
     * out and hides the badge.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateDoneView(TextView doneBt, int num) {

        if (num > 0) {
            doneBt.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            if (!doPickOne) {
                doneNumTv.setVisibility(View.VISIBLE);
                doneNumTv.setText(String.valueOf(num));
            }

            doneBt.setEnabled(true);

            // 如果是单选，那么完成按钮也要做相应的功能
            if (num == 1 && doPickOne) {
                Intent intent = new Intent();
                mViewPager.setAdapter(null);
                setResult(101, intent);
                finish();
            }
        } else {
            doneBt.setTextColor(Color.LTGRAY);
            doneNumTv.setVisibility(View.GONE);
            // In pick-one mode done stays enabled at zero so it can select the current image.
            if (!doPickOne) {
                doneBt.setEnabled(false);
            }
        }

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The "DO_SCAN_FINISH_FINAL" message only redraws the pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if ("DO_SCAN_FINISH_FINAL".equals(msg)) {
            pagerAdapter.notifyDataSetChanged();
        }

    }
}

/*
 * Lets the user pick images from the device's albums and returns them to the caller. initViews
 * reads the preselected list and a mode value from the intent, asks for camera and storage
 * permissions and sets up a three-column grid. initData starts AlbumLoader, whose callbacks sort
 * folders by image count and fill the grid through refreshImages. Taps open a preview screen or
 * the camera, and a title-bar button switches folders. The selection goes back under
 * "selectImgList" with result code 1. selectedImages is shared with ScanPicAdapter and
 * displayedImages is its data list, so both are changed in place until releaseResources nulls
 * them.
 */
package com.oblarel.sketch_book.ui.scanpic;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.AlbumFolderInfo;
import com.oblarel.sketch_book.bean.ImageInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.scanpic.adapter.AlbumLoader;
import com.oblarel.sketch_book.ui.scanpic.adapter.ScanPicAdapter;
import com.oblarel.sketch_book.util.AvatarPicker;
import com.oblarel.sketch_book.util.FileUtils;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.AutoLoadRecyclerView;
import com.oblarel.sketch_book.widget.CustomGridLayoutManager;
import com.oblarel.sketch_book.widget.FolderPopupWindow;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AlbumActivity extends BaseActivity implements FolderPopupWindow.OnFolderSelectedListener, EasyPermissions.PermissionCallbacks, ScanPicAdapter.OnItemClickListener, ScanPicAdapter.OnImageSelectListener {


    /**
     * Done button; updateDoneState enables it only while at least one image is selected.
     */
    @BindView(R.id.done)
    TextView mNext;

    // 右下角计数器
    @BindView(R.id.done_num_tv)
    TextView doneNumTv;

    @BindView(R.id.preview)
    TextView preview;

    @BindView(R.id.rcv_show_all_pics)
    AutoLoadRecyclerView mRecyclerView;

    /**
     * The 'original' checkbox: while it is checked, its label shows the total size of the selected
     * files.
     */
    @BindView(R.id.album_origion_cb)
    CheckBox cbBottomCb;
    @BindView(R.id.rl_album_bottom)
    RelativeLayout rlAlbumBottom;

    private ArrayList<ImageInfo> displayedImages;// 展示的图片数据
    /**
     * Folders from AlbumLoader, sorted largest first by image count; currentFolderIndex points
     * into this list.
     */
    private ArrayList<AlbumFolderInfo> albumFolders;
    private ScanPicAdapter scanPicAdapter;

    private int currentFolderIndex;
    private FolderPopupWindow folderPopupWindow;
    /**
     * Comes from the launching intent and is the same list object handed to ScanPicAdapter and put
     * into every result intent.
     */
    private ArrayList<ImageInfo> selectedImages;
    private Context activityContext;
    /**
     * Read from the intent with a default of 0. The value 1 is single-pick mode: no bottom bar, no
     * camera cell, and the activity finishes as soon as one image is selected.
     */
    private int selectedImgNum;

    /**
     * Posted as a plain string on the default EventBus after every refreshImages, whether or not
     * any images were found.
     */
    public static final String SCAN_FINISH_EVENT = "DO_SCAN_FINISH_FINAL";


    @OnClick({R.id.done, R.id.preview})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.done://完成,有两种情况，选一张和选择多张
                // Result code 1 with the list under "selectImgList" is the pair used wherever this
                // activity returns a selection.
                Intent doneIntent = new Intent();
                doneIntent.putParcelableArrayListExtra("selectImgList", selectedImages);
                setResult(1, doneIntent);
                finish();
                break;
            case R.id.preview:
                Intent previewIntent = new Intent(AlbumActivity.this, AlbumPreviewActivity.class);
                // The preview opens at the last image in selectedImages, matched by absolute path
                // in the current folder. For example, a match at the fourth image gives
                // clickPosition 3, and no match leaves it at 0. The button is enabled only while
                // something is selected, so the list is not empty here.
                ImageInfo image = selectedImages.get(selectedImages.size() - 1);
                ArrayList<ImageInfo> images = albumFolders.get(currentFolderIndex).getImages();
                int clickPosition = 0;
                String imgPath = image.getFile().getAbsolutePath();
                for (int i = 0; i < images.size(); i++) {
                    String path = images.get(i).getFile().getAbsolutePath();
                    if (imgPath.equals(path)) {
                        clickPosition = i;
                        break;
                    }
                }
                // showorg carries the 'original' checkbox state to the preview.
                previewIntent.putExtra("showorg", cbBottomCb.isChecked());
                previewIntent.putExtra("clickPosition", clickPosition);
                startActivityForResult(previewIntent, 101);
                // Both lists reach the preview through EventBus 100 ms after the start, not
                // through the intent; only subscribers on the default bus at that moment receive
                // them.
                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(selectedImages);
                    }
                }, 100);

                getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(displayedImages);
                    }
                }, 100);
                break;
            default:
                break;
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    /**
     * Runs from both onBackPressed and onDestroy. The null checks make a second run do nothing,
     * and the nulled lists make both loader callbacks drop late results.
     */
    private void releaseResources() {
        if (displayedImages != null) {
            displayedImages.clear();
        }
        if (selectedImages != null) {
            selectedImages.clear();
        }
        // Notify while the adapter is still held, so the grid redraws against the emptied list.
        if (scanPicAdapter != null) {
            scanPicAdapter.notifyDataSetChanged();
        }
        // 这里赋值为空，方便后面做出相关的判断
        scanPicAdapter = null;
        mRecyclerView = null;
        displayedImages = null;
        selectedImages = null;
    }

    @Override
    public void initViews() {
        // The incoming keys are "selectedImglist" and "selectedImgNum"; the outgoing key differs,
        // "selectImgList".
        selectedImages = getIntent().getParcelableArrayListExtra("selectedImglist");
        selectedImgNum = getIntent().getIntExtra("selectedImgNum", 0);
        currentFolderIndex = 0;
        activityContext = this;
        requestAlbumPermissions();
        cbBottomCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sums the byte lengths of the selected files into the label, e.g. 1,000
                // and 2,500 bytes give 3,500 before formatting. It also stores each file's
                // formatted size as its key; unchecking restores the plain grey label.
                if (isChecked) {
                    long size = 0;
                    for (int i = 0; i < selectedImages.size(); i++) {
                        size = size + selectedImages.get(i).getFile().length();
                        selectedImages.get(i).setKey(ImageUtils.formatFileSize(selectedImages.get(i).getFile()));
                    }
                    String total = FileUtils.formatFileSize(size);
                    cbBottomCb.setText(getString(R.string.albumPreview_at_original) + "(" + total + " )");
                    cbBottomCb.setTextColor(getResources().getColor(R.color.black));

                } else {
                    cbBottomCb.setText(getString(R.string.albumPreview_at_original));
                    cbBottomCb.setTextColor(0xFFCCCCCC);
                }
            }
        });

        // Created before the adapter, which receives these exact objects; refreshImages later
        // refills displayedImages in place.
        displayedImages = new ArrayList<>();
        albumFolders = new ArrayList<>();

        scanPicAdapter = new ScanPicAdapter(this, displayedImages, selectedImages);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(scanPicAdapter);
        // Single-pick mode hides the bottom bar and the camera cell, which otherwise sits at grid
        // position 0 (see onItemClick).
        if (selectedImgNum == 1) {
            rlAlbumBottom.setVisibility(View.GONE);
            scanPicAdapter.setShowCameraItem(false);
        }
        scanPicAdapter.setItemClickListener(this);
        scanPicAdapter.setSelectListener(this);
    }

    /**
     * Asks for camera and both storage permissions with request code 0 when any is missing. The
     * answer comes back through onRequestPermissionsResult, which passes it to EasyPermissions and
     * on to onPermissionsGranted or onPermissionsDenied.
     */
    private void requestAlbumPermissions() {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
                ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "必要的权限", 0, perms);
        }
    }

    @Override
    public void initData() {
        // AlbumLoader runs on the activity's LoaderManager with the application context.
        // onAlbumsLoaded keeps the current folder index, while onAlbumsUpdated looks the shown
        // folder up again.
        new AlbumLoader(getApplicationContext(), false, getLoaderManager(), new AlbumLoader.AlbumLoadCallback() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumFolderInfo> albums) {
                // Once releaseResources has run, the result is dropped.
                if (displayedImages == null) {
                    return;
                }
                albumFolders.clear();
                if (albums != null && !albums.isEmpty()) {
                    // Largest folder first: folders of 5, 12 and 3 images end up ordered 12, 5, 3.
                    // Here the incoming list itself is reordered before it is copied.
                    Collections.sort(albums, new Comparator<AlbumFolderInfo>() {
                        @Override
                        public int compare(AlbumFolderInfo first, AlbumFolderInfo second) {
                            return Integer.compare(second.getImages().size(), first.getImages().size());
                        }
                    });
                    albumFolders.addAll(albums);
                }
                refreshImages();
            }

            @Override
            public void onAlbumsUpdated(ArrayList<AlbumFolderInfo> albums) {
                if (displayedImages == null || albumFolders == null) {
                    return;
                }
                // The chosen folder is found again by its path, or the first one is shown if it
                // is gone.
                String shownFolder = currentFolderIndex < albumFolders.size() ? albumFolders.get(currentFolderIndex).getFile().getParent() : null;
                albumFolders.clear();
                if (albums != null && !albums.isEmpty()) {
                    albumFolders.addAll(albums);
                }
                // Unlike onAlbumsLoaded, the copy is sorted here, not the incoming list.
                Collections.sort(albumFolders, new Comparator<AlbumFolderInfo>() {
                    @Override
                    public int compare(AlbumFolderInfo first, AlbumFolderInfo second) {
                        return Integer.compare(second.getImages().size(), first.getImages().size());
                    }
                });
                currentFolderIndex = 0;
                // There is no break, so if several folders share the parent path, the last one
                // wins; with no match the index stays 0.
                for (int i = 0; i < albumFolders.size(); i++) {
                    if (albumFolders.get(i).getFile().getParent().equals(shownFolder)) {
                        currentFolderIndex = i;
                    }
                }
                refreshImages();
            }
        });

    }

    /**
     * Refills displayedImages from the folder at currentFolderIndex and posts SCAN_FINISH_EVENT,
     * then updates the title, grid and done state on the main thread. currentFolderIndex must be a
     * valid index whenever albumFolders is non-empty.
     */
    private void refreshImages() {//根据选择的某一个文件夹，刷新里面的图片信息
        if (displayedImages != null) {
            displayedImages.clear();
        }

        if (!albumFolders.isEmpty()) {
            ArrayList<ImageInfo> images = albumFolders.get(currentFolderIndex).getImages();
            if (images != null && !images.isEmpty() && displayedImages != null) {
                displayedImages.addAll(images);
            }
        }
        EventBus.getDefault().post(AlbumActivity.SCAN_FINISH_EVENT);
        // runOnUiThread keeps the view work on the main thread whichever thread calls
        // refreshImages. Setting the same adapter again makes the grid drop its rows and bind them
        // afresh against the refilled list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialogs();
                if (albumFolders.isEmpty()) {
                    showToast(getString(R.string.album_scan_pic_null_hint));
                } else {
                    setTitle(albumFolders.get(currentFolderIndex).getName());
                    mRecyclerView.setAdapter(scanPicAdapter);
                }
                updateDoneState(mNext, selectedImages.size());
            }
        });

    }

    /**
     * A new popup is built on each open with the current folders and index and shown from the
     * title bar. The choice comes back through onFolderSelected, which dismisses it.
     */
    private void showFolderPopup() {
        folderPopupWindow = new FolderPopupWindow(activityContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, albumFolders, currentFolderIndex);
        folderPopupWindow.setItemClickListener(this);
        folderPopupWindow.showAtLocation(getTitleBar(), Gravity.TOP, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseResources();
    }

    @Override
    public void onItemClick(View view, int position) {
        // With the camera cell shown (any mode but single-pick), position 0 opens the camera and
        // image positions shift by one, so a tap at position 4 previews image 3. In single-pick
        // mode the position is used as is.
        if (position == 0 && selectedImgNum != 1) {
            AvatarPicker avatarPicker = new AvatarPicker(this);
            int DEFAULT_IMAGE_REQUEST_CODE = 6001;
            // Request code 6001 is matched in onActivityResult to pick up the photo.
            avatarPicker.checkPermissionAndLaunch(DEFAULT_IMAGE_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, AlbumPreviewActivity.class);
            if (selectedImgNum == 1) {
                intent.putExtra("clickPosition", position);
            } else {
                intent.putExtra("clickPosition", position - 1);
            }
            intent.putExtra("showorg", cbBottomCb.isChecked());
            // doPickOne tells the preview whether this is single-pick mode.
            intent.putExtra("doPickOne", selectedImgNum == 1);
            startActivityForResult(intent, 101);
            getMessageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(selectedImages);
                }
            }, 100);

            getMessageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(displayedImages);
                }
            }, 100);
        }
    }

    @Override
    public void onImageSelected(ImageInfo imageData) {
        if (cbBottomCb.isChecked()) {
            imageData.setKey(ImageUtils.formatFileSize(imageData.getFile()));
        } else {
            imageData.setKey("");
        }
        updateDoneState(mNext, selectedImages.size());
    }

    @Override
    public void onImageDeselected(ImageInfo imageData) {
        imageData.setKey("");
        updateDoneState(mNext, selectedImages.size());
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateDoneState(TextView mNext, int selectImgNum) {
        if (selectImgNum > 0) {
            preview.setTextColor(activityContext.getResources().getColor(R.color.black));
            mNext.setTextColor(activityContext.getResources().getColor(R.color.colorPrimaryDark));
            doneNumTv.setVisibility(View.VISIBLE);
            doneNumTv.setText(String.valueOf(selectImgNum));
            mNext.setEnabled(true);
            preview.setEnabled(true);
            cbBottomCb.setEnabled(true);
        } else {
            preview.setTextColor(0xFFCCCCCC);
            mNext.setTextColor(0xFFCCCCCC);
            doneNumTv.setVisibility(View.GONE);
            mNext.setText(R.string.album_at_done);
            mNext.setEnabled(false);
            preview.setEnabled(false);
            cbBottomCb.setChecked(false);
            cbBottomCb.setText(getString(R.string.albumPreview_at_original));
            cbBottomCb.setTextColor(0xFFCCCCCC);
        }

        // The size label is rebuilt from the checkbox state either way, so it follows the
        // selection: removing a 2,500-byte file from a 3,500-byte total leaves 1,000.
        if (cbBottomCb.isChecked()) {
            long size = 0;
            for (int i = 0; i < selectedImages.size(); i++) {
                size = size + selectedImages.get(i).getFile().length();
            }
            String total = FileUtils.formatFileSize(size);
            cbBottomCb.setText(getString(R.string.albumPreview_at_original) + "(" + total + " )");
            cbBottomCb.setTextColor(getResources().getColor(R.color.black));

        } else {
            cbBottomCb.setText(getString(R.string.albumPreview_at_original));
            cbBottomCb.setTextColor(0xFFCCCCCC);
        }


        // selectImgNum is the current count and selectedImgNum the mode, so single-pick returns as
        // soon as one image is selected.
        if (selectImgNum == 1 && selectedImgNum == 1) { //单张
            Intent doneIntent = new Intent();
            doneIntent.putParcelableArrayListExtra("selectImgList", selectedImages);
            setResult(1, doneIntent);
            finish();
        }

    }

    @Override
    public void onFolderSelected(int position) {
        // folderPopupWindow is assigned only in showFolderPopup, so this callback relies on that
        // popup being the open one.
        setTitle(albumFolders.get(position).getName());
        currentFolderIndex = position;
        refreshImages();
        folderPopupWindow.dismiss();
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left button opens the folder list; the right one finishes without
        // setting a result here.
        showFolderPopup();
    }

    @Override
    public void onRightClick(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Asking again after "don't ask again" is denied at once, which would loop forever.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            EasyPermissions.requestPermissions(this, "必要的权限", 0, perms.toArray(new String[0]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code. 101 with data returns the selection, RESULT_OK for request
        // 6001 is a camera photo, and 102 with data refreshes the grid. A null intent for 101 or
        // 102 leaves the activity open.
        switch (resultCode) {
            case 101:
                if (data == null) {
                    return;
                } else {
                    Intent doneIntent = new Intent();
                    doneIntent.putParcelableArrayListExtra("selectImgList", selectedImages);
                    setResult(1, doneIntent);
                    finish();
                }
                break;
            case RESULT_OK:
                //拍照返回
                if (requestCode == 6001) {
                    String picPath;
                    // From API 24 (N) on, the photo path comes from AppConstants.cachedPath; below
                    // it, it comes from the string form of AppConstants.outputUri. Either way it
                    // passes through AvatarPicker.stripFileScheme before becoming a File.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        picPath = AvatarPicker.stripFileScheme(AppConstants.cachedPath);
                    } else {
                        picPath = AvatarPicker.stripFileScheme(AvatarPicker.stripFileScheme(AppConstants.outputUri.toString()));
                    }
                    Intent doneIntent = new Intent();
                    // The photo joins the selection and the activity returns at once, without
                    // showing it in the grid.
                    ImageInfo imageInfo = new ImageInfo(new File(picPath), false);
                    selectedImages.add(imageInfo);
                    doneIntent.putParcelableArrayListExtra("selectImgList", selectedImages);
                    setResult(1, doneIntent);
                    finish();
                }
                break;
            case 102:
                if (data == null) {
                    return;
                }
                refreshImages();
                break;

            default:
                break;
        }


    }
}

/*
 * Shows a received photo, turns it into a black-and-white line sketch with OpenCV, and lets the
 * user switch between the two, crop, share, hand the image to drawing, or save. initData reads the
 * image from the intent, shrinks and shows it, and 500 ms later opens FlipCropImageActivity with
 * auto recognition on. The cropped result returns as a Bitmap event on the main thread, which
 * replaces the original, drops the cached sketch and switches to the sketch 300 ms later.
 * toggleFlip, saveImage and the click handler share originalBitmap, flippedBitmap, displayedBitmap
 * and showingOriginal; displayedBitmap is what edit and share save.
 */
package com.oblarel.sketch_book.ui.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.util.ShareDialog;
import com.oblarel.sketch_book.widget.EraserImage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 二次编辑，滤镜
 */
public class FlipPhotoActivity extends BaseActivity {

    @BindView(R.id.crop_flip_image)
    ImageView flipImageView;
    @BindView(R.id.crop_croped_image)
    EraserImage cropedImage;
    /**
     * Both are passed on unchanged to FlipCropImageActivity, so the crop screen loads the same
     * image.
     */
    private String imagePath;
    private int imageType;

    /**
     * Sketch built from originalBitmap and cached so that switching back to it does not rerun
     * OpenCV; null means it must be rebuilt.
     */
    private Bitmap flippedBitmap = null;
    private Bitmap originalBitmap;
    /**
     * 当前显示的是原图还是半灰板
     */
    private boolean showingOriginal = true;
    /**
     * 当前显示的图片
     */
    private Bitmap displayedBitmap;
    private String savedPath;

    public boolean showsTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_flop_photo;
    }

    @Override
    public void initData() {

        // Loads the OpenCV native library in-process, which must happen before createSketchBitmap
        // creates any Mat.
        OpenCVLoader.initDebug();
        Intent intent = getIntent();
        if (intent != null) {
            showProgressCancelable(activity, getString(R.string.crop_image_auto_reco), true);
            imageType = intent.getIntExtra("imageType", 0);
            imagePath = intent.getStringExtra("imagePath");
            // A null bitmap stops setup here: only a message is shown, and the crop screen is
            // never opened.
            displayedBitmap = ImageUtils.loadBitmapFromPath(this, imageType, imagePath);

            if (displayedBitmap == null) {
                showProgress(activity, "图片接收错误");
                return;
            }
            // The shrunk bitmap becomes both the shown image and the original, so any later sketch
            // has the shrunk size.
            displayedBitmap = ImageUtils.shrinkIfTooLarge(displayedBitmap);
            cropedImage.setImageBitmap(displayedBitmap);
            originalBitmap = displayedBitmap;
            checkNavigation(cropedImage);
            // Posted with a 500 ms delay on the message handler, so the crop screen opens after
            // initData returns, with auto_recognize set to true.
            getMessageHandler().postDelayed(() -> {
//                触发一次边框识别
                Intent cropIntent = new Intent(FlipPhotoActivity.this, FlipCropImageActivity.class);
                cropIntent.putExtra("imageType", imageType);
                cropIntent.putExtra("imagePath", imagePath);
                cropIntent.putExtra("auto_recognize", true);
                startActivity(cropIntent);
            }, 500);

        }
    }


    @OnClick({R.id.crop_crop_image, R.id.crop_flip_image, R.id.crop_share_image, R.id.crop_edit_image})
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.crop_edit_image:
//                编辑图片
                showProgressTimed(activity, "", false, 1500);
                // Saving runs off the main thread, and the hand-off to FlipDrawActivity and finish
                // are posted back to the handler. The saved image is displayedBitmap, so the
                // drawing screen gets whichever of the original or the sketch is showing.
                new Thread(() -> {
                    String temp = ImageUtils.saveBitmapToCache(context, "sketch_bookedit", true, displayedBitmap);
                    getMessageHandler().post(() -> {
                        ImageUtils.shareImage(context, FlipDrawActivity.class, temp);
                        finish();
                    });
                }).start();

                break;
            case R.id.crop_flip_image:
                toggleFlip();
                break;
            case R.id.crop_share_image:
                // Unlike edit, this save runs on the main thread before the share dialog opens.
                String temp = ImageUtils.saveBitmapToCache(context, "sketch_bookshare", true, displayedBitmap);
                new ShareDialog(FlipPhotoActivity.this, getString(R.string.app_name), temp).show();
                break;
            case R.id.crop_crop_image:
                Intent intent = new Intent(FlipPhotoActivity.this, FlipCropImageActivity.class);
                intent.putExtra("imageType", imageType);
                intent.putExtra("imagePath", imagePath);
                // auto_recognize false, in contrast to the automatic pass started from initData.
                intent.putExtra("auto_recognize", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示图片有两个来源：异步框边完毕返回显示图片的事件、翻转的按钮
     */
    private void toggleFlip() {
        // Three cases: if the original is showing and there is no sketch yet, it builds one and
        // animates it; if the original is showing and a sketch is cached, it swaps straight to it;
        // if the sketch is showing, it swaps back to the original.
        if (showingOriginal) {
            showingOriginal = false;
            if (flippedBitmap == null) {
                showProgressTimed(activity, "", false, AppConstants.ERASE_DURATION_MS);
                flippedBitmap = createSketchBitmap();
                displayedBitmap = flippedBitmap;
                // The flip button stays unclickable once the erase starts, and the image view gets
                // the button as its tag; startErase receives the new sketch and the original.
                flipImageView.setClickable(false);
                cropedImage.setTag(flipImageView);
                cropedImage.startErase(flippedBitmap, originalBitmap);
            } else {
                displayedBitmap = flippedBitmap;
                cropedImage.setImageBitmap(displayedBitmap);
            }
        } else {
            showingOriginal = true;
            displayedBitmap = originalBitmap;
            cropedImage.setImageBitmap(displayedBitmap);
        }
    }

    private Bitmap createSketchBitmap() {
        // Converts the original to a single-channel grey Mat, inverts it, applies a mean adaptive
        // threshold over 13x13 neighbourhoods with offset 5, then inverts the result.
        Mat src = new Mat(originalBitmap.getWidth(), originalBitmap.getHeight(), CvType.CV_8UC4);
        ImageUtils.toMat(originalBitmap, src);
        Mat grey = new Mat();
        Imgproc.cvtColor(src, grey, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.blur(grey, grey, new Size(1.0, 1.0));

        Mat inverse = new Mat(grey.cols(), grey.rows(), CvType.CV_8UC1);
        Core.bitwise_not(grey, inverse);
        Mat sketch = new Mat();
        // With THRESH_BINARY_INV, a pixel becomes 255 when its inverted value is at most the
        // neighbourhood mean minus 5, and 0 otherwise; the next bitwise_not flips that. Example:
        // with a local mean of 100, a pixel of 94 gives 255 then 0, which is black, and a pixel of
        // 96 gives 0 then 255, which is white.
        Imgproc.adaptiveThreshold(inverse, sketch, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 13, 5.0);
        Core.bitwise_not(sketch, sketch);
        // Values are already 0 or 255 here; thresholding at 254 keeps the mask strictly two-valued
        // before it is copied into an ARGB_8888 bitmap of the original's size.
        Imgproc.threshold(sketch, sketch, 254.0, 255.0, Imgproc.THRESH_BINARY);

        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(sketch, bitmap);
        return bitmap;
    }

    private void saveImage() {
        // The image being shown is scaled to cropedImage's current size before saving, so a
        // 1200x1600 bitmap in a 600x800 view is saved at 600x800. The view must have a non-zero
        // size, or createScaledBitmap throws; the scaled copy replaces the field.
        if (showingOriginal) {
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, cropedImage.getWidth(), cropedImage.getHeight(), true);
            savedPath = ImageUtils.saveBitmapToPictures(this, ImageUtils.createImageFileName(), originalBitmap);
        } else {
            flippedBitmap = Bitmap.createScaledBitmap(flippedBitmap, cropedImage.getWidth(), cropedImage.getHeight(), true);
            savedPath = ImageUtils.saveBitmapToPictures(this, ImageUtils.createImageFileName(), flippedBitmap);
        }
        // Subscribers get a two-element String array: a tag first, then the saved file path.
        EventBus.getDefault().post(new String[]{"PIC_main.add", savedPath});
        showProgress(activity, getString(R.string.save_success));
        // finish runs one second later, after the success message has been shown.
        getMessageHandler().postDelayed(() -> {
            // Only a scaled copy that no view shows is recycled; the shown original and the sketch's
            // erase source stay drawable until the screen is gone.
            if (originalBitmap != null && showingOriginal && originalBitmap != displayedBitmap) {
                originalBitmap.recycle();
            }
            finish();
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap image) {
        // An image from the crop screen replaces the original and clears the cached sketch, so the
        // delayed toggleFlip starts from showingOriginal true and builds and animates a fresh
        // sketch.
        originalBitmap = image;
        displayedBitmap = image;
        flippedBitmap = null;
        showingOriginal = true;
        cropedImage.setImageBitmap(displayedBitmap);
        getMessageHandler().postDelayed(this::toggleFlip, 300);
    }

    @Override
    public void onLeftClick(View v) {
        // Leaving asks for confirmation first; both buttons dismiss the dialog, and only OK calls
        // onBackPressed.
        final DialogController dialog = new DialogController((Activity) context);
        dialog.showBuilderDialog("", getString(R.string.flip_photo_back_hint), getString(R.string.string_cancel), cancelView -> dialog.dismissAll(),
                getString(R.string.string_ok), okView -> {
                    dialog.dismissAll();
                    onBackPressed();
                }, false);
    }

    @Override
    public void onRightClick(View v) {
        // The title bar's right button saves whichever image is showing and then closes the
        // screen.
        saveImage();
    }
}

/*
 * Lets the user crop an image with a four-corner polygon whose starting corners come from OpenCV
 * edge and contour detection. initData loads the bitmap and, once layout has run, snapshots the
 * ImageView's drawing cache into sourceBitmap and calls setupPolygon. That detects corners, sizes
 * the PolygonView and, with auto_recognize, may confirm at once. Confirming starts CropTask, whose
 * background warpCrop perspective-warps sourceMat to a rectangle. The result is posted on EventBus
 * and the activity finishes. The useDetected flag is set by detection and cleared on fallback or
 * manual confirm; in warpCrop it chooses the extra trimming and scaling.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.PolygonView;
import com.oblarel.sketch_book.widget.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FlipCropImageActivity extends BaseActivity {
    @BindView(R.id.crop_image_sourceImageView)
    ImageView sourceImageView;
    @BindView(R.id.crop_image_frame)
    FrameLayout frameLayout;
    @BindView(R.id.crop_image_sourceFrame)
    FrameLayout sourceFrame;
    @BindView(R.id.crop_image_polygonView)
    PolygonView polygonView;

    /**
     * Size of the bitmap as loaded, not of the drawing-cache snapshot; warpCrop compares the
     * result's width against sourceWidth.
     */
    private int sourceWidth;
    private int sourceHeight;
    private int scanPadding;
    /**
     * RGBA copy of sourceBitmap, built only inside detectCorners; warpCrop reads it, so a crop
     * needs detection to have run first.
     */
    private Mat sourceMat;
    private Bitmap sourceBitmap;

    private boolean autoRecognize = false;
    /**
     * True only while the polygon started from a detected quadrilateral that lay inside the
     * bitmap.
     */
    private boolean useDetected = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    public boolean showsBackButton() {
        return true;
    }

    @Override
    public void onRightClick(View view) {
        // A manual confirm clears the flag, so warpCrop skips cropMat and uses the manual scaling
        // branch even if the corners came from detection.
        useDetected = false;
        confirmCrop();
    }

    @Override
    public void initData() {
        try {
            Intent intent = getIntent();
            if (null != intent) {
                int imageType = intent.getIntExtra("imageType", 0);
                String imagePath = intent.getStringExtra("imagePath");
                autoRecognize = intent.getBooleanExtra("auto_recognize", false);

                Bitmap bitmap = ImageUtils.loadBitmapFromPath(this, imageType, imagePath);
                sourceWidth = bitmap.getWidth();
                sourceHeight = bitmap.getHeight();
                sourceImageView.setImageBitmap(bitmap);

                // Posting defers the snapshot until after layout, so the drawing cache holds the
                // image at its displayed size and polygon coordinates are in those view pixels.
                sourceFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceImageView.buildDrawingCache(true);
                        sourceImageView.buildDrawingCache();
                        sourceBitmap = sourceImageView.getDrawingCache();
                        if (null != sourceBitmap) {
                            setupPolygon();
                        }
                    }
                });
            }
            checkNavigation(sourceImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmCrop() {

        Map<Integer, PointF> pointFMap = polygonView.getPoints();
        // Only the number of entries is checked, not the shape.
        if (isQuadrilateral(pointFMap)) {
            new CropTask(pointFMap).execute();
        } else {
            showProgressDelayed(activity, getString(R.string.crop_image_not_valid), 1500L);
        }
    }

    /**
     * Smooths a grayscale copy, finds Canny edges and outer contours, and simplifies each contour
     * with a tolerance of 2% of its perimeter. It keeps the last one with 4 vertices, an area
     * above 20000 px², convexity and all checked angles near 90°. It returns that contour's
     * minimum-area rotated rectangle corners, not its vertices, and sets useDetected; otherwise it
     * returns null.
     */
    private Point[] detectCorners() {
        Mat srcGray = new Mat();
        Mat edges = new Mat();
        Mat halved = new Mat();
        Mat smoothed = new Mat();

        sourceMat = new Mat(sourceBitmap.getWidth(), sourceBitmap.getHeight(), CvType.CV_8UC4);
        ImageUtils.toMat(sourceBitmap, sourceMat);

        Imgproc.cvtColor(sourceMat, srcGray, Imgproc.COLOR_RGBA2GRAY);
        // Halving then restoring the size blurs away fine texture before edge detection, e.g.
        // 800x600 to 400x300 and back to 800x600.
        Imgproc.pyrDown(srcGray, halved, new Size(srcGray.cols() / 2, srcGray.rows() / 2));
        Imgproc.pyrUp(halved, smoothed, srcGray.size());
        Imgproc.dilate(smoothed, smoothed, new Mat(), new Point(-1, 1), 1);
        Imgproc.Canny(smoothed, edges, 20.0, 255.0);
        Imgproc.dilate(edges, edges, new Mat(), new Point(-1, 1), 1);

        List<MatOfPoint> contours = new ArrayList<>();
        // findContours gets a copy so that edges itself is left untouched.
        Mat edgesCopy = edges.clone();
        Mat hierarchy = new Mat();
        Imgproc.findContours(edgesCopy, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        // keep the last large convex quadrilateral whose corners are close to right angles
        int quadIndex = -1;
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint approx = approxPolygon(contours.get(i), Imgproc.arcLength(new MatOfPoint2f(contours.get(i).toArray()), true) * 0.02, true);

            if (approx.toArray().length == 4 && Math.abs(Imgproc.contourArea(approx)) > 20000 && Imgproc.isContourConvex(approx)) {
                double maxCosine = 0;
                // For j = 2, 3, 4 the cosine is taken at vertex j-1 between vertices j%4 and j-2,
                // so the angles at vertices 1, 2 and 3 are tested.
                for (int j = 2; j < 5; j++) {
                    maxCosine = Math.max(maxCosine, Math.abs(angleCosine(approx.toArray()[j % 4], approx.toArray()[j - 2], approx.toArray()[j - 1])));
                }
                // An absolute cosine below 0.3 keeps every tested angle between about 72.5° and
                // 107.5°.
                if (maxCosine < 0.3) {
                    quadIndex = i;
                }
            }
        }

        if (quadIndex >= 0) {
            useDetected = true;
            Point[] points = new Point[4];
            MatOfPoint quad = contours.get(quadIndex);
            // The rotated rectangle can reach past the image edges; getCornerList rejects such
            // points.
            Imgproc.minAreaRect(new MatOfPoint2f(quad.toArray())).points(points);
            return points;
        }

        return null;
    }

    private void setupPolygon() {
        // Detection runs here on the UI thread and also builds sourceMat.
        Map<Integer, PointF> pointFMap = detectPoints(sourceBitmap);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        scanPadding = (int) getResources().getDimension(R.dimen.scanPadding);
        // The polygon view is the bitmap plus scanPadding on every side, centred; e.g. 1000x750
        // with padding 20 gives 1040x790.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sourceBitmap.getWidth() + 2 * scanPadding, sourceBitmap.getHeight() + 2 * scanPadding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);

        // With auto_recognize, a successful detection confirms once the polygon view is laid out
        // (warpCrop reads its size) and closes the activity. A failure shows a toast and leaves
        // manual editing.
        if (autoRecognize) {
            if (useDetected) {
                polygonView.post(this::confirmCrop);
            } else {
                getLoadingController()
                        .showToast(getString(R.string.crop_auto_rec_fail), ToastDialog.Type.ERROR);
            }
        }
    }


    /**
     * Full-bitmap corners keyed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, the keys
     * warpCrop reads.
     */
    private Map<Integer, PointF> defaultPoints(Bitmap source) {
        PointF pointF1 = new PointF(0, 0);
        PointF pointF2 = new PointF(source.getWidth(), 0);
        PointF pointF3 = new PointF(0, source.getHeight());
        PointF pointF4 = new PointF(source.getWidth(), source.getHeight());
        Map<Integer, PointF> pointFMap = new HashMap<>();
        pointFMap.put(0, pointF1);
        pointFMap.put(1, pointF2);
        pointFMap.put(2, pointF3);
        pointFMap.put(3, pointF4);
        return pointFMap;
    }

    private Map<Integer, PointF> detectPoints(Bitmap source) {
        List<PointF> pointFS = getCornerList(source);
        return toPolygonPoints(source, pointFS);
    }

    private boolean isQuadrilateral(Map<Integer, PointF> pointFMap) {
        return pointFMap.size() == 4;
    }


    /**
     * Cosine of the angle at pt0 between the vectors to pt1 and pt2, from their dot product over
     * the product of their lengths. The 1e-10 keeps the division defined when a vector has zero
     * length. E.g. pt0 (0,0), pt1 (1,0), pt2 (0,1) gives 0, a right angle.
     */
    double angleCosine(Point pt1, Point pt2, Point pt0) {
        double dx1 = pt1.x - pt0.x;
        double dy1 = pt1.y - pt0.y;
        double dx2 = pt2.x - pt0.x;
        double dy2 = pt2.y - pt0.y;
        return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
    }

    /**
     * approxPolyDP works on float points, so the contour is converted and the result turned back
     * into integer points for contourArea and isContourConvex.
     */
    MatOfPoint approxPolygon(MatOfPoint contour, double epsilon, boolean closed) {
        MatOfPoint2f points = new MatOfPoint2f();
        Imgproc.approxPolyDP(new MatOfPoint2f(contour.toArray()), points, epsilon, closed);
        return new MatOfPoint(points.toArray());
    }

    /**
     * Runs on CropTask's background thread. Keys 0 to 3 must be top-left, top-right, bottom-left
     * and bottom-right; a missing key throws. The output takes the shorter of each pair of
     * opposite edges, e.g. top 400 and bottom 380 give width 380.
     */
    private Bitmap warpCrop(Map<Integer, PointF> pointFMap) {

        PointF tl = pointFMap.get(0);
        PointF tr = pointFMap.get(1);
        PointF bl = pointFMap.get(2);
        PointF br = pointFMap.get(3);

        float tlX = tl.x;
        float tlY = tl.y;
        float trX = tr.x;
        float trY = tr.y;
        float blX = bl.x;
        float blY = bl.y;
        float brX = br.x;
        float brY = br.y;
        double widthA = Math.sqrt(Math.pow(brX - blX, 2) + Math.pow(brY - blY, 2));
        double widthB = Math.sqrt(Math.pow(trX - tlX, 2) + Math.pow(trY - tlY, 2));
        double heightA = Math.sqrt(Math.pow(trX - brX, 2) + Math.pow(trY - brY, 2));
        double heightB = Math.sqrt(Math.pow(tlX - blX, 2) + Math.pow(tlY - blY, 2));

        int bitmapWidth = (int) (widthA < widthB ? widthA : widthB);
        int bitmapHeight = (int) (heightA < heightB ? heightA : heightB);
        // warpPerspective writes an output of sourceMat's type at dst.size(), so only the size
        // given here carries over.
        Mat dst = Mat.zeros(bitmapHeight, bitmapWidth, CvType.CV_8UC3);


        MatOfPoint2f smallPoint = new MatOfPoint2f();
        List<Point> smallPoints = new ArrayList<>();
        smallPoints.add(new Point(0, 0));
        smallPoints.add(new Point(bitmapWidth - 1, 0));
        smallPoints.add(new Point(0, bitmapHeight - 1));
        smallPoints.add(new Point(bitmapWidth - 1, bitmapHeight - 1));
        smallPoint.fromList(smallPoints);

        MatOfPoint2f bigPoint = new MatOfPoint2f();
        List<Point> bigPoints = new ArrayList<>();
        bigPoints.add(new Point(tlX, tlY));
        bigPoints.add(new Point(trX, trY));
        bigPoints.add(new Point(blX, blY));
        bigPoints.add(new Point(brX, brY));
        bigPoint.fromList(bigPoints);
        // Maps the chosen corners onto the output rectangle's corners in the same order.
        Mat warpMat = Imgproc.getPerspectiveTransform(bigPoint, smallPoint);
        Imgproc.warpPerspective(sourceMat, dst, warpMat, dst.size());
        if (useDetected) {
            dst = cropMat(dst);
        }
        Bitmap dstBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, dstBitmap, false);
        if (useDetected) {
            // A detected crop is scaled to fit inside the polygon view's measured size, keeping
            // its aspect ratio.
            return scaleBitmap(dstBitmap, polygonView.getMeasuredWidth(),
                    polygonView.getMeasuredHeight());
        } else {
            // A manual landscape result whose width differs from the loaded width is scaled to the
            // view width. E.g. 500x300 with view width 1040 becomes 1040x624. Portrait or square
            // results are returned unscaled.
            if (dstBitmap.getWidth() > dstBitmap.getHeight()) {
                if (dstBitmap.getWidth() != sourceWidth) {
                    dstBitmap = scaleBitmap(dstBitmap, polygonView.getMeasuredWidth(),
                            (dstBitmap.getHeight() * polygonView.getMeasuredWidth() / dstBitmap.getWidth())
                    );
                }
            }
            return dstBitmap;
        }

    }

    // trims the border around the detected sheet by fixed ratios
    private Mat cropMat(Mat srcMat) {
        // The kept band starts at 4/23 of the height and spans 17.7/23 of it; e.g. 920 rows gives
        // rows 160 up to 868. Columns start at 1/12 and span about 82.7% of the width.
        Size size = srcMat.size();
        int rows = (int) size.height;
        int cols = (int) size.width;
        int left = cols / 12;
        int top = rows * 4 / 23;
        return srcMat.submat(
                top,
                (int) (rows * 17.7 / 23.0) + top,
                left,
                (int) (cols * 12.399999999999999 / 15.0) + left
        );
    }

    /**
     * Falls back to the full-image corners, and clears useDetected, when detection finds nothing
     * or any returned corner lies outside the bitmap. The fallback list runs clockwise from
     * top-left, and PolygonView.orderPoints assigns the keys from it.
     */
    private List<PointF> getCornerList(Bitmap rectBitmap) {
        int imageWidth = rectBitmap.getWidth();
        int imageHeight = rectBitmap.getHeight();
        Point[] points = detectCorners();
        if (null != points) {
            for (Point pt : points) {
                if (pt.x < 0 || pt.x > imageWidth || pt.y < 0 || pt.y > imageHeight) {
                    useDetected = false;
                    points = new Point[]{
                            new Point(0, 0),
                            new Point(imageWidth, 0),
                            new Point(imageWidth, imageHeight),
                            new Point(0, imageHeight)
                    };
                    break;
                }
            }
        } else {
            useDetected = false;
            points = new Point[]{
                    new Point(0, 0),
                    new Point(imageWidth, 0),
                    new Point(imageWidth, imageHeight),
                    new Point(0, imageHeight)
            };
        }
        List<PointF> pointFS = new ArrayList<>();
        if (null != points) {
            pointFS.add(new PointF((float) points[0].x, (float) points[0].y));
            pointFS.add(new PointF((float) points[1].x, (float) points[1].y));
            pointFS.add(new PointF((float) points[2].x, (float) points[2].y));
            pointFS.add(new PointF((float) points[3].x, (float) points[3].y));
        }

        return pointFS;
    }

    /**
     * If PolygonView rejects the ordered shape, the full-bitmap default replaces it.
     */
    private Map<Integer, PointF> toPolygonPoints(Bitmap rectBitmap, List<PointF> pointFS) {
        Map<Integer, PointF> pointFMap = polygonView.orderPoints(pointFS);
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = defaultPoints(rectBitmap);
        }
        return pointFMap;
    }

    /**
     * setRectToRect with CENTER picks one scale factor, so the bitmap fits inside width x height
     * with its aspect ratio kept. E.g. 400x300 into 1040x790 uses min(2.6, 2.63) = 2.6 and gives
     * 1040x780.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0,
                        bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
    }

    /**
     * Keeps the warp off the UI thread; as an inner class it holds the activity until it finishes.
     */
    private class CropTask extends AsyncTask<Void, Void, Bitmap> {
        private Map<Integer, PointF> pointFMap;

        public CropTask(Map<Integer, PointF> pointFMap) {
            this.pointFMap = pointFMap;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return warpCrop(pointFMap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap goes to the default EventBus, then the screen closes.
            EventBus.getDefault().post(bitmap);
            finish();
        }
    }
}

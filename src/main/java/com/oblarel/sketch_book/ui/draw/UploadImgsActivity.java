/*
 * Receives stored drawings from a Bluetooth sketch pad through VsonBlue callbacks, rebuilds each
 * page as pen strokes, and lists the pages in a RecyclerView for review, saving and replay.
 * onDataReceived sorts incoming frames by their first field. Heartbeats update the battery icon
 * and keep polling going. "01" frames carry device info and the start and end of a transfer. "0f"
 * frames open pages. Remaining frames go to handleDataFrame, which feeds each point to drawPoint.
 * Progress is shared through the counters pointCount, totalPoints, lastSeq and frameSize and the
 * flags readyForNext and saving. sendPollRequest asks the device for more points,
 * saveCurrentPicture renders and stores a finished page on a worker thread, and resetUploadState
 * clears the counters before the next page; Handler runnables act as timers that re-poll or force
 * a save when frames stop.
 */
package com.oblarel.sketch_book.ui.draw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.bt.ConnectBtActivity;
import com.oblarel.sketch_book.ui.bt.VsonBlue;
import com.oblarel.sketch_book.ui.draw.adapter.BtUploadImgsReviewAdapter;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.util.DisplayUtil;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.util.ScreenUtils;
import com.oblarel.sketch_book.widget.OnItemEventListener;
import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Set as the review adapter's item listener and as the VsonBlue listener, so list taps and
 * Bluetooth callbacks both arrive here.
 */
public class UploadImgsActivity extends BaseActivity implements OnItemEventListener, VsonBlue.BleListener {
  public static final String CMD_STATUS_00 = "00";
  public static final String CMD_STATUS_01 = "01";
  public static final String CMD_STATUS_03 = "03";
  /**
   * Compared with the second character of data[0] in onDataReceived: '3' marks a point frame, '7'
   * a frame that carries points and then ends the page.
   */
  public static final char FRAME_TYPE_DATA = '3';
  public static final char FRAME_TYPE_CONTROL = '7';
  public static final String EXTRA_START_LE_NOTE_MODE = "com.oblarel.sketch_book.activity.btDraw.UploadImgsActivity.START_LE_NOTE_MODE";
  public static final String EXTRA_NOTE_NAME_SUBJECT_NAME = "com.oblarel.sketch_book.activity.btDraw.UploadImgsActivity.NOTE_NAME_SUBJECT_NAME";
  @BindView(R.id.upload_recycler_view)
  RecyclerView mRecyclerView;
  @BindView(R.id.upload_recycler_empty_tv)
  TextView emptyHint;
  @BindView(R.id.upload_title_tv)
  TextView txtTitle;
  @BindView(R.id.upload_bt_img)
  ImageView btImg;
  @BindView(R.id.upload_battery_img)
  ImageView batteryImg;
  @BindView(R.id.upload_img_title_layout)
  RelativeLayout titleLayout;
  @BindView(R.id.upload_skpad_view_layout)
  RelativeLayout mSkViewLayout;
  @BindView(R.id.upload_bt)
  Button bottomDoneBt;
  @BindView(R.id.upload_bt_bottom_hint_tv)
  TextView btBottomHintTv;
  @BindView(R.id.upload_layout)
  FrameLayout uploadViewLayout;
  LinearLayoutManager layoutManager;
  private final long retryDelayMs = 500L;
  //---------------------------------bt--------------------------------
  private List<SketchInfo> pictures = new ArrayList<>();
  /**
   * Paper size in device units, read from the "01 01" frame; drawPoint mirrors each coordinate
   * against these before scaling.
   */
  private int paperWidth = 0, paperHeight = 0;
  private float scale = 1.0f;// 蓝牙到手机坐标系的缩放比例
  private boolean firstTouch = true;
  /**
   * Finished strokes of the page in progress; saveCurrentPicture serializes and draws them and
   * clears the list once the adapter has stored the record.
   */
  private List<DrawPerPen> penStrokes = new ArrayList<>();
  /**
   * totalPoints is the count announced for the page; pointCount goes up once per handled frame,
   * not per point, and is also sent to the device as the resume offset.
   */
  private int totalPoints = 0, pointCount;
  private int bitmapWidth = 0, bitmapHeight = 0;
  /**
   * Rendered page thumbnails keyed by SketchInfo.getPath(), filled by saveCurrentPicture and the
   * edited-list handler.
   */
  private Map<String, Bitmap> thumbnails = new HashMap<>();
  /**
   * lastSeq holds the sequence byte of the last accepted frame.
   */
  private int lastSeq = 0, penSize = 2;
  /**
   * userStopRequested makes the next "01 00" frame be ignored instead of finishing the upload;
   * skipNextEvent makes the List subscriber ignore one delivery.
   */
  private boolean noteMode = false, userStopRequested = false, skipNextEvent = false;
  private long lastRefreshTime = 0;
  /**
   * While readyForNext is true, handleDataFrame drops every frame. receivingPage is cleared by
   * point frames and set by control frames, and finishRunnable does nothing while it is set.
   */
  private boolean receivingPage = false, readyForNext = true, chunkedMode = false;
  private VsonBlue vsonBlue;
  private int sensitivity = 3, pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;
  private DrawPerPen currentPen;
  private BtUploadImgsReviewAdapter reviewAdapter;
  /**
   * lastFrame is the last accepted data frame; null means the page has no accepted frame yet, so
   * the sequence check is skipped and duplicates are not filtered.
   */
  private String noteSubject, lastFrame[];
  /**
   * Posted by handleDataFrame when the current chunk is a few points from its end, to re-poll the
   * device from the current count.
   */
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      if ((pointCount % frameSize) == 0) {
        sendPollRequest();
      } else {
        sendPollRequest();
      }
    }
  };
  // 数据接收结束后保存当前图片
  private Runnable finishRunnable = new Runnable() {
    // Fires 300 ms after the last near-final point frame; a control frame arriving first sets
    // receivingPage and the save here is skipped.
    @Override
    public void run() {
      if (receivingPage) {
        return;
      }
      // An empty name means the page has not been saved yet, since saveCurrentPicture stores the
      // stroke JSON as the name.
      if(TextUtils.isEmpty(pictures.get(pictures.size() - 1).getName())) {
        lastFrame = null;
        saveCurrentPicture();
      }
      // Setting receivingPage afterwards keeps a later firing from saving the same page again.
      receivingPage = true;
    }
  };
  /**
   * Watchdog that repeats the data request; it does nothing while pendingPoll is set, which a
   * transfer start ("01 03") does.
   */
  private Runnable pollRunnable = new Runnable() {
    @Override
    public void run() {
      if (!pendingPoll && vsonBlue != null)
        vsonBlue.requestData();
    }
  };
  /**
   * Points per chunk in chunked mode; a short page lowers it to its total minus 3, and
   * resetUploadState puts it back.
   */
  private int frameSize = 1000;
  /**
   * heartbeatOk and lastHeartbeatTime drive the 2200 ms link check in onDataReceived; pendingPoll
   * pauses pollRunnable; requestingFrame stops handleDataFrame from opening a page more than once.
   */
  private boolean heartbeatOk = true, pendingPoll = false, requestingFrame = false,
      skipFrame, saving = false;
  private long lastHeartbeatTime = 0;
  /**
   * Number of pages announced in the device info frame; the upload counts as finished once
   * pictures.size() reaches it.
   */
  private int picCount;
  public UploadImgsActivity() {
    super();
  }
  /**
   * 向蓝牙设备请求数据
   */
  private void sendPollRequest() {
    if (vsonBlue == null) return;
    readyForNext = true;
    // Pending timers are cancelled first so a finish or poll scheduled for an earlier request
    // cannot fire after this one.
    getMessageHandler().removeCallbacks(finishRunnable);
    getMessageHandler().removeCallbacks(pollRunnable);
    pendingPoll = false;
    // In chunked mode the second argument is the points left in the current chunk: pointCount 995
    // with frameSize 1000 sends 995 and 5. Outside chunked mode it is 0.
    vsonBlue.sendValueCommand(pointCount,
        chunkedMode ? (frameSize - (pointCount % frameSize)) : 0);
    // pollRunnable is scheduled again so the request repeats unless a transfer start sets
    // pendingPoll and cancels it.
    if (readyForNext) {
      getMessageHandler().postDelayed(pollRunnable, 2000);
    } else {
      getMessageHandler().postDelayed(pollRunnable, retryDelayMs);
    }
  }
  private void onUploadFinished() {
    // With at least one page, the adapter is told the upload is done and a confirmation dialog is
    // shown; with none, the empty hint uses the note-mode or normal wording.
    if (pictures.size() > 0) {
      reviewAdapter.setUploadDone(true);
      final String hint = getString(R.string.upload_imgs_done_hint);
      emptyHint.setText(hint);
      bottomDoneBt.setText(getString(R.string.upload_imgs_done_bt));
      btBottomHintTv.setText(getString(R.string.upload_imgs_done_hint));
      showMessageDialogWithListener(hint, new ConfirmDialog.DialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
              if (dialog != null) dialog.dismiss();

            }
            @Override
            public void onCancel(Dialog dialog) {
              if (dialog != null) dialog.dismiss();
            }
          }
      );
    } else {
      setEmptyState(true);
      if (noteMode) {
        emptyHint.setText(getString(R.string.upload_imgs_no_pic_hint_9623));
      } else {
        emptyHint.setText(getString(R.string.upload_imgs_no_pic_hint_9612));
      }
    }
    // The high priority set when device info arrived is dropped once the upload ends.
    if (vsonBlue != null) vsonBlue.setHighPriority(false);
  }
  //------------------------总控制逻辑----------------------------
  private void saveCurrentPicture() {
    // Setting readyForNext first makes handleDataFrame drop further point frames while the page is
    // being saved.
    readyForNext = true;
    getMessageHandler().removeCallbacks(refreshRunnable);
    getMessageHandler().removeCallbacks(finishRunnable);
    getMessageHandler().removeCallbacks(pollRunnable);
    // With no page entry the packets were lost, so only a toast is shown and nothing is saved.
    if (pictures.size() == 0) {
      showToast(getString(R.string.ble_upload_lose_packet_error));
      return;
    }
    // The saving flag is cleared only in the saveLastRecord callback, or when the save fails, so a
    // second page cannot start serializing while the first is still being written.
    if (saving) return; // already writing previous page
    // With no strokes there is nothing to render; the page stays unsaved and saving stays false.
    if (isListEmpty(penStrokes)) return;
    // A stroke whose pen is still down is closed and added so it is part of the saved page.
    if (currentPen != null && !currentPen.g_TouchUp()) {
      currentPen.s_TouchUp(true);
      currentPen.setS(500);
      penStrokes.add(currentPen);
    }
    saving = true;
    // The page's version is set to the announced total before the worker starts; the failure path
    // sets it back to 0.
    pictures.get(pictures.size() - 1).setVersion(totalPoints);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(200);
          // The stroke JSON is stored as the page's name, which finishRunnable and the heartbeat
          // handler test to tell a saved page from one still arriving.
          pictures.get(pictures.size() - 1)
              .setName(JSON.toJSONString(penStrokes,
                  SerializerFeature.DisableCircularReferenceDetect));
          // The bitmap uses the size computed from the device info frame; before that frame both
          // sizes are 0, createBitmap throws, and the outer handler drops the page.
          Bitmap bitmap =
              Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          canvas.drawColor(Color.WHITE);
          // 开始绘制笔⻬
          for (DrawPerPen pen : penStrokes) {
            try {
              pen.draw(null, null, null, canvas);
            } catch (ConcurrentModificationException e) {
              // A stroke still being changed is retried once after 100 ms. A second failure is
              // caught by the outer handler, which drops the page and asks for the next one.
              Thread.sleep(100);
              pen.draw(null, null, null, canvas);
            }
          }
          // The thumbnail is keyed by the page path so onItemClick can find it for replay.
          thumbnails.put(pictures.get(pictures.size() - 1).getPath(), bitmap);
          // Only after the adapter has stored the record are the strokes cleared, saving released,
          // counters reset and the next page requested.
          reviewAdapter.saveLastRecord(activity, new Runnable() {
            @Override
            public void run() {
              penStrokes.clear();
              saving = false;
              resetUploadState();
              if (!isListEmpty(pictures))
                reviewAdapter.notifyItemChanged(pictures.size() - 1);
              if (vsonBlue != null) vsonBlue.requestNextPage();
            }
          });
        } catch (InterruptedException e) {
          Logger.d("-->>" + e.toString());
        } catch (Exception e) {
          Logger.d("-->>" + e.toString());
          // The failed page is shown as waiting again (so it is not selected for saving), and the
          // device is asked for the next page.
          runOnUiThread(() -> {
            pictures.get(pictures.size() - 1).setVersion(0);
            penStrokes.clear();
            saving = false;
            resetUploadState();
            reviewAdapter.notifyItemChanged(pictures.size() - 1);
            if (vsonBlue != null) vsonBlue.requestNextPage();
          });
        }
      }
    }).start();
  }
  private void resetUploadState() {
    // All three timers are cancelled so none fires against the next page, and readyForNext keeps
    // point frames out until a transfer start clears it.
    getMessageHandler().removeCallbacks(refreshRunnable);
    getMessageHandler().removeCallbacks(finishRunnable);
    getMessageHandler().removeCallbacks(pollRunnable);
    readyForNext = true;
    totalPoints = 0;
    pointCount = 0;
    lastSeq = 0;
    frameSize = 1000;
    lastFrame = null;
  }
  @Override
  public void onBackPressed() {
    // Any received page brings up the dialog: OK hands the selected records to the adapter for
    // saving, Cancel leaves through exitPage.
    if (pictures.size() > 0) {
      // if un-saved pictures, ask user what to do with it
      final DialogController dialogHelper = new DialogController(activity);
      dialogHelper.showBuilderDialog(getString(R.string.bt_draw_hint_tv),
          getString(R.string.upload_imgs_save_hint), getString(R.string.string_ok),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialogHelper.dismissAll();
              reviewAdapter.saveSelectedRecords(activity, true, null);
            }
          }, getString(R.string.string_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialogHelper.dismissAll();
              exitPage(true);
            }
          }, false);
    } else {
      exitPage(true);
    }
  }
  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final String[] values) {
    // A scan result connects, 200 ms later, to the device named in values[2]; the edit-click event
    // makes the List subscriber skip its next list.
    if (values[0] == "com.oblarel.sketch_book.activity.ConnectBtActivity.scan_result") {
      /* 点击蓝牙图标连接蓝牙，需要异步执行，否则界面卡死 */
      getMessageHandler().postDelayed(new Runnable() {
        @Override
        public void run() {
          connectDevice(false, values[2]);
        }
      }, 200);
    } else if (values[0] == "com.vson.Sketch Book AppContext.ui.btDraw.UploadImgsActivity.EDIT_RECORD_IMG_CLICK") {
      skipNextEvent = true;
    }
  }
  @Override
  protected void onRestart() {
    super.onRestart();
    // Setting the adapter again makes the RecyclerView rebuild its rows after another activity was
    // in front.
    mRecyclerView.setAdapter(reviewAdapter);
  }
  @OnClick({R.id.upload_back_img, R.id.upload_save_img, R.id.upload_save_tv, R.id.upload_bt_img, R.id.upload_bt})
  protected void onViewClick(View v) {
    switch (v.getId()) {
      case R.id.upload_bt_img:// 连接设备
        context.startActivity(new Intent(context, ConnectBtActivity.class));
        System.gc();
        break;
      // userStopRequested makes the "01 00" frame that follows stopTransfer be ignored, so only
      // the back dialog runs.
      case R.id.upload_bt: {
        if (vsonBlue != null) {
          userStopRequested = true;
          vsonBlue.stopTransfer();
        }
        onBackPressed();
        break;
      }
      case R.id.upload_save_img:
        reviewAdapter.saveSelectedRecords(activity, true, null);
        break;
      case R.id.upload_back_img:
        onBackPressed();
        break;
    }
  }
  private void setEmptyState(boolean empty) {
    // The hint replaces the list only when empty is requested and no page has arrived; otherwise
    // the list is shown.
    if (empty && pictures.size() == 0) {
      emptyHint.setVisibility(View.VISIBLE);
      mRecyclerView.setVisibility(View.GONE);
    } else {
      mRecyclerView.setVisibility(View.VISIBLE);
      emptyHint.setVisibility(View.GONE);
    }
  }
  public void exitPage(boolean jumpBack) {
    // The connection is released and the reference cleared; the disconnect event is posted only
    // while the link is still up.
    if (vsonBlue != null) {
      vsonBlue.release();
      if (vsonBlue.isConnected())
        EventBus.getDefault().post("com.oblarel.sketch_book.ui.fragment.MainActivity.BT_DIS_CONN");
      vsonBlue = null;
    }
    heartbeatOk = true;
    lastHeartbeatTime = 0;
    // super.onBackPressed skips this class's override, so leaving does not bring up the save
    // dialog again.
    if (jumpBack) super.onBackPressed();
  }

  @Override
  public void onDisconnected() {
    btImg.setImageResource(R.mipmap.bt_off);
    batteryImg.setImageResource(R.mipmap.battery_1_default);
    setEmptyState(true);
    showProgress(activity, getString(R.string.bt_draw_disconn_device_hint));
    // A lost link starts a new scan; the heartbeat check is reset so the next frame does not
    // trigger a connection reset.
    if (vsonBlue != null && !vsonBlue.isConnected()) {
      vsonBlue.scanForDevices();
    }
    heartbeatOk = true;
    lastHeartbeatTime = 0;
  }
  @Override
  public void onConnected() {
    EventBus.getDefault().post("com.oblarel.sketch_book.activity.ConnectBtActivity.BLE_CONNECTED");
    heartbeatOk = true;
    lastHeartbeatTime = 0;
  }
  @Override
  public void initViews() {
    // Pressure sensitivity and pen size come from saved preferences and are used by drawPoint for
    // every point.
    sensitivity = SketchPrefs.getBtDrawPressureType(context);
    penSize = SketchPrefs.getDrawPenSize(context);
    txtTitle.setText(R.string.upload_imgs_title);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(layoutManager);
    reviewAdapter = new BtUploadImgsReviewAdapter(context, pictures, thumbnails);
    reviewAdapter.setListener(this);
    mRecyclerView.setAdapter(reviewAdapter);
    if (getIntent() != null) {
      noteMode = getIntent().getBooleanExtra(EXTRA_START_LE_NOTE_MODE, false);
      noteSubject = getIntent().getStringExtra(EXTRA_NOTE_NAME_SUBJECT_NAME);
    }
    // ConnectBtActivity opens after 500 ms; its scan result comes back as a String[] event that
    // calls connectDevice.
    getMessageHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        context.startActivity(new Intent(context, ConnectBtActivity.class));
      }
    }, 500);
  }

  private void startNewPicture(String[] data) {
    // all data collected
    if (picCount > 0 && picCount == pictures.size()) {
      onUploadFinished();
      return;
    }
    reviewAdapter.setUploadDone(false);
    pointCount = 0;
    firstTouch = true;
    lastSeq = 0;
    lastFrame = null;
    // Only a six-field "0f 01" frame opens a page; the four hex bytes are read high first, so 00
    // 00 03 e8 gives totalPoints 1000.
    if (CMD_STATUS_01.equals(data[1]) && data.length == 6) {
      // 0f 01 xx xx xx xx： 新页面生成
      totalPoints =
          Integer.parseInt(data[2] + data[3] + data[4] + data[5], 16);
      // pointCount was reset above, so a new SketchInfo with an empty name is appended and
      // pointCount becomes 1.
      if (pointCount == 0) {
        pictures.add(new SketchInfo(bitmapWidth, bitmapHeight, 0, "",
            AppInfoUtils.formatCurrentDate("yyyyMMdd_HH:mm:ss.") + totalPoints, totalPoints,
            pressureMax));
        reviewAdapter.notifyDataSetChanged();
        pointCount++;
      }
    }
    reviewAdapter.notifyItemChanged((pictures.size() - 1));
    mRecyclerView.scrollToPosition(pictures.size() - 1);
  }
  private void handleDataFrame(String[] data) {
    // Frames arriving while readyForNext is set, before a transfer start or during a save, are
    // ignored.
    if (readyForNext) return;
    // sequence check!!!
    int seq = Integer.parseInt(data[1], 16);
    // Consecutive sequence bytes differ by 1, or by 255 when the counter wraps from 255 to 0; any
    // other gap on a page that already has a frame drops this frame and re-polls from pointCount.
    int gap = Math.abs(seq - lastSeq);
    if (lastFrame != null && gap != 1 && gap != 255) {
      if (!readyForNext) {
        readyForNext = true;
        sendPollRequest();
      }
      return;
    }
    // At each multiple of 400 the first frame is dropped uncounted and skipFrame is set, so the
    // next frame at the same count is processed and clears it.
    if (pointCount > 0 && pointCount % 400 == 0 && !skipFrame) {
      skipFrame = true;
      return;
    }
    skipFrame = false;
    lastSeq = seq;
    lastFrame = data;
    // 每个点是否落笔的标志位
    String binary = AppInfoUtils
        .toPaddedBinary(Integer.parseInt(String.valueOf(data[0].charAt(0)), 16), 4);
    // The field count gives the number of points: 20 fields hold three, 14 two and 8 one. Each
    // point is x, y, pressure, each two bytes low first, so data[2] "34" and data[3] "12" give x
    // 0x1234 = 4660.
    if (data.length == 20) {
      drawPoint(Integer.parseInt(data[3].concat(data[2]), 16),
          Integer.parseInt(data[5].concat(data[4]), 16),
          Integer.parseInt(data[7].concat(data[6]), 16), '1' == binary.charAt(0));
      drawPoint(Integer.parseInt(data[9].concat(data[8]), 16),
          Integer.parseInt(data[11].concat(data[10]), 16),
          Integer.parseInt(data[13].concat(data[12]), 16), '1' == binary.charAt(1));
      drawPoint(Integer.parseInt(data[15].concat(data[14]), 16),
          Integer.parseInt(data[17].concat(data[16]), 16),
          Integer.parseInt(data[19].concat(data[18]), 16), '1' == binary.charAt(2));
    } else if (data.length == 14) {
      drawPoint(Integer.parseInt(data[3].concat(data[2]), 16),
          Integer.parseInt(data[5].concat(data[4]), 16),
          Integer.parseInt(data[7].concat(data[6]), 16), '1' == binary.charAt(0));
      drawPoint(Integer.parseInt(data[9].concat(data[8]), 16),
          Integer.parseInt(data[11].concat(data[10]), 16),
          Integer.parseInt(data[13].concat(data[12]), 16), '1' == binary.charAt(1));
    } else if (data.length == 8) {
      drawPoint(Integer.parseInt(data[3].concat(data[2]), 16),
          Integer.parseInt(data[5].concat(data[4]), 16),
          Integer.parseInt(data[7].concat(data[6]), 16), '1' == binary.charAt(0));
    }
    pointCount++;
    // While pointCount has reached the page's version the version follows it; a lower count sends
    // control to the else branch, which opens the next page once.
    if (pictures.size() > 0 &&
        pointCount >= pictures.get(pictures.size() - 1).getVersion()) {
      // more to come
      pictures.get(pictures.size() - 1).setVersion(pointCount);
      // if data point is about to end but not end yet, do smoothly refresh
      if (chunkedMode && (frameSize * ((pointCount / frameSize) + 1) - pointCount < 10)) {
        getMessageHandler().removeCallbacks(refreshRunnable);
        getMessageHandler().postDelayed(refreshRunnable, frameSize > 500 ? 100 : 20);
        return;
      }
      // Within the last pages' state value times 3, integer-divided by 100, points of the total,
      // finishRunnable is scheduled; each later frame pushes it back another 300 ms.
      int pointsLeft = totalPoints - pointCount;
      if (pointsLeft <= pictures.get(pictures.size() - 1).getState() * 3 / 100) {
        // probably last frame, use finishRunnable
        getMessageHandler().removeCallbacks(finishRunnable);
        getMessageHandler().postDelayed(finishRunnable, 300);
      }
      // The row of the page is refreshed at most every 500 ms while points stream in.
      if ((System.currentTimeMillis() - lastRefreshTime) > 500) {
        lastRefreshTime = System.currentTimeMillis();
        reviewAdapter.notifyItemChanged((pictures.size() - 1));
      }
    } else {
      // 阶段性结束，准备下一个
      if (!requestingFrame) {
        requestingFrame = true;
        // A fixed "0f 01" header is passed to startNewPicture to open the next page.
        startNewPicture(new String[] {"0f", "01", "00", "00", "08", "78"});
      }
    }
  }
  @Override
  public void onItemClick(View v, final int position) {
    // The page's strokes are loaded on a worker thread and replayed in PlayDrawActivity; an empty
    // stroke list shows a timed message instead.
    showProgressCancelable(activity, "", true);
    new Thread(new Runnable() {
      @Override
      public void run() {
        SketchInfo info = pictures.get(position);
        if (info == null) {
          return;
        }
        final String picName = info.getPath();
        // A saved page is looked up in SketchPrefs by its name; an unsaved one is passed to
        // DrawDbUtils.loadPerPenData as it is.
        DrawDbUtils.loadPerPenData((info != null && !TextUtils.isEmpty(info.getName()))
                ? SketchPrefs.getPicInfo(context, info.getName()) : info,
            new DrawDbUtils.DrawLoadCallback() {
              @Override
              public void onPerPenLoaded(final SketchInfo picInfo, final List<DrawPerPen> list) {
                if (picInfo != null && list.isEmpty()) {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      dismissDialogs();
                      DialogController.showTimedMessage(activity,
                          getString(R.string.play_draw_no_record_play), 1500);
                    }
                  });
                } else {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      dismissDialogs();
                      Intent intent = new Intent(context, PlayDrawActivity.class);
                      intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", picInfo.getType());
                      intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", picInfo.getCategory());
                      intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", picInfo.getPageCount());
                      context.startActivity(intent);
                      // skipNextEvent makes the List subscriber below ignore the next list it
                      // receives, which is the one posted here.
                      skipNextEvent = true;
                      // The thumbnail is posted 200 ms and the stroke list 500 ms after
                      // PlayDrawActivity is started.
                      getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          if (thumbnails.containsKey(picName)) {
                            EventBus.getDefault().post(thumbnails.get(picName));
                          }
                        }
                      }, 200);
                      getMessageHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          EventBus.getDefault().post(list);
                        }
                      }, 500);
                    }
                  });
                }
              }
            });
      }
    }).start();
  }
  @Override
  public void onItemLongClick(View v, int position) {
  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final List<DrawPerPen> list) {
    // EventBus delivers any posted List here, so a non-empty list whose first element is not a
    // DrawPerPen is rejected.
    if (!isListEmpty(list) && !(list.get(0) instanceof DrawPerPen)) {
      return;
    }
    // One delivery is consumed by skipNextEvent, even an empty list.
    if (skipNextEvent) {
      skipNextEvent = false;
    } else {
      if (list == null || list.isEmpty()) {
        return;
      }
      Logger.d("---->>" + list.toString() + "--" + list.size() + "---" + list.get(0).toString());
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Edited strokes replace the JSON name of the row being edited and its thumbnail is
          // redrawn off the main thread; the row refresh then runs on the UI thread.
          pictures.get(reviewAdapter.getEditingPosition())
              .setName(JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect));
          Bitmap bitmap =
              Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          canvas.drawColor(Color.WHITE);

          for (DrawPerPen pen : list) {
            // Each pen is marked undrawn and given mode 1001, as drawPoint gives new strokes, so
            // draw paints it on the fresh canvas.
            pen.s_hasDrawed(false);
            pen.s_DrawMode(1001);
            pen.draw(null, null, null, canvas);
          }
          thumbnails.put(pictures.get(reviewAdapter.getEditingPosition()).getPath(), bitmap);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              reviewAdapter.notifyItemChanged(reviewAdapter.getEditingPosition());
            }
          });
        }
      }).start();
    }
  }
  @Override
  public void onDataReceived(final String[] data) {
    // A frame identical to the last accepted one, with more than two fields, is logged and
    // dropped.
    if (lastFrame != null && lastFrame.length > 2 && Arrays.equals(lastFrame, data)) {
      onLogMessage(Arrays.toString(lastFrame) + "\n" + Arrays.toString(data));
      return;
    }
    // heartbeatOk is true only after a heartbeat or a reset, so the connection is reset when more
    // than 2200 ms passed since a heartbeat and this frame.
    if (heartbeatOk && lastHeartbeatTime > 0 && (System.currentTimeMillis() - lastHeartbeatTime) > 2200) {
      // no more heart beat
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (vsonBlue != null)
            vsonBlue.resetConnection();
        }
      });
    }
    heartbeatOk = false;
    lastHeartbeatTime = System.currentTimeMillis();
    if ("ac".equals(data[0]) && "ac".equals(data[1])) {
      heartbeatOk = true;
      // 心跳包
      if (pointCount > 0 && TextUtils.isEmpty(pictures.get(pictures.size() - 1).getName()))
        sendPollRequest();
      // A third field selects the battery icon; values not listed leave it unchanged.
      if (data.length == 3) {
        switch (data[2]) {
          case "09":
            // charging battery.
            batteryImg.setImageResource(R.mipmap.battery_5_charging);
            break;
          case "00":
            // low battery.
            batteryImg.setImageResource(R.mipmap.battery_low_power);
            break;
          case "01":
            batteryImg.setImageResource(R.mipmap.battery_1);
            break;
          case "02":
            batteryImg.setImageResource(R.mipmap.battery_2);
            break;
          case "03":
            batteryImg.setImageResource(R.mipmap.battery_3);
            break;
          case "04":
            batteryImg.setImageResource(R.mipmap.battery_4);
            break;
          case "05":
            batteryImg.setImageResource(R.mipmap.battery_5);
            break;
          case "08":
            batteryImg.setImageResource(R.mipmap.battery_5);
            break;
        }
      }
      // 连接成功获取配置信息
    } else if ("01".equals(data[0])) {
      switch (data[1]) {
        case "01":
          // device info: paper size, pressure maximum and picture count
          paperHeight = Integer.parseInt(data[2].concat(data[3]), 16);
          paperWidth = Integer.parseInt(data[4].concat(data[5]), 16);
          SketchPrefs.saveBtSize(context, paperWidth, paperHeight);
          pressureMax = Integer.parseInt(data[6].concat(data[7]), 16);
          // Scale fits the paper height first, then width: content height 1000 and paperHeight
          // 2000 give 990/2000 = 0.495; paperWidth 1500 then needs 752.5 against a 720 layout, so
          // scale becomes 710/1500 and the bitmap is 710 by 946.
          int height = ScreenUtils.getContentHeight(activity) - DisplayUtil.dpToPx(context,
              120);
          int canvaswidth = mSkViewLayout.getWidth();
          bitmapWidth = canvaswidth;
          scale = (height * 1.0f - 10) / paperHeight;
          if (paperWidth * scale + 10 > canvaswidth) {
            scale = (canvaswidth * 1.0f - 10) / paperWidth;
            bitmapWidth = (int) (paperWidth * scale);
          } else {
            bitmapWidth = (int) (paperWidth * scale + 10);
          }
          bitmapHeight = (int) (paperHeight * scale);
          btImg.setImageResource(R.mipmap.bt_on);
          batteryImg.setImageResource(R.mipmap.battery_5);
          if (vsonBlue != null) vsonBlue.setHighPriority(true);
          // The page count comes from fields 8 to 11 as one hex number.
          picCount  = Integer.parseInt(data[8].concat(data[9].concat(data[10]).concat(data[11])),16);
          if (picCount == 0) {
            String hint;
            if (noteMode) {
              hint = getString(R.string.upload_imgs_no_pic_hint_9623);
            } else {
              hint = getString(R.string.upload_imgs_no_pic_hint_9612);
            }
            emptyHint.setText(hint);
            emptyHint.postDelayed(new Runnable() {
              @Override
              public void run() {
                final DialogController dialogHelper = getDialogController();
                dialogHelper.showCustomDialogWithButtons("", hint,
                    getString(R.string.string_ok), new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        dialogHelper.dismissAll();
                      }
                    }, false);
              }
            }, 1000);
          } else {
            showProgress(activity, getString(R.string.bt_draw_connect_device_success));
            setEmptyState(false);
            if (noteMode) {
              btBottomHintTv.setText(getString(R.string.upload_img_page_hint_9623));
            } else {
              btBottomHintTv.setText(getString(R.string.upload_img_page_hint_9612));
            }
            // When pages were received before, pointCount resumes from the last page's version.
            if (pictures.size() > 0)
              pointCount = pictures.get(pictures.size() - 1).getVersion(); // continue
            // A 14-field device info frame switches to chunked polling.
            chunkedMode = data.length == 14;
            sendPollRequest();
          }
          break;
        case "03":
          // start transfer
          pendingPoll = true; // stop polling for now
          getMessageHandler().removeCallbacks(pollRunnable);
          requestingFrame = false;
          readyForNext = false;
          // A ten-field frame whose first count equals pointCount means everything announced has
          // arrived, so the page is saved.
          if (data.length == 10) {
            if (Integer.parseInt(data[2].concat(data[3]).concat(data[4]).concat(data[5]),
                16) == pointCount) {
              // all points received, save the picture
              saveCurrentPicture();
              return;
            }
          }
          // With no point and no stroke yet, the frame opens a new page with its first count as
          // totalPoints.
          if (data.length == 10 && pointCount == 0 && isListEmpty(penStrokes)) {
            if (picCount > 0 && picCount == pictures.size()) {
              onUploadFinished();
              return;
            }
            totalPoints =
                Integer.parseInt(data[2].concat(data[3]).concat(data[4]).concat(data[5]),
                    16);

            requestingFrame = true; 
            reviewAdapter.setUploadDone(false);
            // pointCount starts from the second count, the offset the transfer resumes from.
            pointCount =
                Integer.parseInt(data[6].concat(data[7]).concat(data[8]).concat(data[9]),
                    16);
            // Short pages shrink the chunk below their total. For example, totalPoints 800 gives
            // frameSize 797. Pages of three or fewer keep 1000. resetUploadState restores 1000.
            if (totalPoints > 3 && totalPoints < frameSize) {
              frameSize = totalPoints - 3;
            }
            firstTouch = true;
            pictures.add(new SketchInfo(bitmapWidth, bitmapHeight, 0, "",
                AppInfoUtils.formatCurrentDate("yyyyMMdd_HH:mm:ss.") + totalPoints, totalPoints,
                pressureMax));
            reviewAdapter.notifyDataSetChanged();
            reviewAdapter.notifyItemChanged(pictures.size() - 1);
            mRecyclerView.scrollToPosition(pictures.size() - 1);
          }
          break;
        case "00":
          // transfer finished
          if (userStopRequested) {
            userStopRequested = false;
            return;
          }
          onUploadFinished();
          break;
        case "04":
          // reset and request the data again
          // A resend request is ignored once every page has arrived. Otherwise counters reset and
          // polling restarts after 30 ms.
          if(picCount > 0 && picCount == pictures.size()) {
            onUploadFinished();
            return;
          }
          resetUploadState();
          getMessageHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
              sendPollRequest();
            }
          }, 30);
          break;
      }
    } else if ("0f".equals(data[0])) {
      // Two-field "0f" frames only advance pointCount; longer ones open a page through
      // startNewPicture.
      if (data.length == 2) {
        pointCount++;
        return;
      } else {
        readyForNext = false;
        requestingFrame = true; 
        startNewPicture(data);
      }
    } else if("ff".equals(data[0])) {
      if(data.length == 3) {
        // An "ff" frame with "aa" as third field resets the connection on the UI thread; every
        // "ff" frame stops here.
        if ("aa".equals(data[2])) {
          runOnUiThread(() -> {
            vsonBlue.resetConnection();
          });
        }
      }
      return;
    } else {
      switch (data[0].charAt(1)) {
        case FRAME_TYPE_DATA:
          // Point frames mark the page as still arriving so finishRunnable does not save it early.
          receivingPage = false;
          handleDataFrame(data);
          break;
        case FRAME_TYPE_CONTROL:
          // A control frame ends the page: its points are processed, then the page is saved unless
          // the sequence check set readyForNext.
          if (readyForNext)
            return;
          receivingPage = true;
          handleDataFrame(data);
          if(readyForNext)
            return;
          saveCurrentPicture();
          break;
      }
    }
  }
  private void drawPoint(float x, float y, float pressure, boolean penDown) {
    // Pressure is mapped through the saved sensitivity and the device maximum before deciding
    // whether the pen touches.
    float adjustedPressure = SketchpadView.adjustPressure(sensitivity, pressureMax, pressure);
    // Coordinates are mirrored on both axes before scaling: paperWidth 1500 and x 200 give 1300,
    // then 1300 * scale.
    x = paperWidth - x;
    y = paperHeight - y;
    try {
      // Pen up or no pressure ends the open stroke and adds it to penStrokes; the next down point
      // starts a new stroke.
      if (!penDown || adjustedPressure <= 0) {// 不在书写范围内
        if (currentPen != null && !currentPen.g_TouchUp()) {
          currentPen.touchUp(x * scale, y * scale, adjustedPressure);
          currentPen.setS(500);
          penStrokes.add(currentPen);
        }
        firstTouch = true;
      } else {// 按下去或者正在移动
        // A down point after a pen-up starts a new black DrawPerPen at the saved pen size, closing
        // any stroke left open.
        if (firstTouch) {
          // new stroke, save current penStrokes
          if (currentPen != null && !currentPen.g_TouchUp()) {
            currentPen.s_TouchUp(true);
            currentPen.setS(500);
            penStrokes.add(currentPen);
          }
          firstTouch = false;
          currentPen = new DrawPerPen(penSize,
              DrawPerPen.int2HexColor(Color.BLACK), pressureMax);
          currentPen.s_DrawMode(1001);
          currentPen.touchDown(x * scale, y * scale, adjustedPressure);
        } else {
          if (currentPen != null) currentPen.touchMove(x * scale, y * scale, adjustedPressure);
          else firstTouch = true;
        }
      }
    } catch (NullPointerException e) {
      // A null during drawing is logged and the next down point starts a fresh stroke.
      firstTouch = true;
      onLogMessage(e.toString());
    }
  }
  //-----------------------连接VsonBlue-----------------------------------
  private void connectDevice(boolean reconnect, String bleName) {
    // A new VsonBlue is created on every call and the adapter gets the note mode and subject
    // first; connect is tried only with a non-empty device name.
    reviewAdapter.setNoteInfo(noteMode, noteSubject);
    vsonBlue = new VsonBlue(activity);
    vsonBlue.setListener(this);
    if (!vsonBlue.isConnected() && !TextUtils.isEmpty(bleName)) {
      vsonBlue.connect(reconnect, bleName);
    }
  }
  @Override
  public int getLayoutId() {
    return R.layout.activity_upload_imgs;
  }
  @Override
  public int getTitleBarId() {
    return 0;
  }
}

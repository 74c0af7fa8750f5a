/*
 * Runs a Bluetooth scan for writing pads, lists what it finds in a popup, and closes once a device
 * is picked or a connection event arrives. initData schedules startScan. startScan may first send
 * the user to location settings, and that screen's return comes back through onActivityResult to
 * scan again. Scan outcomes arrive as EventBus events on the main thread: a List<String> of
 * name@address entries opens the picker popup. Picking a row posts a String[] event that the
 * String[] handler here also matches, and it finishes the screen. vsonBlue is reused across
 * rescans and released on back or destroy.
 */
package com.oblarel.sketch_book.ui.bt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.util.AppInfoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectBtActivity extends BaseActivity {

    public static final String MODEL_WP9612 = "WP9612";
    public static final String MODEL_WP9610 = "WP9610";
    /**
     * String event that the single-String handler treats as a finished connection.
     */
    public static final String BLE_CONNECTED_ACTION = "com.oblarel.sketch_book.activity.ConnectBtActivity.BLE_CONNECTED";
    /**
     * Tag in slot 0 of the String[] event posted when a popup row is picked; slots 1 and 2 carry
     * the name and address.
     */
    public static final String SCAN_RESULT_ACTION = "com.oblarel.sketch_book.activity.ConnectBtActivity.scan_result";
    /**
     * Boolean intent extra; when true the screen switches to the alternate spinner art and hint
     * text.
     */
    public static final String ADD_NEW_NOTE_DEVICE_EXTRA = "com.oblarel.sketch_book.activity.btDraw.ConnectBtActivity.ADD_NEW_NOTE_DEVICE";

    /**
     * Shared by the permission request result and the location-settings activity result, so both
     * callbacks branch on this one code.
     */
    private static final int REQUEST_CODE_LOCATION = 2;

    @BindView(R.id.connect_bt_img)
    ImageView btLogoImage;
    @BindView(R.id.connect_bt_pb)
    ProgressBar connectPro;
    @BindView(R.id.connect_bt_center_tv)
    TextView centerHintTv;

    /**
     * Created on the first scan, kept for later rescans, and released and nulled in onBackPressed
     * and onDestroy.
     */
    private VsonBlue vsonBlue;
    private PopupWindow resultPopup;
    /**
     * Latest scan list, each entry split on '@' by the adapter; the popup adapter gets this same
     * list object.
     */
    private List<String> scanDevices;
    private boolean addNewNoteDevice = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_bt;
    }

    @Override
    public void initData() {
        Intent paramIntent = getIntent();

        if (null != paramIntent) {
            addNewNoteDevice = getIntent().getBooleanExtra(ADD_NEW_NOTE_DEVICE_EXTRA, false);
            if (addNewNoteDevice) {
                // This background has to be an AnimationDrawable, because onWindowFocusChanged
                // casts it and starts it.
                btLogoImage.setBackgroundResource(R.drawable.spinner_new23);
                centerHintTv.setText(getString(R.string.connect_bt_click_hint_9623));
            }
        }

        // The first scan runs 100 ms later through the base handler, not inline during setup.
        getMessageHandler().postDelayed(new Runnable() {
            public void run() {
                startScan();
            }
        }, 100L);
    }

    @Override
    public void onRightClick(View v) {
        // The right-side action starts a fresh scan.
        startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msgId) {
        if (BLE_CONNECTED_ACTION.equals(msgId)) { // 已连接成功
            // Resets the bar to the static icon and closes dialogs and the loading indicator
            // before finishing; any other string is ignored.
            setLoadingStyle(connectPro);
            dismissDialogs();
            getLoadingController().dismiss();
            finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String[] deviceInfo) {
        if (SCAN_RESULT_ACTION.equals(deviceInfo[0])) {
            setLoadingStyle(connectPro);
            dismissDialogs();
            getLoadingController().dismiss();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<String> deviceInfo) {
        // When isListEmpty reports true, nothing returns early and flow reaches the no-device
        // dialog below; a non-empty list goes on only if its first element is a String at runtime.
        if (isListEmpty(deviceInfo)) {
        } else if (!(deviceInfo.get(0) instanceof String)) {
            return;
        }
        getLoadingController().dismiss();
        setLoadingStyle(connectPro);
        dismissDialogs();
        scanDevices = deviceInfo;
        // For example, two entries open the picker popup, while zero entries log the count and
        // show the no-device dialog with a single OK button.
        if (scanDevices.size() > 0) {
            popSelectDialog(btLogoImage);
        } else {
            onLogMessage("扫描结束，发现手写板：" + scanDevices.size());
            runOnUiThread(new Runnable() {
                public void run() {
                    final DialogController dialog = getDialogController();
                    dialog.showCustomDialogWithButtons("", getString(R.string.connect_bt_no_device_hint),
                            getString(R.string.string_ok), new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismissAll();
                                }
                            }, false);
                }
            });
        }
    }

    @OnClick(R.id.connect_bt_btn)
    protected void onViewClick(View view) {
        if (view.getId() == R.id.connect_bt_btn) {
            // The bottom button acts as back, which also releases the scanner.
            onBackPressed();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // An empty result array does nothing, with no toast and no scan.
                if (grantResults.length <= 0) {
                    return;
                }

                // Each result is handled on its own: a grant restarts the scan, and any denial
                // toasts and finishes.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startScan();
                    } else {
                        Toast.makeText(context, R.string.connect_bt_refuse_gps_hint, Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Return from the settings screen opened by openLocationSettings. resultCode is ignored
        // and the provider state is read again.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                if (isGpsEnabled(this)) {
                    startScan();
                } else {
                    // Location is still off, so only a message is shown and no scan starts.
                    DialogController.showMessage(this, getString(R.string.ble_per_open_gps_fail_hint));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The null checks cover unbound views and a missing background. The cast needs an
        // AnimationDrawable, and start runs on every focus change, gained or lost.
        if (null != btLogoImage && null != btLogoImage.getBackground()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) btLogoImage.getBackground();
            animationDrawable.start();
        }
    }

    /**
     * Builds a new popup on every call from scanDevices. A row tap dismisses it and posts the
     * pick. The close icon only dismisses. Rescan dismisses it and then scans again.
     */
    public void popSelectDialog(View parentView) {
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_scan_bt_result, null);
        // The final true makes the popup focusable, which the touch interceptor's return value
        // depends on.
        resultPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        resultPopup.setContentView(popView);

        RecyclerView showRecyView = popView.findViewById(R.id.pop_scan_bt_result_recyview);
        Button reScan = popView.findViewById(R.id.pop_scan_bt_result_rescan);
        ImageView dismiss = popView.findViewById(R.id.pop_scan_bt_result_dismiss);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        showRecyView.setLayoutManager(layoutManager);
        ScanBtListAdapter listAdapter = new ScanBtListAdapter(activity, scanDevices);
        showRecyView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new ScanBtListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String name, String addr, int position) {

                if (ConnectBtActivity.this.resultPopup != null) {
                    ConnectBtActivity.this.resultPopup.dismiss();
                }
                // The {action, name, addr} order matches the index-0 check in the String[]
                // handler, which then finishes this activity.
                EventBus.getDefault().post(new String[]{ConnectBtActivity.SCAN_RESULT_ACTION, name, addr});
            }
        });
        dismiss.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (ConnectBtActivity.this.resultPopup != null) {
                    ConnectBtActivity.this.resultPopup.dismiss();
                }
            }
        });
        reScan.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (ConnectBtActivity.this.resultPopup != null) {
                    ConnectBtActivity.this.resultPopup.dismiss();
                }

                startScan();
            }
        });

        // Dims the activity window to 60% while the popup is up; the dismiss listener puts it back
        // to full opacity.
        setWindowAlpha(activity, 0.6F);

        resultPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            public void onDismiss() {
                setWindowAlpha(activity, 1.0F);
            }
        });

        resultPopup.setTouchable(true);
        resultPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultPopup.setOutsideTouchable(false);
        // Because outside touch is off, each touch is handed straight to the content view. True is
        // returned while the popup is focusable, so the popup's own handling, including
        // outside-tap dismiss, never sees the event.
        resultPopup.setTouchInterceptor(new android.view.View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!resultPopup.isOutsideTouchable()) {
                    View contentView = resultPopup.getContentView();
                    if ((contentView != null)) {
                        contentView.dispatchTouchEvent(event);
                    }
                }

                return (resultPopup.isFocusable() && (!resultPopup.isOutsideTouchable()));
            }
        });

        // A failure to show, for example when the parent's window is gone, is only logged and no
        // popup appears.
        try {
            resultPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            onLogMessage("window null exception:" + e.toString());
        }
    }

    private void openLocationSettings() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION);
    }

    /**
     * Outside a Chinese locale, location must be on. If both the network and GPS providers are
     * off, a dialog offers settings or cancel and no scan starts. Otherwise it shows a cancelable
     * progress dialog and switches the bar to the rotating drawable before calling the scanner.
     */
    private void startScan() {
        if (!AppInfoUtils.isChineseLocale(this)) {
            if (!isGpsEnabled(this)) {
                final DialogController dialog = getDialogController();
                dialog.showBuilderDialog("", getString(R.string.ble_gps_per_hint), getString(R.string.ble_gps_per_go_to_set), new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismissAll();
                        openLocationSettings();
                    }
                }, getString(R.string.string_cancel), new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismissAll();
                        // Cancel puts the bar back to the static icon, since no scan will run.
                        setLoadingStyle(connectPro);
                    }
                }, false);
                return;
            }
        }

        showProgressCancelable(activity, getString(R.string.connect_bt_sanning), true);
        setRotateStyle(connectPro);

        // Reused when present, so repeated rescans share one instance until release.
        if (vsonBlue == null) {
            vsonBlue = new VsonBlue(activity);
        }
        vsonBlue.stopScanAndNotify();
    }

    /**
     * True if either provider is enabled; for example, network on and GPS off gives true.
     */
    private boolean isGpsEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    /**
     * Static icon for the idle state; a null bar is a no-op.
     */
    public void setLoadingStyle(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }

        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.mipmap.loading_32dp));
        progressBar.setProgressDrawable(getResources().getDrawable(R.mipmap.loading_32dp));
    }

    /**
     * Spinning drawable shown while a scan is in progress; a null bar is a no-op.
     */
    public void setRotateStyle(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }

        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_rotate));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_rotate));
    }

    @Override
    public void onBackPressed() {
        // super runs first and closes the screen; the scanner is then released and the field
        // cleared, and System.gc is only a request.
        super.onBackPressed();
        if (vsonBlue != null) {
            vsonBlue.release();
        }
        vsonBlue = null;
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (vsonBlue != null) {
            vsonBlue.release();
        }
        vsonBlue = null;
        if (connectPro != null) {
            // Drops the bar's progress drawable as the screen is torn down.
            connectPro.setProgressDrawable(null);
        }
    }
}

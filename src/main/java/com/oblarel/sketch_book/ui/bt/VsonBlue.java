/*
 * Runs a Bluetooth Low Energy link between an Android activity and a sketchbook device. It binds a
 * local do-nothing service, scans for advertisers whose names contain '#', connects over GATT, and
 * enables notifications on a notify characteristic. It then exchanges short masked byte commands
 * through a write characteristic. Incoming notifications are XORed with key, turned into
 * hex-string frames and put on the static messageQueue. Once a 01 01 handshake frame marks the
 * link connected, a background thread paces posts of dispatchTask to the main looper, which hands
 * frames one by one to the BleListener. The connected, scanning, reconnecting, connecting and
 * bound flags are shared between GATT callback threads, that pump thread and the main handler; the
 * expected order is construct, setListener, then connect or scanForDevices, and finally release.
 */
package com.oblarel.sketch_book.ui.bt;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.CurrentActivityHolder;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙通信
 */

public class VsonBlue implements BluetoothAdapter.LeScanCallback {
    /**
     * Passed to ScanSettings.Builder in buildScanSettings; low latency trades battery for the
     * quickest discovery while the scan window is open.
     */
    public static final  int SCAN_MODE = ScanSettings.SCAN_MODE_LOW_LATENCY; //蓝牙搜索 参数 0 1 2
    public static final  String PREFIX = "SKETCHBOOK#";
    // Stand-in protocol values (the device's own are not in this code): service, write and notify
    // characteristics, and the standard client characteristic configuration descriptor.
    public static final String SERVICE_UUID = "5b1e0001-6a2f-4c3d-9e8b-7f10a2b3c4d5";
    public static final String WRITE_UUID = "5b1e0002-6a2f-4c3d-9e8b-7f10a2b3c4d5";
    /**
     * Compared in onDescriptorWrite against UUID.toString(), which yields lowercase hex, so this
     * string must stay lowercase for the equals check to match.
     */
    public static final String NOTIFY_UUID = "5b1e0003-6a2f-4c3d-9e8b-7f10a2b3c4d5";
    /**
     * The client characteristic configuration descriptor; enableNotification writes
     * ENABLE_NOTIFICATION_VALUE to it on the notify characteristic so the peripheral starts
     * sending.
     */
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Shared by every instance because it is static; the GATT callback thread adds frames and the
     * main thread polls them in dispatchTask, which is why a thread-safe queue is used. Frames
     * still queued at a disconnect stay here.
     */
    private static  volatile Queue<String[]> messageQueue = new LinkedBlockingQueue<>();

    private  final String emptyString = "";
    /**
     * Both are filled by discoverCharacteristics; until then writeValue receives a null
     * commandCharacteristic and returns false, so every command sent before discovery is dropped.
     */
    private  BluetoothGattCharacteristic commandCharacteristic = null,notifyCharacteristic = null;
    private  BluetoothAdapter bluetoothAdapter; // 蓝牙适配器
    private  BluetoothManager bluetoothManager;
    private BluetoothGatt bluetoothGatt; // 当前活动连接的ble
    /**
     * connected means the device has answered with a handshake frame, not merely that the GATT
     * link is up; onConnectionStateChange, closeGatt, release and startScan all clear it.
     */
    private boolean connected = false,ready = true;

    private BleListener listener;
    /**
     * Main-looper handler used for listener dispatch, the discovery watchdog, connection timeouts,
     * scan timeouts and delayed retries, so all of those run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private VsonBLESer bleService;
    /**
     * bleService becomes non-null only when this fires, asynchronously after bindService;
     * discovery, writes and the disconnect retry all check it, so they stay inert until binding
     * completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // getService is private to the nested binder class but still reachable here,
                // because Java lets an enclosing class use its nested classes' private members.
                bleService = ((VsonBLESer.LocalBinder) service).getService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * scanning gates onDeviceFound; reconnecting makes onDeviceFound look only for deviceAddress;
     * bound tracks the service binding; unbindOnly blocks saving the device and changes the dialog
     * shown when a scan finds nothing.
     */
    private boolean highPriority = false, scanning = false, reconnecting = false, bound = false,deviceSaved = false,pending = false,unbindOnly = false;


    private WeakReference<BaseActivity> activityRef;
    private Context appContext; // binds and unbinds the service, whichever activity is attached
    private String deviceAddress;
    /**
     * Entries take the form name@address; they are filled during a scan for devices not yet saved
     * and posted through EventBus by stopScanAndNotify.
     */
    private List<String> foundDevices;
    /**
     * Address halves of the saved name@address entries, rebuilt at every scan start; a scanned
     * device whose address is listed here is reported at once instead of being added to
     * foundDevices.
     */
    private List<String> knownAddresses;
    private String serviceUuid = SERVICE_UUID;
    /**
     * servicesReady stops the two-second discovery watchdog once notifications are enabled;
     * ignoreNotify is raised for three seconds by suppressNotifications; mtuReady reports the last
     * MTU negotiation.
     */
    private boolean servicesReady = false,ignoreNotify =false,mtuReady = false;
    /**
     * onMtuChanged sets mtuReady only on an exact match, so requesting 240 when the peer grants
     * 185 leaves mtuReady false.
     */
    private int mtuSize = 240;
    /**
     * Set before each post of dispatchTask so the pump thread cannot pile up further posts while
     * one is still pending on the main looper.
     */
    private AtomicBoolean dispatching = new AtomicBoolean(false);
    /**
     * Delay in milliseconds after connectGatt before the runnable in connectToAddress checks
     * connected and, if the handshake has not arrived, closes and reconnects.
     */
    private long connectTimeout = 4000L;
    /**
     * Set once connectGatt is issued and cleared only by the connectToAddress timeout runnable;
     * while it is set, connect(false, ...) skips the direct attempt.
     */
    private boolean connecting=false;
    /**
     * These callbacks arrive on a Bluetooth binder thread, not the main thread, which is why
     * listener calls are routed through runOnUiThread.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Discovery results are used only once the local service is bound; otherwise
                // servicesReady stays false and the watchdog keeps retrying discovery.
                if (bleService != null) {
                    discoverCharacteristics();
                }               //服务的回调！
            } else {
                System.out.println("onServicesDiscovered received: " + status);

            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic == null) return;
            // Set for three seconds after clearPage, so frames the device emits while clearing
            // never reach the queue or the listener.
            if (ignoreNotify){//忽略通知数据
                return;
            }
            byte[] value = characteristic.getValue();
            // Each byte position is XORed with the key entry at the same index, so empty frames
            // and frames longer than key.length (20 entries) are dropped whole, e.g. a 21-byte
            // notification.
            if (value != null && value.length != 0 && value.length <= key.length) {
                String[] frame = new String[value.length];
                for (int i = 0; i < value.length; i++) {
                    // Masking with 0xFF turns a signed byte such as -1 into 255 before the XOR, so
                    // sign-extension bits do not leak into the hex text.
                    frame[i] = String.format("%02x", (value[i]&0xFF) ^ key[i]);
                }
                // Queued before the connected check, so the handshake frame itself is also
                // delivered to the listener once the pump starts.
                messageQueue.add(frame);
                if (!connected) {
                    try {
                        int frameLength = frame.length;
                        // Handshake test: more than 11 entries with 01 and 01 first. A 12-entry
                        // frame starting 01 01 connects the link; an 11-entry one does not.
                        if (frameLength >11 && "01".equals(frame[0]) && "01".equals(frame[1])) {
                            connected = true;
                            // Stops the scan and stores this device in the saved list if its
                            // address is not already there.
                            autoConnectSaved();
                            // The null check keeps to one pump thread; the thread clears the field
                            // itself when its loop ends because connected went false.
                            if (notifyThread == null) {
                                notifyThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Busy-polls while connected; an interrupt from
                                            // disconnectGatt or release stops it only if it lands
                                            // during the sleep, otherwise the loop ends when
                                            // connected turns false.
                                            while (connected) {
                                                if (!messageQueue.isEmpty() && !dispatching.get()) {
                                                    dispatching.set(true);
                                                    mainHandler.post(dispatchTask);
                                                    // Without a pending ack the thread itself clears
                                                    // dispatching after 5 ms; once sendValueCommand has
                                                    // set waitingAck, dispatchTask clears it after
                                                    // delivering, so each frame is handed over before
                                                    // the next is posted.
                                                    if (!waitingAck) {
                                                        Thread.sleep(5);
                                                        dispatching.set(false);
                                                    }
                                                }
                                            }
                                            notifyThread = null;
                                        } catch (Exception e) {
                                            Logger.d(e.toString());
                                        }
                                    }
                                });
                                notifyThread.start();
                            }
                        } else{
                            // A two-entry 01 08 frame before the handshake causes the device to be
                            // saved under its advertised name with the substring replaced as
                            // written.
                            if (frameLength == 2 && "01".equals(frame[0]) && "08".equals(frame[1])) {
                                if(!unbindOnly) {//非仅解绑状态
                                    // A null device name throws here; the catch below only logs it
                                    // and nothing is saved.
                                    saveDevice(bluetoothGatt.getDevice().getName().replace("000000","999999"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // Only a successful status is read as a real state change; any other status falls to
            // the else branch and is treated as a link loss.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    if (newState == BluetoothProfile.STATE_CONNECTED) { //蓝牙设备已连接可以获取服务
                        // Listener callbacks must run on the UI thread, while this callback runs
                        // on a binder thread.
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onConnected();
                                }
                            }
                        });

                        if (gatt != null) {
                            try {
                                // Cleared before discovery so the watchdog knows whether
                                // discoverCharacteristics has yet enabled notifications.
                                servicesReady = false;
                                // Discovery starts 200 ms after connecting. Two seconds later, if
                                // services are still not ready, readRemoteRssi is used as a retry
                                // tick, and its callback rediscovers and re-arms the same check.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gatt.discoverServices();
                                        mainHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!servicesReady && gatt!=null) {
                                                    gatt.readRemoteRssi();
                                                }
                                            }
                                        }, 2000);
                                    }
                                }, 200);
                            } catch (Exception e) {
                                System.out.println("onConnectionStateChange:" + e.toString());
                            }
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // The listener hears onDisconnected only if the handshake had completed; a
                        // link that drops earlier is closed without telling the listener.
                        if (connected) {
                            disconnectGatt();
                            connected = false;
                            activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDisconnected();
                                    }
                                }
                            });
                        }

                        if (bleService != null) {
                            closeGatt();
                            if(status == 133 || status== 34) { //重试连接
                                Thread.sleep(1000);
                                connect(false, deviceAddress);
                            }
                        }
                    }
                } catch (Exception e) {
                    connected = false;
                    System.out.println("onConnectionStateChange:" + e.toString());
                }
            } else {
                // Failure path: tears down like a disconnect and interrupts the pump thread. For
                // status 133 or 34 it sleeps one second on the callback thread and calls
                // connect(false, ...), which connects only if no attempt is flagged as connecting;
                // otherwise the connectToAddress timeout does the retry.
                try{
                    if (connected) {
                        disconnectGatt();
                        connected = false;
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDisconnected();
                                }
                            }
                        });
                    }
                    if (notifyThread != null) {
                        notifyThread.interrupt();
                    }
                    notifyThread = null;
                    if (bleService != null) {
                        closeGatt();
                        if(status == 133|| status == 34) {//重试连接
                            Thread.sleep(1000);
                            connect(false, deviceAddress);
                        }
                    }
                }catch (Exception e) {
                    connected = false;
                    System.out.println("onConnectionStateChange:" + e.toString());
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completion of the notify characteristic's descriptor write is the cue to send the
            // info request whose reply is the handshake frame. Other descriptors are ignored, and
            // so is this one once connected.
            if (status == BluetoothGatt.GATT_SUCCESS && NOTIFY_UUID.equals(descriptor.getCharacteristic().getUuid().toString())) {
                if (commandCharacteristic != null && !connected) {
                    requestDeviceInfo();
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Compares against the size last passed to requestMtu; any failure or other size
            // clears the flag.
            if(status == BluetoothGatt.GATT_SUCCESS && mtu == mtuSize){
                mtuReady = true;
            }else{
                mtuReady = false;
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Acts as the retry tick of the discovery watchdog: each RSSI reply restarts discovery
            // and schedules another check two seconds later, until servicesReady becomes true.
            if(gatt != null) {
                gatt.discoverServices();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!servicesReady && gatt!=null) {
                            gatt.readRemoteRssi();
                        }
                    }
                }, 2000);
            }
        }
    };

    private List<ScanFilter> scanFilters;
    private ScanFilter.Builder scanFilterBuilder;
    private ScanSettings.Builder scanSettingsBuilder;
    /**
     * Created once and reused so stopScan passes the exact callback instance that startScan
     * registered, which the LE scanner needs to stop that scan.
     */
    private ScanCallback scanCallback;
    /**
     * Bound-only service with no work of its own; binding it is what sets bleService, which
     * several methods use as a gate. Like any Android service it must be declared in the manifest
     * for bindService to succeed.
     */
    public static class VsonBLESer extends Service{
        @Override
        public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
        }

        /**
         * In-process binder that simply returns the running service instance to serviceConnection.
         */
        class LocalBinder extends Binder {
            private VsonBLESer getService() {
                return VsonBLESer.this;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return new  LocalBinder();
        }
    }


    /**
     * Indexed by byte position for both directions: outgoing command byte i and incoming frame
     * byte i are each XORed with key[i].
     */
    private  char[] key = new char[20]; // all zeros: XOR leaves the bytes as they are; 20 = the longest frame read

    private Thread notifyThread;
    /**
     * Raised by sendValueCommand and switches the dispatch pacing between the pump thread and
     * dispatchTask.
     */
    private boolean waitingAck = false;

    /**
     * Runs on the main thread and delivers at most one queued frame per post; in ack mode it also
     * clears dispatching so the pump may post again.
     */
    private Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            String[] frame = messageQueue.poll();
            if (frame != null) {
                if (listener != null) {
                    listener.onDataReceived(frame);
                }
            } else {
                if(waitingAck) {
                    dispatching.set(false);
                }
            }
            if(waitingAck){
                dispatching.set(false);
            }
        }
    };

    /**
     * Keeps only a weak reference to the activity so it can be collected, and binds through the
     * application context so the binding outlives activity changes.
     */
    public VsonBlue(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
        if (!bound && serviceConnection != null) {
            Intent serviceIntent = new Intent(activity, VsonBLESer.class);
            bound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public interface BleListener {
        void onDataReceived(String[] data);
        void onDisconnected();
        void onConnected();
    }

    public void setListener(BleListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the adapter from the system BluetoothManager; returns false if the manager or
     * adapter is missing or the lookup throws.
     */
    public boolean initBluetooth() {
        try {
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) activityRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    return false;
                }
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
        } catch (Exception e) {
            System.out.println("initialize:" + e.toString());
            return false;
        }
        return bluetoothAdapter != null;
    }

    /**
     * Looks up the configured service. If it is missing, servicesReady stays false and the
     * watchdog retries. If found, the write and notify characteristics are stored and
     * notifications are enabled, which leads to onDescriptorWrite and then the info request.
     */
    private void discoverCharacteristics() {
        if (bleService == null){
            Logger.d("");
            return;
        }
        if(bluetoothGatt == null){
            Logger.d("dis--gatt----------null");
            return;
        }
        if (bluetoothGatt.getService(UUID.fromString(serviceUuid)) == null) {
            servicesReady = false;
            Logger.d("dis--serf0----------null");
            return;
        }
        try {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUuid));
            commandCharacteristic = service.getCharacteristic(UUID.fromString(WRITE_UUID));//写
            notifyCharacteristic = service.getCharacteristic(UUID.fromString(NOTIFY_UUID));//通知
            if (notifyCharacteristic != null) {
                int charaProp = notifyCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_READ;
                charaProp = charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                if (charaProp > 0) {
                    // Writing the descriptor makes the peripheral send; its completion callback
                    // continues the handshake in onDescriptorWrite.
                    enableNotification(notifyCharacteristic, true);
                    servicesReady = true;
                }
            }
        }catch( NullPointerException e){
            Logger.d("ACTION_GATT_SERVICES_DISCOVERED------NullPointerException ----");
            // A null service or characteristic met during lookup schedules a direct reconnect to
            // the last address two seconds later, unless the handshake has completed meanwhile.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!connected) {
                        connect(false, deviceAddress);
                    }
                }
            }, 2000);
        }

    }

    /**
     * Sets the bytes on the characteristic, then writes through the current GATT. Returns false
     * when the characteristic is null, the service is unbound or no GATT is open; true means only
     * that the write was handed to the stack.
     */
    public boolean writeValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != null) {
            int charaProp = characteristic.getProperties();
            characteristic.setValue(value);
            if (bleService != null && (charaProp | BluetoothGattCharacteristic.PROPERTY_BROADCAST) > 0) {
                return writeCharacteristic(characteristic);
            }
        }
        return false;
    }

    /**
     * One-byte opcode 0x01, masked by key[0]; the device's reply is the 01 01 handshake frame
     * examined in onCharacteristicChanged.
     */
    public void requestDeviceInfo() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x01 ^ key[0]);
        writeValue(commandCharacteristic, command);
    }

    /**
     * Layout: opcode 3, offset as four big-endian bytes, then, only when len > 0, len as two
     * big-endian bytes. For example offset 0x00012345 with len 256 gives 03 00 01 23 45 01 00
     * before masking (7 bytes), and len 0 gives 5 bytes. len above 65535 keeps only its low 16
     * bits.
     */
    public void sendValueCommand(int offset,int len) {
        int i = 0;
        byte[] commandArray = new byte[len>0?7:5];
        commandArray[i++] = (byte) (3 ^ key[0]);
        commandArray[i++] = (byte) (((offset >> 24) & 0xFF) ^ key[1]);
        commandArray[i++] = (byte) (((offset >> 16) & 0xFF) ^ key[2]);
        commandArray[i++] = (byte) (((offset >> 8) & 0xFF) ^ key[3]);
        commandArray[i++] = (byte) ((offset & 0xFF) ^ key[4]);
        if (len > 0) {
            commandArray[i++] = (byte) (((len >> 8) & 0xFF) ^ key[5]);
            commandArray[i++] = (byte) ((len & 0xFF) ^ key[6]);
        }
        // Switches dispatch into ack mode so frames answering this request are delivered one per
        // dispatchTask run.
        waitingAck = true;
        writeValue(commandCharacteristic, commandArray);
    }

    /**
     * Single masked opcode byte, the same shape as requestDeviceInfo; any answer arrives through
     * onCharacteristicChanged.
     */
    public void startLiveMode() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x02 ^ key[0]);
        writeValue(commandCharacteristic, command);
    }
    /**
     * Sends opcode 3 alone, the one-byte form of the opcode that sendValueCommand extends with
     * offset and length.
     */
    public void requestData() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x03 ^ key[0]);
        writeValue(commandCharacteristic, command);
    }

    public void requestNextPage() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x04 ^ key[0]);
        writeValue(commandCharacteristic, command);
    }
    public void stopTransfer() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x05 ^ key[0]);
        writeValue(commandCharacteristic, command);
    }

    public void clearPage() {
        byte[] command = new byte[1];
        command[0] = (byte) (0x06 ^ key[0]);
        writeValue(commandCharacteristic, command);
        // Notifications are dropped for three seconds after the clear command so frames emitted
        // while clearing are not delivered.
        suppressNotifications();
    }

    /**
     * Shows a cancelable progress dialog, then writes a zero-length value to the command
     * characteristic.
     */
    public void sendUnbind(){//解绑
        BaseActivity activity = activityRef.get();
        activity.showProgressCancelable(activity, activity.getString(R.string.ble_unbinding),
                true);
        byte[] commandArray = new byte[0];
        writeValue(commandCharacteristic, commandArray);
    }

    /**
     * Returns false without touching the stack when the adapter or GATT has been released.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return false;
        }
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Both steps are needed: the descriptor write tells the peripheral to send, and
     * setCharacteristicNotification makes Android route the values to onCharacteristicChanged. A
     * characteristic without that descriptor throws, which is only logged.
     */
    public void enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        try {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                return;
            }
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(clientConfig);
            bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("setCharacteristicNotification:" + e.toString());
        }
    }

    /**
     * Full teardown: unbinds, stops scanning, closes the GATT, stops the pump thread and clears
     * the flags. startScan calls this before every new scan and then binds again.
     */
    public void release() {
        try {
            if (bound) {
                appContext.unbindService(serviceConnection);
            }
            if(bleService != null) {
                bleService.onDestroy();
            }
            setHighPriority(false);
            stopScan();
            closeGatt();
            if (bleService != null && bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
            if (notifyThread != null) {
                notifyThread.interrupt();
            }
            notifyThread = null;
            bluetoothAdapter = null;
            bound = false;
            connected = false;
            connecting = false;
            bleService = null;
            System.gc();
        } catch (Exception e) {
            Logger.d("unBoundService---->" + e.toString());
        }
    }

    /**
     * Closes then nulls the GATT, so any later callbacks or writes find no connection; returns
     * early if the adapter is already gone.
     */
    public void closeGatt(){
        try {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                return;
            }
            bluetoothGatt.close();
            if (bleService != null && bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
            connected = false;
            bluetoothGatt = null;
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the handshake state first so the pump loop ends, then closes the GATT only if the
     * service is bound.
     */
    public void disconnectGatt() {
        try {
            connected = false;
            if(bleService!=null) {
                closeGatt();
            }
            if (notifyThread != null) {
                notifyThread.interrupt();
            }
            notifyThread = null;
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        System.gc();
    }

    /**
     * Three gates in order: adapter on, GPS provider on, fine location granted. Each failure shows
     * a dialog or starts a permission request (request codes 1 and 2 go back to the activity) and
     * returns false, so startScan stops and must be called again after the user acts.
     */
    public boolean checkBluetoothReady() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            final DialogController dialog = ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).getDialogController();
            dialog.showCustomDialogWithButtons("", activityRef.get().getString(R.string.open_bt_hint), activityRef.get().getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissAll();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activityRef.get().startActivityForResult(enableBtIntent, 1);
                }
            }, false);
            return false;
        }
        LocationManager locationManager = (LocationManager) activityRef.get().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final DialogController dialog2 = ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).getDialogController();
            dialog2.showCustomDialogWithButtons("", activityRef.get().getString(R.string.open_gps_hint), activityRef.get().getString(R.string.string_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog2.dismissAll();
                        Intent enableGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityRef.get().startActivityForResult(enableGpsIntent, 1);
                    } catch (Exception e) {
                        Logger.d("gps---error--->");
                    }
                }
            }, false);
            return false;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionList = new ArrayList<>();
        Context context = activityRef.get();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] requestPermissions = new String[permissionList.size()];
            permissionList.toArray(requestPermissions);
            ActivityCompat.requestPermissions(activityRef.get(), requestPermissions, 2);
            return false;
        }
        return true;
    }

    /**
     * Points the weak reference at a new activity; the service is bound again only if it is not
     * already bound, always through the application context.
     */
    public void attachActivity(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        if (!bound && serviceConnection != null) {
            Intent serviceIntent = new Intent(activity, VsonBLESer.class);
            bound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only raising priority sends a request; passing false just clears the flag, and repeated true
     * calls are ignored until then. Nothing is sent if no GATT is open.
     */
    public void setHighPriority(boolean high) {
        if (highPriority && high) {
            return;
        }
        highPriority = high;
        if (high && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean requestConnectionPriority(int priority) {
        return bluetoothGatt != null && bluetoothGatt.requestConnectionPriority(priority);
    }

    // 3 秒内忽略通知数据
    public void suppressNotifications(){
        ignoreNotify = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreNotify = false;
            }
        }, 3000);
    }
    public boolean isConnected() {
        return connected;
    }
    public boolean isMtuReady() {
        return mtuReady;
    }

    /**
     * Starts a fresh scan, then after AppConstants.AD_DISPLAY_MS stops it and posts foundDevices
     * through EventBus. Nothing is posted if scanning was cleared first, for example because a
     * saved device was found.
     */
    public void stopScanAndNotify(){
        startScan(new Runnable() {
            @Override
            public void run() {
                if (!scanning) {
                    return;
                }
                stopScan();
                EventBus.getDefault().post(foundDevices);
            }
        }, true);
    }

    /**
     * Stores the size before asking so onMtuChanged can compare against it. Sizes of 20 or less
     * are not requested and return false, e.g. requestMtu(20) returns false yet still sets mtuSize
     * to 20.
     */
    public boolean requestMtu(int size) {
        mtuSize = size;
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && size > 20) {
            if (bluetoothGatt != null) {
                result = bluetoothGatt.requestMtu(size);
            }
        }
        return result;
    }

    private  void reconnect() {
        if (TextUtils.isEmpty(deviceAddress)) {
            return;
        }
        Logger.d("reconnect-->" + connected);
        reconnecting = true;
        startScan(null, true);
    }

    /**
     * Unlike the GATT paths, this calls onDisconnected directly on the caller's thread, and only
     * if the handshake had completed.
     */
    public void resetConnection() {
        try {
            if (connected) {
                connected = false;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
            if (notifyThread != null) {
                notifyThread.interrupt();
            }
            notifyThread = null;
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    /**
     * Stores the device as name@address in the saved list, appending only if that exact entry is
     * absent, and writes the list back as JSON through fastjson. Open dialogs are dismissed on the
     * UI thread first.
     */
    private  void saveDevice(String name) {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
            }
        });
        String jsonString;
        List<String> boundDevices = SketchPrefs.getBoundDeviceList(activityRef.get(),false);
        name = name.concat("@").concat(deviceAddress);
        if(!boundDevices.contains(name)){
            boundDevices.add(name);//保存所有的
        }
        jsonString = JSON.toJSONString(boundDevices);
        SketchPrefs.setBoundDeviceList(activityRef.get(),jsonString,false);
        deviceSaved = true;
    }

    /**
     * Looks for a saved entry containing the current address and takes the part before '@' as its
     * name. If none is found and unbindOnly is off, the device is saved under its current name;
     * the scan is stopped either way.
     */
    private void autoConnectSaved() {
        String deviceName = null;
        List<String> boundDevices = SketchPrefs.getBoundDeviceList(activityRef.get(),false);
        for (int i = 0; i < boundDevices.size(); i++) {
            if (boundDevices.get(i).contains(deviceAddress)) {
                deviceName = boundDevices.get(i).split("@")[0];
                break;
            }
        }
        String curName = bluetoothGatt.getDevice().getName();
        stopScan();
        if(unbindOnly){
            return;
        }
        if (TextUtils.isEmpty(deviceName)) {
            saveDevice(curName);
        }
    }


    /**
     * Acts only when bound and not connected. Setting reconnecting makes onDeviceFound act only on
     * a device whose address equals deviceAddress, and no timeout callback is given for this scan.
     */
    public void scanForDevices() {
        if (bound&&!connected) {
            reconnecting = true;
            if (activityRef.get() != null) {
                ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).showProgressCancelable(CurrentActivityHolder.getInstance().getCurrentActivity(),
                        activityRef.get().getString(R.string.connect_bt_sanning),
                        true);
                startScan(null, true);
            }
        }
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onDeviceFound(device);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private List<ScanFilter> buildScanFilters() {
        scanFilters = new ArrayList<>();
        scanFilterBuilder = new ScanFilter.Builder();
        scanFilters.add(scanFilterBuilder.build());
        return scanFilters;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings buildScanSettings() {
        scanSettingsBuilder = new ScanSettings.Builder();
        scanSettingsBuilder.setScanMode(SCAN_MODE);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingsBuilder.setMatchMode( ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanSettingsBuilder.setCallbackType( ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        return scanSettingsBuilder.build();
    }

    public void setUnbindOnly(boolean unbindOnly){
        this.unbindOnly = unbindOnly;
    }

    /**
     * Three paths: already connected to the same address with reconnect requested returns at once;
     * reconnect true scans for the address with a progress dialog and a timeout; reconnect false
     * connects directly unless an attempt is flagged as connecting.
     */
    public void connect(boolean reconnect, String deviceAddress) {
        if (connected && reconnect &&
                !TextUtils.isEmpty(deviceAddress) &&
                deviceAddress.equals(this.deviceAddress)) {
            return;
        }
        this.deviceAddress = deviceAddress;
        this.reconnecting = reconnect;
        if (!bound && serviceConnection != null) {
            Intent serviceIntent = new Intent(appContext, VsonBLESer.class);
            bound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (reconnect) {
            if (activityRef.get() != null) {
                ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).showProgressCancelable(CurrentActivityHolder.getInstance().getCurrentActivity(),
                        activityRef.get().getString(R.string.connect_bt_sanning),
                        true);
            }
            // Runs after AppConstants.AD_DISPLAY_MS unless scanning was cleared by a match. If
            // still neither connected nor connecting, it stops the scan and shows the
            // unbind-specific or the no-device dialog.
            startScan(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) {
                        return;
                    }
                    ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                    stopScan();
                    if (!connected&&!connecting) {
                        if(unbindOnly){
                            final DialogController dialog = ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).getDialogController();
                            dialog.showBuilderDialog("", activityRef.get().getString(R.string.ble_unbind_without_connect_hint), activityRef.get().getString(R.string.string_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismissAll();
                                        }
                                    },activityRef.get().getString(R.string.string_cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismissAll();
                                        }
                                    }, false);
                        } else {
                            final DialogController dialog = ((BaseActivity)CurrentActivityHolder.getInstance().getCurrentActivity()).getDialogController();
                            dialog.showCustomDialogWithButtons("", activityRef.get().getString(R.string.connect_bt_no_device_hint), activityRef.get().getString(R.string.string_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismissAll();
                                        }
                                    }, false);
                        }
                    }
                }
            }, true);
        } else {//扫描启动后 点击连接 deviceAddress 需要在 connect之前赋值
            if (!connecting) {
                connectToAddress(deviceAddress);
            }
        }
    }

    /**
     * Every call first passes checkBluetoothReady and clears the found lists. With start true it
     * also releases all state, binds again and starts scanning, so any open connection is torn
     * down. A saved entry without '@' throws at split and the catch abandons the scan.
     */
    private void startScan(final Runnable timeoutCallback, boolean start) {
        if (!checkBluetoothReady()) {
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        try {
            scanning = false;
            if (foundDevices == null) {
                foundDevices = new ArrayList<>();
                knownAddresses = new ArrayList<>();
            } else {
                foundDevices.clear();
                knownAddresses.clear();
            }
            // Saved entries are name@address, so index 1 of the split is the address used to
            // recognise known devices.
            List<String> boundDevices = SketchPrefs.getBoundDeviceList(activityRef.get(),false);
            for (int i = 0; i < boundDevices.size(); i++) {
                knownAddresses.add(boundDevices.get(i).split("@")[1]);
            }
            if (start) {
                release();
                // Binding again right after release means bleService stays null until
                // onServiceConnected fires, so GATT steps that check it wait for that.
                bound = appContext.bindService(new Intent(appContext, VsonBLESer.class), serviceConnection, Context.BIND_AUTO_CREATE);
                initBluetooth();
                connected = false;
                System.gc();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (scanCallback == null) {
                        scanCallback = new ScanCallback() {
                            @Override
                            public void onScanResult(int callbackType, ScanResult result) {
                                onDeviceFound(result.getDevice());
                            }
                        };
                    }
                    // The LE scanner can be null right after Bluetooth is switched on; the scan is
                    // retried 500 ms later, but only when a timeout callback was given, and this
                    // path skips posting the timeout.
                    if(bluetoothAdapter.getBluetoothLeScanner()== null) {
                        Logger.d("getBluetoothLeScanner--->>null");
                        bluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(timeoutCallback!=null){
                                    startScan(timeoutCallback, true);
                                }
                            }
                        }, 500);
                        return;
                    }else{
                        scanning = true;
                        bluetoothAdapter.getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), scanCallback);
                    }
                }else{
                    bluetoothAdapter.stopLeScan(this);
                    scanning = true;
                    bluetoothAdapter.startLeScan(this);
                }
            } else{
                scanning = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(bluetoothAdapter.getBluetoothLeScanner()!= null && scanCallback != null) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                }else {
                    bluetoothAdapter.stopLeScan(this);
                }
            }
            // The timeout runs after AppConstants.AD_DISPLAY_MS whether scanning was started or
            // stopped; callbacks check scanning first so a finished scan is left alone.
            if(timeoutCallback != null) {
                mainHandler.postDelayed(timeoutCallback, AppConstants.AD_DISPLAY_MS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Does not clear scanning; onDeviceFound instead stops the scan again whenever a late result
     * arrives after scanning was cleared.
     */
    public void stopScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        if (bluetoothAdapter != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(bluetoothAdapter.getBluetoothLeScanner() != null && scanCallback != null) {
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
            }else {
                bluetoothAdapter.stopLeScan(this);
            }
        }
    }
    /**
     * Drops results once scanning is off, and devices without a name containing '#' or without an
     * address. In reconnect mode only the target address counts and leads to a direct connect;
     * otherwise sketchbook names are sorted into known or new on the main thread.
     */
    private void onDeviceFound(BluetoothDevice device) {
        if(!scanning){
            stopScan();
            return;
        }
        if(device == null || TextUtils.isEmpty(device.getName()) ||
                TextUtils.isEmpty(device.getAddress()) || !device.getName().contains("#")) {
            return;
        }
        final String name = device.getName();
        if(reconnecting){
            if(device.getAddress().equals(deviceAddress)){
                Logger.d("发现目标蓝牙，开始连接："+name+"----"+device.getAddress());
                scanning = false;
                connected = false;
                connect(false,deviceAddress);
                reconnecting = false;
            }
            return;
        }

        if(knownAddresses == null){
            return;
        }

        if(scanning&&!TextUtils.isEmpty(name)&& AppInfoUtils.isSketchbookString(name)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) {
                        return;
                    }
                    // A saved device ends the scan's collecting and is reported through EventBus
                    // as an action string, name and address; an unknown one is added as
                    // name@address once.
                    if (knownAddresses.contains(device.getAddress())) {
                        Logger.d("开始连接蓝牙");
                        scanning = false;
                        EventBus.getDefault().post(new String[]{"com.oblarel.sketch_book.activity.ConnectBtActivity.scan_result", name, device.getAddress()});
                    } else {
                        String bleAddress = name + "@" + device.getAddress();
                        if(!foundDevices.contains(bleAddress))
                            foundDevices.add(bleAddress);
                    }
                }
            });
        }
    }

    /**
     * Closes any previous GATT, then connects with autoConnect false; on Android M and later
     * TRANSPORT_LE forces the LE transport on dual-mode devices. Returns true once the attempt is
     * issued, not once connected.
     */
    private boolean connectToAddress(final String address) {
        try {
            if (!initBluetooth()) {
                initBluetooth();
            }
            if (bluetoothAdapter == null || address == null) {
                return false;
            }
            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                return false;
            }
            stopScan();
            closeGatt();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = device.connectGatt(activityRef.get().getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = device.connectGatt(activityRef.get().getApplicationContext(), false, gattCallback);
            }
            connecting = true;
            if(activityRef.get()!=null){
                activityRef.get().dismissDialogs();
            }
            activityRef.get().showProgressCancelable(activityRef.get(),
                    activityRef.get().getString(R.string.connect_bt_connecting), true);

            Logger.e("Trying to create a new connection-------->"+address);
            // After connectTimeout, if the handshake has not arrived and the service is still
            // bound, the GATT is closed and the stored deviceAddress is tried again. This repeats
            // every four seconds until connected or release clears bound.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!connected&&bound){
                        closeGatt();
                        connectToAddress(deviceAddress);
                    } else {
                        connecting = false;
                        if (activityRef.get() != null) {
                            activityRef.get().dismissDialogs();
                        }
                    }
                }
            }, connectTimeout);
            return true;
        } catch (Exception e) {
            System.out.println("initialize:" + e.toString());
        }
        return false;
    }
}

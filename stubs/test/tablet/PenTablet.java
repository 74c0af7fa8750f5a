// Stand-in for the Bluetooth LE pen tablet (a "SKETCHBOOK#..." drawing board), the device the app
// draws from; no such device exists here. Test scope only: it drives Robolectric's Bluetooth shadows
// (adapter, LE scanner, device, GATT) and is no part of the app. It advertises under its name,
// accepts the GATT connection, offers its service (write and notify characteristics, the client
// configuration descriptor, UUIDs as VsonBlue names them) and answers the way the app's readers in
// VsonBlue and BtDrawActivity take it: 0x01 -> 01 01 with height, width and pressure maximum (big
// endian), 0x02 -> 01 02 (live mode), both at once; 0x06 -> the page is wiped, which takes a while
// (the app mutes notifications for 3 s after it), then 01 06. Pen frames carry 1-3
// points of x, y, pressure (16 bit, low byte first) after a head byte whose high nibble holds the
// pen-down bits and whose low nibble is 2 (running) or 6 (last frame), and a frame counter; the
// button frames (ff, counter, ff/dd/ee) carry the counter too, since the app drops exact repeats.
// Bytes go out as they are: the stand-in XOR key is all zeros.
// It also holds stored pages (made from the points it is given, 3 to a frame) and uploads them the
// way UploadImgsActivity reads them: the page count in 01 01; 03 + offset(4) [+ length(2)] -> 01 03
// with the frame total and the offset (4 bytes each, big endian), then the page's frames from that
// offset on, paced, with the frame's index as its counter, low nibble 3 (data) or 7 (the last);
// 0x04 -> the next page the same way, or 01 00 once none is left; 0x05 -> stops, then 01 00.
package tablet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.oblarel.sketch_book.ui.bt.VsonBlue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class PenTablet {
    /** Wiping the page takes the tablet this long before it confirms with 01 06. */
    public static final long WIPE_MS = 3500;

    public final String name;
    public final String address;
    private final int width;
    private final int height;
    private final int pressureMax;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    /** Every command the app wrote, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    public int wipes;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private int counter;
    private final List<int[][]> pages = new ArrayList<>();
    private int page;
    private final Object upload = new Object();

    public PenTablet(String name, String address, int width, int height, int pressureMax) {
        this.name = name;
        this.address = address;
        this.width = width;
        this.height = height;
        this.pressureMax = pressureMax;
        service = new BluetoothGattService(UUID.fromString(VsonBlue.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(VsonBlue.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(UUID.fromString(VsonBlue.NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(VsonBlue.CLIENT_CONFIG_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** Bluetooth on and the tablet advertising: the next LE scan finds it. */
    public PenTablet powerOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -45, 0));
        return this;
    }

    /** A stored page: its points {x, y, pressure} in pen order; pressure 0 lifts the pen. */
    public PenTablet storePage(int[]... points) {
        pages.add(points);
        return this;
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    private void accept(final BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        app = shadowGatt.getGattCallback();
        shadowGatt.addDiscoverableService(service);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                command(characteristic.getValue().clone());
            }
        });
        air.post(newGatt::connect);
    }

    private void command(byte[] bytes) {
        commands.add(bytes);
        if (bytes.length >= 5 && bytes[0] == 0x03) {
            sendPage(((bytes[1] & 0xff) << 24) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 8) | (bytes[4] & 0xff));
        }
        if (bytes.length != 1) {
            return;
        }
        switch (bytes[0]) {
            case 0x01:
                send(0x01, 0x01, height >> 8, height, width >> 8, width, pressureMax >> 8, pressureMax, 0, 0, 0, pages.size());
                break;
            case 0x02:
                send(0x01, 0x02);
                break;
            case 0x04:
                page++;
                sendPage(0);
                break;
            case 0x05:
                air.removeCallbacksAndMessages(upload);
                send(0x01, 0x00);
                break;
            case 0x06:
                air.postDelayed(() -> {
                    wipes++;
                    send(0x01, 0x06);
                }, WIPE_MS);
                break;
        }
    }

    /** The current page from frame offset on, 5 ms a frame; 01 00 when no page is left. */
    private void sendPage(int offset) {
        air.removeCallbacksAndMessages(upload);
        if (page >= pages.size()) {
            send(0x01, 0x00);
            return;
        }
        int[][] points = pages.get(page);
        final int total = (points.length + 2) / 3;
        send(0x01, 0x03, total >> 24, total >> 16, total >> 8, total, offset >> 24, offset >> 16, offset >> 8, offset);
        for (int f = offset; f < total; f++) {
            final int index = f;
            final int[][] three = Arrays.copyOfRange(points, 3 * f, Math.min(points.length, 3 * f + 3));
            air.postAtTime(() -> frame(index == total - 1 ? 0x07 : 0x03, index, three), upload,
                    android.os.SystemClock.uptimeMillis() + 5L * (f - offset + 1));
        }
    }

    /** One notification, sent at once while the app has notifications on. */
    public void send(int... values) {
        byte[] frame = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            frame[i] = (byte) values[i];
        }
        if (notifying && shadowOf(gatt).isConnected()) {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify, frame);
        }
    }

    /** The pen enters the range: the transfer opens with a 0e frame carrying a hover point. */
    public void penInRange(int x, int y) {
        frame(0x0e, new int[][]{{x, y, 0}});
    }

    /** A running pen frame of 1-3 points {x, y, pressure}; pressure above 0 is pen-down. */
    public void pen(int[]... points) {
        frame(0x02, points);
    }

    /** The last frame of a transfer (the app saves the page on it). */
    public void penLast(int[]... points) {
        frame(0x06, points);
    }

    private void frame(int kind, int[][] points) {
        frame(kind, counter++, points);
    }

    private void frame(int kind, int count, int[][] points) {
        int[] frame = new int[2 + 6 * points.length];
        int downBits = 0;
        for (int i = 0; i < points.length; i++) {
            if (kind != 0x0e && points[i][2] > 0) {
                downBits |= 8 >> i;
            }
            for (int v = 0; v < 3; v++) {
                frame[2 + 6 * i + 2 * v] = points[i][v] & 0xff;
                frame[3 + 6 * i + 2 * v] = (points[i][v] >> 8) & 0xff;
            }
        }
        frame[0] = kind == 0x0e ? kind : (downBits << 4) | kind;
        frame[1] = count & 0xff;
        send(frame);
    }

    /** Battery report: 00 low, 01-05 levels, 08 full, 09 charging. */
    public void battery(int code) {
        send(0xac, 0xac, code);
    }

    /** The clear button: the app clears its page and acknowledges. */
    public void pressClear() {
        send(0xff, counter++ & 0xff, 0xff);
    }

    public void pressSizeDown() {
        send(0xff, counter++ & 0xff, 0xdd);
    }

    public void pressSizeUp() {
        send(0xff, counter++ & 0xff, 0xee);
    }
}

/*
 * Static helpers that keep app state in Android SharedPreferences files. Settings such as canvas
 * size, pen size, pressure type, the hint and camera flags and the last-start strings share one
 * user-info file, which clearUserInfo empties. Picture details go to a separate file per picture.
 * savePicInfo and saveCachePicInfo write those files, and getPicInfoIfMatch and getPicInfo read
 * them back into a SketchInfo. A '/' in a picture name becomes '.' on both the writing and the
 * reading side, so the names agree. Connected-device lists are kept as JSON text in their own
 * files, one for general devices and one for printers.
 */
package com.oblarel.sketch_book.commons.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.ui.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 读写工具：用户设置、画纸尺寸、图片信息和连接过的设备列表
 */

public class SketchPrefs {
    /**
     * Read together by getLastStartInfo, which returns them in this order at indexes 0, 1 and 2.
     */
    public static final String LAST_START_URL = "sketch_book_last_start_url";
    public static final String LAST_START_TIME = "sketch_book_last_start_time";
    public static final String LAST_START_TAOBAO_URL = "sketch_book_last_start_taobao_url";

    /**
     * Keys used inside each per-picture file. The file name identifies the picture, so the same
     * keys repeat in every such file.
     */
    public static final String PIC_W = "sketch_book_PIC_W";
    public static final String PIC_H = "sketch_book_PIC_H";
    public static final String PIC_PM = "sketch_book_PIC_PM";
    public static final String PIC_I = "sketch_book_PIC_I";
    public static final String PIC_E = "sketch_book_PIC_E";
    /**
     * Unlike the other picture keys this one has no prefix; its stored value is what
     * getPicInfoIfMatch compares against.
     */
    public static final String PIC_NAME = "PIC_NAME";

    public static final String DRAW_CACHE_BT_FILE = "sketch_book_DRAW_CACHE_BT_FILE";
    public static final String DRAW_CACHE_FLIP_DRAW_FILE = "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE";
    public static final String DRAW_CACHE_NEW_CANVAS_FILE = "sketch_book_DRAW_CACHE_NEW_CANVAS_FILE";
    public static final String ADD_NOTE_CACHE_BT_FILE = "ADD_NOTE_CACHE_BT_FILE";


    private static final String USER_INFO_PREFS = "sketch_book_user_info";
    private static final String BT_DRAW_PRESSURE_TYPE_KEY = "sketch_book_bt_draw_pressure_type";
    private static final String SHOW_BT_CONNECT_CANVAS_HINT_KEY = "sketch_book_show_bt_connect_canvas_hint";

    public static final String DRAW_PEN_SIZE_KEY = "con.oblarel.sketch_book.DRAW_PEN_SIZE";

    public static final String BOUND_DEVICE_NAME_KEY = "KEY_BOUND_DEVICE_NAME";
    public static final String BOUND_DEVICE_ADDRESS_KEY = "KEY_BOUND_DEVICE_ADDRESS";
    //连接过的设备列表
    public static final String BOUND_DEVICE_INFO_LIST_KEY = "BOUND_DEVICE_INFO_LIST";

    //绑定连接过的打印机列表
    public static final String BOUND_DEVICE_INFO_LIST_PRINTER = "BOUND_DEVICE_INFO_LIST_PRINTER";

    public static final String BOUND_DEVICE_INFO_LIST_ALT_KEY = "BOUND_DEVICE_INFO_LIST";
    public static final String SEPARATOR = "@";

    //默认摄像头开关设置
    public static final String PRINTER_CAMERA_SET_KEY = "con.vson.lexie.PRINTER_CAMERA_SET";

    /**
     * 保存新的画纸尺寸到sp
     */
    public static void saveBtSize(Context context, int w, int h) {
        // Width and height go under literal keys that getBtSize reads back. apply() updates the
        // in-memory values at once and writes the file in the background.
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        mXmlSPEd.putInt("default_bt_with_str",w);
        mXmlSPEd.putInt("default_bt_height_str",h);
        mXmlSPEd.apply();
    }

    /**
     * 读取保存到sp的画纸尺寸
     */
    public static int[] getBtSize(Context context) {
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        SharedPreferences sp = context.getSharedPreferences(USER_INFO_PREFS,Context.MODE_PRIVATE);
        int[] result = new int[2];
        // Index 0 is the width and index 1 the height. When nothing was saved, the literal
        // defaults here are returned instead.
        result[0] = sp.getInt("default_bt_with_str",10752); //默认画板尺寸
        result[1] = sp.getInt("default_bt_height_str",17408);
        mXmlSPEd.apply();
        return result;
    }

    /**
     * 读取指定sp文件中保存的文件名
     * @param context
     * @param picName sp文件名
     */
    public static String getPicName(Context context, String picName) {
        // The name is used as given, without the '/'-to-'.' rewrite that the save methods apply,
        // so a name containing '/' opens a different file from the one they wrote. A missing entry
        // yields an empty string.
        SharedPreferences mXmlSP = context.getSharedPreferences(picName, Context.MODE_PRIVATE);
        return mXmlSP.getString(PIC_NAME,"");
    }

    public static int getBtDrawPressureType(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        // Returns 3 until setBtDrawPressureType stores a value.
        return preferences.getInt(BT_DRAW_PRESSURE_TYPE_KEY, 3);
    }

    public static int getDrawPenSize(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        // Returns 2 until setDrawPenSize stores a value under the same key.
        return preferences.getInt(DRAW_PEN_SIZE_KEY, 2);
    }


    public static String[] getLastStartInfo(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        String[] results = new String[3];
        results[0] = preferences.getString(LAST_START_URL,"");
        results[1] = preferences.getString(LAST_START_TIME,"");
        results[2] = preferences.getString(LAST_START_TAOBAO_URL,"");
        return results;
    }

    public static boolean isPrinterCameraSet(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so the camera counts as enabled until setPrinterCameraSet stores
        // false.
        return preferences.getBoolean(PRINTER_CAMERA_SET_KEY, true);
    }


    /**
     * 保存笔尖大小
     * @param context
     * @param size
     */
    public static void setDrawPenSize(Context context,int size) {
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        mXmlSPEd.putInt(DRAW_PEN_SIZE_KEY, size);
        mXmlSPEd.apply();
    }

    /**
     * sp保存图片信息
     * @param context
     * @param savePath
     * @param picPath
     * @param saveW
     * @param saveH
     * @param saveI
     */
    public static void savePicInfo(Context context, String savePath, String picPath, int saveW, int saveH, String saveI, String oriName, int pressureMax) {
        // An empty or null name stores nothing and leaves any earlier values in the file
        // untouched.
        if (TextUtils.isEmpty(oriName)) return;
        // A '/' becomes '.', so 'a/b.png' is stored as 'a.b.png'; getPicInfoIfMatch rewrites its
        // argument the same way before comparing.
        if (oriName.contains("/")) {
            oriName = oriName.replaceAll("/", ".");
        }

        // The file is chosen by savePath, not by the picture name; the name is only stored inside
        // it.
        SharedPreferences mSP = context.getSharedPreferences(savePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor mSPEd = mSP.edit();
        mSPEd.putInt(PIC_W,saveW);
        mSPEd.putInt(PIC_W,saveW);
        mSPEd.putInt(PIC_H,saveH);
        mSPEd.putInt(PIC_PM, pressureMax);
        mSPEd.putString(PIC_I,saveI);
        mSPEd.putString(PIC_E,picPath);
        if (TextUtils.isEmpty(saveI))
            mSPEd.putString(PIC_NAME,"");
        else
            mSPEd.putString(PIC_NAME,oriName);
        mSPEd.apply();
    }

    public static void setShowBtConnectCanvasHint(Context context, boolean flag) {
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        mXmlSPEd.putBoolean(SHOW_BT_CONNECT_CANVAS_HINT_KEY, flag);
        mXmlSPEd.apply();
    }

    public static void setPrinterCameraSet(Context context, boolean flag) {
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        mXmlSPEd.putBoolean(PRINTER_CAMERA_SET_KEY, flag);
        mXmlSPEd.apply();
    }

    public static boolean isShowBtConnectCanvasHint(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so the hint shows until setShowBtConnectCanvasHint stores false.
        return preferences.getBoolean(SHOW_BT_CONNECT_CANVAS_HINT_KEY, true);
    }

    /**
     * 获取该图片存储在本地的其他一些信息
     * @param context
     * @param oriName 图片名字
     * @return
     */
    public static SketchInfo getPicInfoIfMatch(Context context, String savePath, String oriName) {
        // Rewritten as in savePicInfo, so 'a/b.png' compares equal to the stored 'a.b.png'.
        if (oriName.contains("/")) {
            oriName = oriName.replaceAll("/", ".");
        }

        SharedPreferences mXmlSP = context.getSharedPreferences(savePath, Context.MODE_PRIVATE);
        String picName = mXmlSP.getString(PIC_NAME,"");

        // Only a file whose stored name equals the rewritten name yields its values. An empty
        // stored name therefore matches only an empty oriName.
        if (picName.equals(oriName)) {
            String scale = mXmlSP.getString(PIC_E,"");
            int saveW = mXmlSP.getInt(PIC_W,0);
            int saveH = mXmlSP.getInt(PIC_H,0);
            String saveI = mXmlSP.getString(PIC_I,"");
            // When no pressure maximum was stored, AppConstants.DEFAULT_PRESSURE_MAX is used. The
            // fourth constructor argument is always 0.
            int pressureMax = mXmlSP.getInt(PIC_PM, AppConstants.DEFAULT_PRESSURE_MAX);
            return new SketchInfo(scale,saveW,saveH,0,saveI, picName, pressureMax);
        }
        // On a mismatch the result comes from the no-argument constructor and carries none of the
        // stored values.
        return new SketchInfo();
    }

    public static void saveCachePicInfo(Context context, String fileName, int w, int h, String nameNum, String pageName, int pressureMax) {
        // Skips the write when the page name is empty or null.
        if (TextUtils.isEmpty(pageName)) return;
        // After the rewrite the page name serves as both the file name and the stored name. For
        // example 'p/1' is written to file 'p.1', which getPicInfo(context, "p/1") opens again.
        if (pageName.contains("/")) {
            pageName = pageName.replaceAll("/", ".");
        }
        SharedPreferences mSP = context.getSharedPreferences(pageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mSPEd = mSP.edit();
        mSPEd.putInt(PIC_W,w);
        mSPEd.putInt(PIC_H,h);
        mSPEd.putInt(PIC_PM, pressureMax);
        mSPEd.putString(PIC_I,nameNum);
        mSPEd.putString(PIC_E,fileName);
        mSPEd.putString(PIC_NAME,pageName);
        mSPEd.apply();
    }

    public static SketchInfo getPicInfo(Context context, String oriName) {
        String fileName;
        // Same '/'-to-'.' rewrite as the save methods, so the file that saveCachePicInfo wrote for
        // a name is found again.
        if (oriName.contains("/")) {
            fileName = oriName.replaceAll("/", ".");
        } else {
            fileName = oriName;
        }

        // No name check is made here. A file that was never written yields zero width and height,
        // empty strings and the default pressure maximum.
        SharedPreferences mXmlSP = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String scale = mXmlSP.getString(PIC_E,"");
        int saveW = mXmlSP.getInt(PIC_W,0);
        int saveH = mXmlSP.getInt(PIC_H,0);
        String saveI = mXmlSP.getString(PIC_I,"");
        int pressureMax = mXmlSP.getInt(PIC_PM, AppConstants.DEFAULT_PRESSURE_MAX);
        // The rewritten name is passed on, not the argument, so 'p/1' comes back as 'p.1'.
        return new SketchInfo(scale,saveW,saveH,0,saveI, fileName, pressureMax);
    }

    public static void setBtDrawPressureType(Context context, int type) {
        SharedPreferences mXmlSP = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
        mXmlSPEd.putInt(BT_DRAW_PRESSURE_TYPE_KEY, type);
        mXmlSPEd.apply();
    }

    public static void clearUserInfo(Context context) {
        if (context == null) return;
        // Only the shared settings file is emptied; per-picture and device-list files keep their
        // contents. Afterwards every setting getter returns its default.
        SharedPreferences mSp = context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor mSpEd = mSp.edit();
        mSpEd.clear();
        mSpEd.apply();
    }

    public static List<String> getBoundDeviceList(Context context, boolean printer) {
        List<String> addressList = new ArrayList<>();
        try {
            // The printer flag picks the file, while the key inside it is
            // BOUND_DEVICE_INFO_LIST_KEY in both cases.
            String boundDeviceInfoListKey = BOUND_DEVICE_INFO_LIST_KEY;
            if (printer) {
                boundDeviceInfoListKey = BOUND_DEVICE_INFO_LIST_PRINTER;
            }

            SharedPreferences sp = context.getSharedPreferences(boundDeviceInfoListKey, Context.MODE_PRIVATE);
            String addressListStr = sp.getString(BOUND_DEVICE_INFO_LIST_KEY,"");
            if (!TextUtils.isEmpty(addressListStr)) {
                // The stored text must be a JSON array of strings. Any parse error lands in the
                // catch below, and the method then returns the empty list.
                List<String> addressObjects = JSON.parseArray(addressListStr, String.class);
                if (addressObjects == null || addressObjects.isEmpty()) {
                    return addressList;
                } else {
                    addressList.addAll(addressObjects);
                }
            }
        } catch (Exception e) {
            String msg = "" + e.getMessage();
        }
        return addressList;
    }

    /**
     * 保存连接过的设备列表
     * @param context
     * @param bluetoothAddressList
     */
    public static void setBoundDeviceList(Context context, String bluetoothAddressList, boolean printer) {
        try {
            // Uses the same file choice and key as getBoundDeviceList, so the text saved here is
            // what that method parses.
            String boundDeviceInfoListKey = BOUND_DEVICE_INFO_LIST_KEY;
            if (printer) {
                boundDeviceInfoListKey = BOUND_DEVICE_INFO_LIST_PRINTER;
            }

            SharedPreferences mXmlSP = context.getSharedPreferences(boundDeviceInfoListKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor mXmlSPEd = mXmlSP.edit();
            // The text is stored unchanged; getBoundDeviceList can read it back only if it is a
            // JSON array of strings.
            mXmlSPEd.putString(BOUND_DEVICE_INFO_LIST_KEY, bluetoothAddressList);
            mXmlSPEd.apply();
        } catch (Exception e) {
            String msg = "" + e.getMessage();
        }
    }
}

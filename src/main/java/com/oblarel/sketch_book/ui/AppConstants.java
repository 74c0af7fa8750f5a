/*
 * Holds the app's constants and a few mutable static values: broadcast action names for adding,
 * deleting and refreshing pictures, file prefix and directory names, server endpoints built from
 * one base address, timings in milliseconds, preference keys and image size limits. Fields without
 * final, such as cachedPath, outputUri and the timing values, are process-wide state that any
 * class can read or overwrite.
 */
package com.oblarel.sketch_book.ui;

import android.net.Uri;

public class AppConstants {
    public static final String ACTION_PIC_ADD          = "PIC_main.add";
    public static final String ACTION_PIC_DELETE       = "PIC_main.delete";
    public static final String ACTION_PIC_REFRESH      = "PIC_main.refresh";
    public static final String ACTION_NOTE_PIC_ADD_ITEM      = "PIC_main.NOTE_PIC_ADD_ITEM";
    public static final String ACTION_NOTE_PIC_DELETE_ITEM   = "PIC_main.NOTE_PIC_DELETE_ITEM";
    public static final String ACTION_NOTE_PIC_REFRESH_ITEM  = "PIC_main.NOTE_PIC_REFRESH_ITEM";
    public static final String IMAGE_FILE_PREFIX       = "IMG_LE_";
    public static final String FILE_PROVIDER_SUFFIX    = ".fileprovider";
    public static final String EDIT_DIR                = "sketch_bookedit";
    public static final String SHARE_DIR               = "sketch_bookshare";
    public static final String TEMP_DIR                = "sketch_booktemp";
    public static final int    TYPE_SINGLE             = 2;

    public static String primaryValue   = "*|rX<xO7<6B}7PA])?dN8fgX}wOr'HQh";
    public static String secondaryValue  = "cjm'|I-pE2[8=TM4[1PXRu,_xiE}j0X>px2_MqOSU=%;/HK<lB";

    public static String APP_VERSION = "106";
    public static final String SERVER_BASE_URL = "https://server.example:16082";
    /**
     * Each endpoint joins SERVER_BASE_URL with a service path once, when the class loads; because
     * these fields are not final, reassigning one replaces the whole URL.
     */
    public static String VERSION_CHECK_URL = AppConstants.SERVER_BASE_URL + "/vc-pms-ws-1.0.2/api/m/queryAppNewestVersion";
    public static String START_AD_URL = AppConstants.SERVER_BASE_URL + "/vc-pms-ws-1.0.2/api/m/queryAppStartAdvertisement";
    public static String STATISTICS_URL = AppConstants.SERVER_BASE_URL + "/vc-css-ws-1.0.2/api/all/statisticsUrl";
    public static String FEEDBACK_URL = AppConstants.SERVER_BASE_URL + "/vc-pms-ws-1.0.2/api/all/questionFeedback";
    /**
     * SplashActivity uses this as the length of its fade, so with 3000 the splash waits about
     * three seconds before routing on.
     */
    public static int SPLASH_DURATION_MS = 3000;
    public static int AD_DISPLAY_MS = 4000;
    public static final long NETWORK_TIMEOUT_MS = 30_000;
    public static final int MAX_PIC_COUNT = 10;
    public static int ERASE_DURATION_MS = 2000;
    public static final String IMAGE_CDN_URL = "http://img.example/";
    public static final int DEFAULT_ITEM_SIZE = 70;
    public static final String FEED_INFO_KEY = "FEED_INFO";
    public static final String AUTO_RECOGNIZE_KEY = "auto_recognize";
    public static int ERASE_FRAME_MS = 50;
    public static final String DEFAULT_BT_WIDTH_KEY  = "default_bt_with_str";
    public static final String DEFAULT_BT_HEIGHT_KEY = "default_bt_height_str";

    /**
     * Both stay null until some other code assigns them, so readers must handle null.
     */
    public static String cachedPath;
    public static Uri outputUri;
    /**
     * ORs the ten lowest bits together, which gives 0x3FF, that is 1023.
     */
    public static int DEFAULT_PRESSURE_MAX = 0x0001 | 0x0002 | 0x0004 | 0x0008 | 0x0010 | 0x0020 | 0x0040 | 0x0080 | 0x0100 | 0x0200;
    public static final int MAX_IMAGE_PIXELS = 17408;
    public static final int MAX_IMAGE_SIZE = 10752;
    public static final int MAX_SIZE_DP = 180;
    public static int defaultBorderSize = 180;
}

/*
 * Gathers small static helpers used across the app: package version lookup, checks on the current
 * configuration locale, API-level-aware color lookup, string preferences kept in one private
 * SharedPreferences file, device build text, quiet closing, date stamping and zero-padded binary.
 * The preference methods share that file, and getPreference and putPreference fall back to
 * removePreference when reading or writing throws, so a failing key is deleted rather than left
 * behind. No method keeps state between calls.
 */
package com.oblarel.sketch_book.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfoUtils {

    private static final String PREFS_NAME = "SC_SHARED_PREFERENCE";

    /**
     * 获得应用程序versioncode
     */
    public static int getVersionCode(final Context ctx) {
        try {
            // Reads the installed package's own info with no flags, and returns -1 if the package
            // manager cannot find it.
            return ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获得应用程序版本号
     */
    public static String getVersionName(final Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This string sentinel mirrors the -1 returned by getVersionCode.
            return "-1";
        }
    }

    /**
     * 判断是否为阿语
     */
    public static boolean isArabicLocale(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage() returns only the language code, so a locale such as ar_EG is checked as
        // "ar".
        if (language.equals("EG") || language.equals("ar_EG") || language.equals("ar"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否为法语
     */
    public static boolean isFrenchLocale(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        // Matches on the full locale text, lowercased, so fr, fr_FR and fr_CA all return true.
        String language = locale.toString().toLowerCase();
        return language.contains("fr");
    }

    /**
     * 判断是否是日语
     */
    public static boolean isJapaneseLocale(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        language = language.toLowerCase();
        // The comparison is done after lowercasing, so Japanese locales pass through the "ja"
        // case.
        if (language.equals("ja") || language.equals("ja_jp")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是韩语
     */
    public static boolean isKoreanLocale(Context ctx) {

        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("KR") || language.equals("ko_KR") || language.equals("ko"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否为中文
     */
    public static boolean isChineseLocale(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Because only the language part is compared, zh_TW and zh_HK also yield "zh" and return
        // true here.
        if (language.equals("CN") ||
                language.equals("zh_CN") ||
                language.contains("zh_CN") ||
                // 简体中文
                language.equals("zh") ||
                language.equals("zh_CN_#Hans") ||
                // 台湾或香港
                language.equals("zh_TW") ||
                language.equals("zh_tw") ||
                language.equals("zh_HK")) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否是中国大陆地区 中文
     */
    public static boolean isChinaLocale(Context ctx) {

        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Also checks the country, so any locale with country CN, such as en_CN, returns true.
        if (language.equals("CN") ||
                language.equals("zh_CN") ||
                language.contains("zh_CN") ||
                locale.getCountry().equals("CN") ||
                locale.getCountry().equals("zh_CN")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是台湾或者香港地区
     */
    public static boolean isTaiwanOrHongKongLocale(Context ctx) {
        String locale = ctx.getResources().getConfiguration().locale.toString();
        // Compares the whole locale string, e.g. "zh_HK" or "zh_TW", not just its language.
        if (locale.equals("tw") ||
                locale.equals("zh_TW") ||
                locale.equals("zh_tw") ||
                locale.equals("zh_HK")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 安卓版本间 获取 color
     */
    public static final int getColorCompat(Context context, int id) {
        // ContextCompat is used from API 23 (M) up, while older versions call Resources.getColor
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * 删除偏好设置
     */
    public static void removePreference(Context context, final String key) {
        try {
            // Every preference in this class lives in the one file named by PREFS_NAME.
            final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor localEditor = settings.edit();
            localEditor.remove(key);
            // commit() writes synchronously, and its boolean result is not checked.
            localEditor.commit();
        } catch (Exception e) {
            // Any failure is swallowed, and the message is only copied to a local string.
            String str = "";
            str += e.getMessage();
        }
    }


    /**
     * 获得SK设备的硬件信息
     */
    public static String getDeviceInfo() {
        String hardware = Build.DEVICE;
        String display = Build.DISPLAY;
        // Joins the device name and the build display id with a space.
        return hardware + " " + display;
    }

    /**
     * Closes a stream or other resource if it is non-null; an IOException is printed to standard
     * output instead of being thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        }
    }

    /**
     * 判断是否是SB字符串
     */
    public static boolean isSketchbookString(String sketchbook) {
        // Null or empty text is never a sketchbook string; otherwise the text only needs to
        // contain the marker somewhere.
        if (TextUtils.isEmpty(sketchbook)) {
            return false;
        }

        return sketchbook.contains("SKETCHBOOK#");
    }

    /**
     * 获取当前时间的串
     */
    public synchronized static String formatCurrentDate(String template) {
        // A fresh formatter is made per call with the English locale, so month and day names are
        // English whatever the device language; e.g. template "yyyyMMdd" yields eight digits.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(template, Locale.ENGLISH);
        Date date = new Date();
        return dateFormatter.format(date);
    }

    /**
     * 获取偏好设置
     *
     * @param context 上下文
     * @param key     关键字
     */
    public static String getPreference(Context context, final String key) {
        String value = "";
        try {
            final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key yields the empty default.
            value = settings.getString(key, "");
        } catch (Exception e) {
            String str = "";
            str += e.getMessage();
            // 避免set的时候设过类型，get的时候不能得到相关的参数，出现java.lang.ClassCastException.
            removePreference(context, key);
        }
        return value;
    }

    /**
     * 设置偏设置
     */
    public static void putPreference(Context _context, final String key,
                                     final String Value) {
        try {
            final SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor localEditor = settings.edit();
            // Writes the value as a string, replacing whatever was stored under the key.
            localEditor.putString(key, Value);
            localEditor.commit();
        } catch (Exception e) {
            String str = "";
            str += e.getMessage();

            // 避免set的时候设过类型，get的时候不能得到相关的参数，出现java.lang.ClassCastException.
            removePreference(_context, key);
        }
    }

    /**
     * Transform integer to binary string, which start with 0 and has a given length.
     * For example, 10 -> 001010b, when length is 6
     *
     * @param value  the value to trans
     * @param length the binary string length, start with 0
     */
    public static String toPaddedBinary(int value, int length) {
        // 1 << length is a 1 followed by length zeros, so dropping the first character leaves a
        // string of length zeros to pad from. Value 10 with length 6 gives "1010", padded with
        // "000000".substring(4) = "00" to "001010". Longer results are returned as they are,
        // without truncation.
        String maxValue = Integer.toBinaryString(1 << length);
        maxValue = maxValue.substring(1);
        String sourceBinary = Integer.toBinaryString(value);
        if (sourceBinary.length() < length) {
            sourceBinary = maxValue.substring(sourceBinary.length()) + sourceBinary;
        }
        return sourceBinary;
    }
}

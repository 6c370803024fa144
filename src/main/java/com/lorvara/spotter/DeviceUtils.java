/*
 * Static helpers for Android device facts: runtime permission requests and checks, storage space,
 * screen and status bar sizes, soft keyboard control, app version lookup and a stable device
 * identifier. The identifier is cached in the static deviceId field for the process, with a
 * persistent copy in SharedPreferences. padDeviceId both validates and normalizes that field in
 * place, so getDeviceId calls it after each source it tries. Several lookups swallow exceptions
 * and return a neutral value such as false, "" or -1 instead of throwing.
 */
package com.lorvara.spotter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorvara.util.CoordTransform;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceUtils {
    /**
     * The identifier cache shared by padDeviceId and getDeviceId. It starts empty, so the first
     * getDeviceId call goes to its sources.
     */
    private static String deviceId = "";
    private static String macAddress = "";

    /**
     * Runtime permission requests exist only from API 23, so older versions return without asking,
     * and a null or empty list also does nothing. The answer arrives in the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(android.app.Activity activity, int requestCode, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT < 23) return;
        if (permissions == null || permissions.length == 0) return;
        android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermission(android.app.Activity activity, int requestCode, String permission) {
        requestPermissions(activity, requestCode, permission);
    }

    /**
     * With this Fragment variant, the answer goes to the fragment's own onRequestPermissionsResult
     * instead of the activity's.
     */
    public static void requestPermissions(android.support.v4.app.Fragment fragment, int requestCode, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT < 23) return;
        if (permissions == null || permissions.length == 0) return;
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app may locate the device, which is the coarse location permission. */
    public static boolean isLocationEnabled(Context context) {
        return hasCoarseLocationPermission(context);
    }

    public static boolean hasCameraPermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any exception from the state query counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            return "mounted".equals(android.os.Environment.getExternalStorageState());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Requires a 10240-byte margin above the request, so asking for 1,000,000 bytes needs at least
     * 1,010,240 available. Unmounted storage or any error gives false.
     */
    public static boolean hasFreeExternalStorage(long neededBytes) {
        if (isExternalStorageMounted()) {
            try {
                long availableBytes = getAvailableBytes(android.os.Environment.getExternalStorageDirectory().getPath());
                return availableBytes >= neededBytes + 10240L;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Because blockSize is a long, the product is computed in long arithmetic and cannot overflow
     * int on large volumes.
     */
    private static long getAvailableBytes(String path) {
        android.os.StatFs statFs = new android.os.StatFs(path);
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    /**
     * True only when deviceId parses as an integer equal to zero, such as "0" or "0000".
     * Non-numeric or empty ids throw inside and count as not zero.
     */
    private static boolean isDeviceIdZero() {
        try {
            int idNumber = Integer.parseInt(deviceId);
            if (idNumber == 0) return true;
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Accepts a non-empty id that is not the text "null" in any case, not a zero number and not
     * one fixed value. An accepted id is left-padded with zeros to 10 characters in place, so
     * "12345" becomes "0000012345", while ids of 10 or more characters stay unchanged. A rejected
     * id is left as it was.
     */
    private static boolean padDeviceId() {
        boolean accepted = false;
        if (!deviceId.isEmpty()) {
            if ((!"null".equalsIgnoreCase(deviceId)) && (!isDeviceIdZero())) {
                if (!"9774d56d682e549c".equals(deviceId)) {
                    int missingDigits = 10 - deviceId.length();
                    for (int j = 0; j < missingDigits; j++) {
                        deviceId = ("0" + deviceId);
                    }
                    accepted = true;
                }
            }
        }
        return accepted;
    }

    /**
     * Returns "" when the Wi-Fi service or connection info is missing, when the MAC is null, or
     * when it equals the fixed placeholder value.
     */
    public static String getWifiMacAddress(Context context) {
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            android.net.wifi.WifiInfo wi = wifiManager.getConnectionInfo();
            if (wi != null) {
                String mac = wi.getMacAddress();
                return (mac == null || "02:00:00:00:00:00".equals(mac)) ? "" : mac;
            }
        }
        return "";
    }

    /**
     * Reads the whole file as bytes and decodes them with the platform default charset. The file
     * is closed even when reading fails.
     */
    private static String readFileText(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    /**
     * Writes the text form of a new random UUID, replacing any existing content.
     */
    private static void writeRandomInstallationId(File file) throws IOException {
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            out.write(java.util.UUID.randomUUID().toString().getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * Creates the INSTALLATION file in app-private storage on first use and then reads it back, so
     * the same value survives restarts. Being synchronized keeps two threads from both creating
     * it, and any I/O failure gives "".
     */
    private synchronized static String getInstallationId(Context context) {
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        String uniqueID = "";
        try {
            if (!installation.exists()) {
                writeRandomInstallationId(installation);
            }
            uniqueID = readFileText(installation);
        } catch (Exception ignored) {
        }
        return uniqueID;
    }

    /**
     * Tries sources in order and stops at the first one that padDeviceId accepts: the in-memory
     * value, then the stored preference, then the telephony id, MAC and Android id joined
     * together. If the joined text is rejected, for example because all parts are empty, the
     * installation file's UUID is used instead. Only the value after FormatUtil.md5Hex is written
     * back to preferences.
     */
    public static String getDeviceId(Context context) {
        if (padDeviceId()) {
            return deviceId;
        }
        android.content.SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        deviceId = sp.getString("UserDeviceId", "");
        if (padDeviceId()) {
            return deviceId;
        }
        String tmDevice = "";
        try {
            // Any failure here leaves tmDevice empty, and the other parts still count.
            tmDevice = ((android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception ignored) {
        }
        macAddress = getWifiMacAddress(context);
        String comId = StringUtil.isNotEmpty(macAddress) ? macAddress : "";
        String androidId = "";
        try {
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ignored) {
        }
        // An accepted joined id is padded before hashing, so "abc" is hashed as "0000000abc".
        deviceId = tmDevice + comId + androidId;
        if (!padDeviceId()) {
            deviceId = getInstallationId(context);
        }
        // The hash is applied to whichever source won, including the installation id.
        deviceId = FormatUtil.md5Hex(deviceId.getBytes());
        // The hash is saved only if it passes padDeviceId itself. The padded form is what gets
        // saved and returned.
        if (padDeviceId()) {
            android.content.SharedPreferences.Editor editor = sp.edit();
            editor.putString("UserDeviceId", deviceId);
            editor.commit();
        }
        return deviceId;
    }

    /**
     * Gives the pixel width of the default display; getScreenHeight does the same for height.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Looks up the platform's status_bar_height dimen by name. When that lookup returns id 0, it
     * falls back to 20 dp converted by CoordTransform.dpToPx.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : CoordTransform.dpToPx(20.0F, context);
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Both conditions must hold: the view is the active input target and the input method accepts
     * text. A null view gives false.
     */
    public static boolean isKeyboardShown(View view) {
        if (view == null) return false;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive(view) && imm.isAcceptingText();
    }

    /**
     * True only when the archive parses, names this same package and has a higher versionCode than
     * the installed app. If the installed code cannot be read it is -1, so any matching archive
     * with versionCode 0 or more counts as newer. Parse errors give false.
     */
    public static boolean isNewerApkArchive(Context context, String apkPath) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                if (info.applicationInfo != null) {
                    return info.applicationInfo.packageName.equals(context.getPackageName())
                            && info.versionCode > getVersionCode(context);
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A result of -1 means the lookup failed.
     */
    public static int getVersionCode(Context context) {
        int version = -1;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return version;
    }

    /**
     * Gives "" when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return version;
    }

}

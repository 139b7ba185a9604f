package com.solnodor.sellersbussiness.platform.util.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solnodor.sellersbussiness.platform.util.commons.UUIDUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts sent in request headers and tracking.
 */
public class DeviceInfoUtils {

    /**
     * The app's versionName, or null if the package cannot be read.
     */
    public static String getVersionString(Context context) {
        try {
            // Any failure, not only NameNotFoundException, gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Screen size as "width_height" in pixels, e.g. "1080_1920".
     */
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The sizes are those of the current orientation, so turning the device swaps the two
        // numbers.
        return dm.widthPixels + "_" + dm.heightPixels;
    }

    /**
     * The device id, or null when it cannot be read (no permission or no telephony).
     */
    public static String getImei(Context context) {
        try {
            // The catch also covers a SecurityException when the phone-state permission is
            // missing.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    /**
     * A UUID made once per installation and kept by UUIDUtils.
     */
    public static String getUUid(Context context) {
        return UUIDUtils.createUniqueId(context);
    }

    /**
     * The "Hardware" value of /proc/cpuinfo, else the value of its first line; null if unreadable.
     */
    public static String getCpuName() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String first = null;
                for (String line; (line = br.readLine()) != null; ) {
                    // The limit of 2 keeps values that contain ':' whole, and "\\s*" drops the
                    // spaces after the colon. Lines without ':' are skipped.
                    String[] kv = line.split(":\\s*", 2);
                    if (kv.length < 2) {
                        continue;
                    }
                    if (first == null) {
                        first = kv[1];
                    }
                    // Keys in /proc/cpuinfo are padded with tabs, e.g. "Hardware\t: x", so the key
                    // is trimmed first.
                    if (kv[0].trim().equals("Hardware")) {
                        return kv[1];
                    }
                }
                return first;
            } finally {
                // The reader is closed on the early return from the loop as well.
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

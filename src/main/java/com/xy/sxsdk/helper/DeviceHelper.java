/*
 * Static helpers that read device facts: camera availability, Build fields, a formatted info
 * string, a Build-derived UUID and an IMEI-like identifier. getIMEI picks a reading method by API
 * level and narrows the result to one value with pickImei. When that yields nothing, it falls back
 * to the value stored in ConfigStore under "sxf_imei", then to 15 random digits. devInfo caches
 * the info string for the life of the process.
 */
package com.xy.sxsdk.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xy.sxsdk.app.AppContext;
import com.xy.sxsdk.prefs.ConfigStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DeviceHelper {
    /**
     * Probes the back camera by opening it and setting its orientation; any exception from either
     * call returns false. A camera opened successfully is released before returning true.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            camera.release();
        }
        return canUse;
    }

    public static String getDeviceId() {
        // "35" followed by seven digits, each a Build string's length mod 10. For example, a BOARD
        // of length 12 contributes 2.
        String devIdPrefix = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String serial = null;
        try {
            // SERIAL is read by reflection. The prefix's hashCode forms the UUID's high half and
            // the serial's hashCode the low half, so the same device values give the same ID. If
            // the read throws, a fixed low half is used.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(devIdPrefix.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(devIdPrefix.hashCode(), -905839116).toString();
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Filled on first call and reused afterwards, since the Build values it reads do not change
     * within a process.
     */
    private static String devInfo;

    public static String getDevInfo() {
        if (TextUtils.isEmpty(devInfo)) {
            StringBuffer sb = new StringBuffer();
            sb.append("【");
            sb.append("厂商").append(":").append(getDeviceManufacturer()).append("】");
            sb.append("【");
            sb.append("手机品牌").append(":").append(getDeviceBrand()).append("】");
            sb.append("【");
            sb.append("手机型号").append(":").append(getDeviceModel()).append("】");
            sb.append("【");
            sb.append("Android 系统SDK").append(":").append(getDeviceSDK()).append("】");
            sb.append("【");
            sb.append("手机Android 版本").append(":").append(getDeviceAndroidVersion()).append("】");
            devInfo = sb.toString();
        }
        return devInfo;
    }

    /*获取IMEI*/
    public static String getIMEI() {
        String result;

        int apiVersion = Build.VERSION.SDK_INT;
        // Without the phone-state permission, or where ordinary apps may not read it (API 29+),
        // the platform throws; the stored or random value below stands in.
        try {
            // Below 23 there is a single getDeviceId; 23 to 25 reads per-slot values; 26 and up
            // uses getImei per slot.
            if (apiVersion < 23) {
                result = getTelephonyImei();
            } else if (apiVersion < 26) {
                result = pickImei(getMultiSimImeis());
            } else {
                result = pickImei(getImeiApi26());
            }
        } catch (SecurityException e) {
            result = null;
        }

        if (TextUtils.isEmpty(result)) {
            result = ConfigStore.getString("sxf_imei", "");
        }

        if (TextUtils.isEmpty(result)) {
            result = randomDigits(15);
            // Storing the random value means later calls return the same digits instead of a fresh
            // random string.
            ConfigStore.putString("sxf_imei", result);
        }

        return result;
    }

    /**
     * Each digit is drawn independently from 0 to 9, so leading zeros can occur; a count below 1
     * gives an empty string.
     */
    private static String randomDigits(int digitCount) {
        if (digitCount < 1) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < digitCount; i++) {
            buffer.append(random.nextInt(10));
        }

        return buffer.toString();
    }

    private static String getTelephonyImei() {
        String result = null;
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE);
            result = tm.getDeviceId();
        }

        return result;
    }

    @TargetApi(23)
    private static Map getMultiSimImeis() {
        ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE);
        Map imeiMap = new HashMap();
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The property value is treated as a comma-separated list. "A,B" gives imei1 A and
            // imei2 B, while "A" alone gives imei1 A and takes imei2 from slot 1 of
            // TelephonyManager.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String odmResultImei = (String) (get.invoke(null, "ril.gsm.imei", ""));
            imeiMap.put("meid", get.invoke(null, "ril.cdma.meid", ""));
            if (!TextUtils.isEmpty(odmResultImei)) {
                String[] resultArray = odmResultImei.split(",");
                if (null == resultArray || resultArray.length <= 0) {
                    imeiMap.put("imei1", tm.getDeviceId(0));
                    imeiMap.put("imei2", tm.getDeviceId(1));
                    return imeiMap;
                } else {
                    imeiMap.put("imei1", resultArray[0]);
                    if (resultArray.length > 1) {
                        imeiMap.put("imei2", resultArray[1]);
                    } else {
                        imeiMap.put("imei2", tm.getDeviceId(1));
                    }
                }
            } else {
                imeiMap.put("imei1", tm.getDeviceId(0));
                imeiMap.put("imei2", tm.getDeviceId(1));
                return imeiMap;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return imeiMap;
    }

    @TargetApi(26)
    private static Map getImeiApi26() {
        Map imeiMap = new HashMap();
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_PHONE_STATE);
        String imei1 = tm.getImei(0);
        String imei2 = tm.getImei(1);
        // When neither slot reports an IMEI, the MEID becomes imei1 and imei2 stays absent, so
        // pickImei returns the MEID.
        if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
            String meid = tm.getMeid();
            imeiMap.put("imei1", meid);
        } else {
            imeiMap.put("imei1", imei1);
            imeiMap.put("imei2", imei2);
        }
        return imeiMap;
    }

    // 只有 imei1 不是 15 位而 imei2 是 15 位时才取 imei2
    private static String pickImei(Map imeiMap) {
        // A missing or empty imei1 yields "" whatever imei2 holds, and a null imei2 yields imei1.
        // Lengths are compared after trim, but the untrimmed string is returned.
        if (null != imeiMap) {
            String imei1 = (String) imeiMap.get("imei1");
            if (!TextUtils.isEmpty(imei1)) {
                String imei2 = (String) imeiMap.get("imei2");
                if (null == imei2) {
                    return imei1;
                }
                if (((imei1.trim().length() == 15) && (imei2.trim().length() == 15))
                        || ((imei1.trim().length() != 15) && (imei2.trim().length() != 15))) {
                    return imei1;
                } else {
                    if (imei1.trim().length() == 15) {
                        return imei1;
                    } else if (imei2.trim().length() == 15) {
                        return imei2;
                    }
                    return imei1;
                }
            }
        }
        return "";
    }
}

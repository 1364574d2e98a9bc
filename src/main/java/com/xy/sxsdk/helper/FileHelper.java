package com.xy.sxsdk.helper;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its photos: the ID card front/back scans and the face capture, all in the
 * app's own files dir.
 */
public class FileHelper {

    /**
     * files/sxsdk_images, created when missing
     */
    public static File getImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "sxsdk_images");
        dir.mkdirs();
        return dir;
    }

    public static String getOCRFrontPath(Context context) {
        return new File(getImageDir(context), "idcard_front.jpg").getAbsolutePath();
    }

    public static String getOCRBackPath(Context context) {
        return new File(getImageDir(context), "idcard_back.jpg").getAbsolutePath();
    }

    public static String getFaceCheckPath(Context context) {
        return new File(getImageDir(context), "face_check.jpg").getAbsolutePath();
    }

    /**
     * null for a null or empty path
     */
    public static File getFileByPath(String path) {
        return path == null || path.length() == 0 ? null : new File(path);
    }

    /**
     * size in bytes, 0 when the file is missing
     */
    public static long getSize(String path) {
        return getSize(getFileByPath(path));
    }

    public static long getSize(File file) {
        return file == null ? 0 : file.length();
    }
}

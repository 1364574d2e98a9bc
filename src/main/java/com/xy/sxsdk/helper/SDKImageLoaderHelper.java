package com.xy.sxsdk.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows an image file of this device (bank icons) in an ImageView.
 */
public class SDKImageLoaderHelper {

    /**
     * path is a file path or a "file://" URI; the view is left as it is when the file can't be
     * decoded (missing file, remote address, empty path).
     */
    public static void loadImage(ImageView view, String path) {
        if (view == null || path == null || path.length() == 0) {
            return;
        }
        String file = path.startsWith("file://") ? path.substring(7) : path;
        Bitmap bitmap = new File(file).isFile() ? BitmapFactory.decodeFile(file) : null;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            Logs.i("my", "图片加载失败:" + path);
        }
    }
}

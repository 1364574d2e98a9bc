// Stand-in for the bank card OCR SDK's com.ocr.bank.card.scan.engine.CameraManager. The camera is a
// device and is not rebuilt: its frames are the file bankcard.txt in the folder named by the system
// property sxsdk.input (the text the camera sees on the card, UTF-8), read anew for each frame.
// Without that file the camera fails to open.
package com.ocr.bank.card.scan.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Camera of the scan screen: preview size, flash, focus, and frames sent to the handler as
 * message 200 with the frame bytes in obj.
 */
public class CameraManager {
    /** the stand-in camera's preview size, landscape */
    static final int PREVIEW_WIDTH = 640;
    static final int PREVIEW_HEIGHT = 480;

    private final Context context;
    private final Handler handler;
    private File frameFile;
    private int previewWidth;
    private int previewHeight;
    private String flashMode = "off";

    public CameraManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Throws a RuntimeException when there is no camera: sxsdk.input/bankcard.txt is missing.
     */
    public void openCamera() {
        String input = System.getProperty("sxsdk.input");
        File file = new File(input == null ? "" : input, "bankcard.txt");
        if (input == null || !file.isFile()) {
            throw new RuntimeException("camera not available: no " + file);
        }
        frameFile = file;
    }

    public boolean isCameraOpen() {
        return frameFile != null;
    }

    public void closeCamera() {
        frameFile = null;
        previewWidth = 0;
        previewHeight = 0;
    }

    /**
     * Reads the camera's preview size; it stays 0 x 0 while the camera is closed.
     */
    public void initParameters() {
        if (isCameraOpen()) {
            previewWidth = PREVIEW_WIDTH;
            previewHeight = PREVIEW_HEIGHT;
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    /** false while the camera is closed */
    public boolean openFlash() {
        if (!isCameraOpen()) return false;
        flashMode = "torch";
        return true;
    }

    /** false while the camera is closed */
    public boolean closeFlash() {
        if (!isCameraOpen()) return false;
        flashMode = "off";
        return true;
    }

    /** the stand-in draws no picture on the surface */
    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    /** the stand-in draws no picture on the surface */
    public void startPreview() {
    }

    /** a text frame is always sharp */
    public void autoFocus() {
    }

    /**
     * Sends the current frame to the handler (message 200); a missing or unreadable file gives an
     * empty frame. Nothing is sent while the camera is closed.
     */
    public void requestPreviewFrame() {
        File file = frameFile;
        if (file == null) return;
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            data = new byte[0];
        }
        handler.obtainMessage(200, data).sendToTarget();
    }

    /**
     * Maps a rectangle on the screen to preview coordinates, scaling by preview size over screen
     * size.
     */
    public Rect mapToPreviewRect(Rect rect) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        return new Rect(rect.left * previewWidth / screen.widthPixels, rect.top * previewHeight / screen.heightPixels,
                rect.right * previewWidth / screen.widthPixels, rect.bottom * previewHeight / screen.heightPixels);
    }
}

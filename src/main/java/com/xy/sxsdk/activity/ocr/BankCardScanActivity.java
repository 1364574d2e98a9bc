/*
 * Runs a camera scan screen for bank cards. The camera is opened on a helper thread that initView
 * waits for, then the SurfaceView is scaled to fit the screen while keeping the preview's
 * proportions. A Handler drives a message loop: message 206 requests a preview frame (after one
 * initial autofocus), and a frame arriving as message 200 with its bytes in obj is passed to the
 * BankCardRecognizer along with the scan and number rectangles. The loop repeats until message 201
 * arrives, and the card info is then returned with result code 200. onDestroy clears pending
 * messages and releases the camera and the recognizer.
 */
package com.xy.sxsdk.activity.ocr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ocr.bank.card.scan.engine.BankCardRecognizer;
import com.ocr.bank.card.scan.engine.CameraManager;
import com.ocr.bank.card.scan.model.BankCardInfo;
import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.view.ocr.BankViewfinderView;

import java.io.File;

/**
 * Implements SurfaceHolder.Callback so the preview starts once the surface has a size and the
 * camera closes when the surface is destroyed.
 */
public class BankCardScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    private SurfaceView cameraSurfaceView;
    private SurfaceHolder surfaceHolder;
    private BankViewfinderView finderView;
    private Button cancelButton;

    private CameraManager cameraManager;
    private BankCardRecognizer recognizer;

    /**
     * scanRect is the finder frame mapped into preview coordinates, and numberRect is derived from
     * it; both stay null until the first frame message.
     */
    private Rect scanRect = null;
    private Rect numberRect = null;
    /**
     * While true, the next 206 triggers an autofocus instead of requesting a frame.
     */
    private boolean isFirstFocus = true;
    /**
     * Written by the camera thread and read in initView after join returns.
     */
    private boolean cameraError = false;

    private int count = 0;

    /**
     * Runs only once: initView starts it, joins it and then sets the field to null.
     */
    private Thread cameraThread = new Thread(new Runnable() {
        public void run() {
            try {
                cameraManager.openCamera();
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;
            }
        }
    });

    private Button flashButton;
    private boolean flashOn = false;

    /**
     * The flash state changes only when CameraManager reports that the toggle succeeded.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.bt_cancel) {
                BankCardScanActivity.this.setResult(RESULT_CANCELED);
                BankCardScanActivity.this.finish();
            } else if (viewId == R.id.bt_flash) {
                if (flashOn) {
                    if (cameraManager.closeFlash()) {
                        flashButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sxsdk_icon_ocr_flash_on));
                        flashOn = false;
                    }
                } else {
                    if (cameraManager.openFlash()) {
                        flashButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sxsdk_icon_ocr_flash_on));
                        flashOn = true;
                    }
                }
            }

        }
    };


    @SuppressLint("HandlerLeak")
    private Handler scanHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 200:
                    // On the first frame only, the recognizer and both rectangles are created,
                    // then reused for every later frame.
                    if (recognizer == null) {
                        recognizer = new BankCardRecognizer(scanHandler, BankCardScanActivity.this.activity);

                        try {
                            scanRect = cameraManager.mapToPreviewRect(finderView.getFinder());
                        } catch (Exception e) {
                        }

                        // If the finder rectangle cannot be mapped, the frame is dropped and no
                        // further 206 is queued from this message.
                        if (scanRect == null)
                            return;

                        // 卡号所在的横线区域
                        numberRect = new Rect();
                        numberRect.left = (int) ((float) scanRect.left + (((float) scanRect.right - (float) scanRect.left) * 0.2f));
                        numberRect.right = scanRect.right - (int) ((((float) scanRect.right - (float) scanRect.left) * 0.2f));
                        numberRect.bottom = (int) ((float) scanRect.top + ((float) (scanRect.bottom - scanRect.top) * 0.6));
                        numberRect.top = numberRect.bottom;
                    }

                    byte data[] = (byte[]) msg.obj;

                    // An empty frame resets the guide line, shows a warning and retries in 500 ms.
                    // A valid frame is recognized, and the next frame is requested 50 ms later.
                    if (data == null || data.length <= 0) {
                        finderView.setLineRect(0);
                        Toast.makeText(getBaseContext(), "相机出现问题，请重启手机！", Toast.LENGTH_SHORT).show();
                        scanHandler.sendEmptyMessageDelayed(206, 500);
                    } else {
                        recognizer.recognize(data, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), scanRect, numberRect);
                        scanHandler.sendEmptyMessageDelayed(206, 50);
                    }

                    break;
                case 201:
                    // Pending frame messages are removed first so the frame loop stops before the
                    // result is read.
                    scanHandler.removeMessages(200);
                    scanHandler.removeMessages(206);
                    // The result goes back with code 200, not RESULT_OK, and the BankCardInfo is
                    // stored under the key bankcardinfo, so callers must test for 200.
                    BankCardInfo cardInfo = recognizer.getResult(new File(getFilesDir(), "abankcardtest.jpg").getPath());
                    Intent intent = new Intent();
                    intent.putExtra("bankcardinfo", cardInfo);
                    setResult(200, intent);
                    BankCardScanActivity.this.finish();
                    break;
                case 202:
                    // Refocus reschedules itself every 2 s and keeps running until
                    // releaseResources removes it.
                    cameraManager.autoFocus();
                    scanHandler.sendEmptyMessageDelayed(202, 2000);
                    break;
                // Codes 203 to 205 each show an engine error toast (expired, authorization failed,
                // initialization failed) and close the screen.
                case 203:
                    Toast.makeText(getBaseContext(), "引擎过期，请尽快更新！", Toast.LENGTH_LONG).show();
                    BankCardScanActivity.this.finish();
                    break;
                case 204:
                    Toast.makeText(getBaseContext(), "授权失败！", Toast.LENGTH_LONG).show();
                    BankCardScanActivity.this.finish();
                    break;
                case 205:
                    Toast.makeText(getBaseContext(), "引擎初始化失败！", Toast.LENGTH_LONG).show();
                    BankCardScanActivity.this.finish();
                    break;
                case 206:
                    // The first 206 only focuses. It queues another 206 in 500 ms to fetch the
                    // first frame and starts the refocus loop 1.5 s later. Every later 206
                    // requests a single preview frame, whose data comes back as 200.
                    if (isFirstFocus) {
                        cameraManager.autoFocus();
                        isFirstFocus = false;
                        scanHandler.sendEmptyMessageDelayed(206, 500);
                        scanHandler.sendEmptyMessageDelayed(202, 1500);
                    } else
                        cameraManager.requestPreviewFrame();
                    break;
                case 207:
                    // obj carries the guide line id as an Integer for the finder overlay.
                    Integer lineId = (Integer) msg.obj;
                    finderView.setLineRect(lineId);
                    break;
                case 208:
                    Toast.makeText(getBaseContext(), "请确认银行卡号对齐横线且没有反光、背景对比度清晰", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Any unlisted code restarts the preview and the frame loop and shows the code
                    // in a toast.
                    cameraManager.startPreview();
                    scanHandler.sendEmptyMessageDelayed(206, 500);
                    Toast.makeText(getBaseContext(), "<>" + msg.what, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_ocr_bankcard;
    }

    @Override
    protected void initView() {

        cameraSurfaceView = findViewById(R.id.camera_sv);
        finderView = findViewById(R.id.camera_finderView);
        cancelButton = findViewById(R.id.bt_cancel);
        flashButton = findViewById(R.id.bt_flash);
        flashButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // The CameraManager is given scanHandler, the channel it uses to post messages back to
        // this screen.
        cameraManager = new CameraManager(getBaseContext(), scanHandler);
        // 在子线程中打开相机并等待完成
        cameraThread.start();
        try {
            cameraThread.join();
            cameraThread = null;
        } catch (Exception e) {
            e.printStackTrace();
            cameraError = true;
        }

        // finish only schedules closing; execution continues into startCameraPreview.
        if (cameraError) {
            Toast.makeText(getBaseContext(), "照相机未启动！", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 预览界面设置
        startCameraPreview();
    }


    /**
     * 覆盖按键方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets a cancel result. Every key returns true, so no key reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }

    /**
     * 摄像头预览方法
     */
    private void startCameraPreview() {
        // The flash is switched off each time the camera parameters are initialized, which resets
        // the flash to off.
        cameraManager.setFlashMode("off");
        cameraManager.initParameters();

        // 摄像头预览
        int previewW = cameraManager.getPreviewWidth();
        int previewH = cameraManager.getPreviewHeight();

        // A zero preview dimension is treated as a camera that did not start, and the screen
        // closes.
        if (previewW == 0 || previewH == 0) {
            Toast.makeText(getBaseContext(), "照相机未启动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 获取手机宽高，进行SurfaceView 缩放
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenW = display.getWidth();
        int screenH = display.getHeight();

        // On this one device model the screen height is forced to 800 before scaling.
        if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
            screenH = 800;
        }

        // percent scales both preview sides together, so the view keeps the preview's proportions.
        // For a 640x480 preview on a 1080x1920 screen it grows 1% at a time: 168% gives 1075x806,
        // while 169% gives a width of 1081, which does not fit, so 1075x806 is kept.
        float percent = 100;
        int w = previewW;
        int h = previewH;
        if (screenW > w && screenH > h) {
            // 放大到仍能放进屏幕的最大尺寸
            int tempW = w;
            int tempH = h;
            while (screenW > tempW && screenH > tempH) {
                percent += 1;
                tempW = (int) (previewW * percent / 100.0);
                tempH = (int) (previewH * percent / 100.0);
                if (screenW > tempW && screenH > tempH) {
                    w = tempW;
                    h = tempH;
                }
            }

        } else {
            // Shrinks 1% at a time until both sides fit; this also runs when a side exactly equals
            // the screen. For 1920x1080 on 1080x1920: 57% gives a width of 1094, too wide, and 56%
            // gives 1075x604.
            while (w > screenW || h > screenH) {
                percent -= 1;
                w = (int) (previewW * percent / 100.0);
                h = (int) (previewH * percent / 100.0);
            }
        }

        ViewGroup.LayoutParams layoutParams = cameraSurfaceView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        // The surface buffer and the view layout get the same scaled size, so frames are not
        // stretched.
        cameraSurfaceView.getHolder().setFixedSize(layoutParams.width, layoutParams.height);
        cameraSurfaceView.setLayoutParams(layoutParams);

        surfaceHolder = cameraSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 初始化扫描框
        finderView.init(w, h, scanHandler);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reopens the camera and redoes the layout when the surface comes back after
        // surfaceDestroyed has closed the camera.
        if (!cameraManager.isCameraOpen()) {
            cameraManager.openCamera();
            // 预览界面设置
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Starting the preview here and queuing the first 206 is what starts the frame loop.
        if (holder.getSurface() == null) {
            return;
        }

        surfaceHolder = holder;
        cameraManager.setPreviewDisplay(holder);
        cameraManager.startPreview();

        scanHandler.sendEmptyMessageDelayed(206, 500);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Closing the camera here pairs with the reopen in surfaceCreated.
        cameraManager.closeCamera();
        surfaceHolder = null;
    }

    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }


    /**
     * The frame (200, 206) and refocus (202) messages are removed here. After that the camera and
     * the recognizer are released.
     */
    private void releaseResources() {
        // Messages are removed before releasing, so no queued callback reaches the camera or the
        // recognizer after they are freed.
        if (scanHandler != null) {
            scanHandler.removeMessages(200);
            scanHandler.removeMessages(206);
            scanHandler.removeMessages(202);
        }

        if (cameraManager != null) {
            cameraManager.closeCamera();
        }

        if (recognizer != null) {
            recognizer.release();
        }

    }
}

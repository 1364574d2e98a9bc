/*
 * Runs the bank card scan from OCRMainActivity.launchBankCardScan. open writes the text for the
 * scan into a temporary folder, points the sxsdk.input property at it, grants the camera and
 * follows the two screens that open. A ready surface starts the frame loop, which the main
 * looper's clock drives. backToCaller then passes the scan screen's result through the OCR screen
 * to the caller's callback. Cancel, back and a missing input file each end in RESULT_CANCELED.
 */
package com.xy.sxsdk.activity.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ocr.bank.card.scan.model.BankCardInfo;
import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.callback.ActivityResultCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank card scan from OCRMainActivity.launchBankCardScan on the camera and recogniser stand-ins. */
public class BankCardScanTest extends SdkTest {
    /**
     * A fresh folder per test, removed afterwards, so input does not carry over between tests.
     */
    @Rule
    public TemporaryFolder input = new TemporaryFolder();
    OCRMainActivity ocr;
    /**
     * Set only by the callback; the tests reset it to 99 so that an old value cannot pass the next
     * check.
     */
    int resultCode;
    Intent result;

    /** writes what the camera sees (none: no camera), grants the camera and opens the scan screen */
    private BankCardScanActivity open(String seen) throws Exception {
        // With seen null nothing is written; the last case deletes the file first, so no earlier
        // input is left behind.
        if (seen != null) Files.write(input.getRoot().toPath().resolve("bankcard.txt"), seen.getBytes(StandardCharsets.UTF_8));
        System.setProperty("sxsdk.input", input.getRoot().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OCRMainActivity.launchBankCardScan(host, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int code, Intent data) {
                resultCode = code;
                result = data;
            }
        });
        ocr = next(host, OCRMainActivity.class);
        // OCRMainActivity in turn starts the scan screen, so the two next calls must come in this
        // order.
        return next(ocr, BankCardScanActivity.class);
    }

    /** hands the scan's result back through the OCR screen to the caller */
    private void backToCaller(BankCardScanActivity scan) {
        assertTrue(scan.isFinishing());
        // The order matters: the scan's result reaches ocr first, which must then finish so its
        // own result can go on to host.
        deliverResult(ocr, scan);
        assertTrue(ocr.isFinishing());
        deliverResult(host, ocr);
    }

    @Test
    public void scannedCardNumberGoesBackToTheCaller() throws Exception {
        BankCardScanActivity scan = open("中国工商银行  牡丹灵通卡\n6222 0212 3456 7890 128\n12/30");
        // the stand-in's 640x480 preview shrunk in 1% steps to fit the 320x470 screen
        ViewGroup.LayoutParams size = scan.findViewById(R.id.camera_sv).getLayoutParams();
        // Shrinking 640x480 by 1% steps first fits the 320 width at 50%, giving 320x240, whose
        // height is within 470.
        assertEquals(320, size.width);
        assertEquals(240, size.height);
        // Pressed twice so the flash handler runs both ways; the test requires only that neither
        // click fails.
        scan.findViewById(R.id.bt_flash).performClick();
        scan.findViewById(R.id.bt_flash).performClick();
        // the surface is ready: the frame loop starts (first pass focuses, the next reads a frame)
        Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers getSurface with the real Surface and every other method with null,
        // which would throw if the code called a method returning a primitive.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (p, m, a) -> "getSurface".equals(m.getName()) ? surface : null);
        scan.surfaceChanged(holder, 0, 320, 240);
        // 1200 ms is enough for the focus pass and then one frame read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // 200 is the scan screen's own result code; the card details travel in the "bankcardinfo"
        // extra.
        assertEquals(200, shadowOf(scan).getResultCode());
        BankCardInfo info = (BankCardInfo) shadowOf(scan).getResultIntent().getSerializableExtra("bankcardinfo");
        assertEquals("中国工商银行", info.getBankName());
        // the card image stays in the app's own folder
        assertTrue(new File(scan.getFilesDir(), "abankcardtest.jpg").isFile());
        // closing the screen ends the 2 s refocus cycle too
        scan.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A next scheduled time of zero means nothing is left queued on the main looper, so the
        // refocus cycle is no longer reposting itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        backToCaller(scan);
        assertEquals(Activity.RESULT_OK, resultCode);
        // The number arrives with the spaces from the scanned text removed.
        assertEquals("6222021234567890128", result.getStringExtra("cardNo"));
    }

    @Test
    public void cancelBackAndNoCameraAnswerCanceled() throws Exception {
        BankCardScanActivity scan = open("no card here");
        scan.findViewById(R.id.bt_cancel).performClick();
        backToCaller(scan);
        assertEquals(Activity.RESULT_CANCELED, resultCode);
        assertNull(result);

        resultCode = 99;
        scan = open("no card here");
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backToCaller(scan);
        assertEquals(Activity.RESULT_CANCELED, resultCode);

        // assertTrue proves the file existed and is now gone, so the next open has no input.
        assertTrue(Files.deleteIfExists(input.getRoot().toPath().resolve("bankcard.txt")));
        resultCode = 99;
        scan = open(null);
        // With no input the camera does not start, and the screen shows this toast before
        // finishing canceled.
        assertEquals("照相机未启动！", toast());
        backToCaller(scan);
        assertEquals(Activity.RESULT_CANCELED, resultCode);
    }
}

/*
 * Runs the real-name flow end to end and in parts: login, agreement, a two-sided ID-card scan, the
 * form, the face check and the step to the payment password. setUp points the sxsdk.input system
 * property at a fresh folder and writes what the screens read there: a GBK text and an 8x4 JPEG
 * for each card side, a face.jpg, plus camera and storage permissions. The tests rewrite or delete
 * these files to steer the scan and liveness results. Each deliverResult hands a finished screen's
 * result back to its caller, which then starts the next screen. login, PHONE and ID are public so
 * PaymentPwdFlowTest can reuse the member.
 */
package com.xy.sxsdk.activity.user.realname;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkMgr;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.comm.AgreementActivity;
import com.xy.sxsdk.activity.ocr.IDcardScanActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.activity.ocr.PreViewIDCardBackPageActivity;
import com.xy.sxsdk.activity.ocr.PreViewIDCardFrontPageActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.activity.user.payment.SetPaymentPwdOneActivity;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.FileHelper;
import com.xy.sxsdk.prefs.ConfigStore;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.MDPassEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.libproject.LiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name from the SDK start (route 203) through the ID card scan and face check. */
public class RealNameFlowTest extends SdkTest {
    /**
     * Public so other flow tests can add and log in the same member.
     */
    public static final String PHONE = "13800138000", NAME = "张三", ID = "110101199001011237";

    @Rule
    public TemporaryFolder input = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The property must point at this test's folder before any screen reads it; card() and
        // image() then write into that same folder.
        System.setProperty("sxsdk.input", input.getRoot().getPath());
        // The front text carries name, sex, folk, birth, address and ID lines, which are the
        // values the form checks expect.
        card("idcard_front", "姓名 " + NAME + "\n性别 男  民族 汉\n出生 1990年1月1日\n住址 北京市东城区长安街1号\n公民身份号码 " + ID + "\n");
        card("idcard_back", "签发机关 北京市公安局东城分局\n有效期限 2015.01.01-2035.01.01\n");
        image("face.jpg", 6, 6);
        // Permissions are granted up front so the camera and file screens open without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void realNameFromStartToPaymentPassword() throws Exception {
        backend.addMember(PHONE, "abc12345", null, null, null);
        SdkMgr.start(host, new JSONObject().put("mobiletelephone", PHONE).put("certid", ID).put("customername", NAME)
                .put("channel_no", "CH01").put("channel_seq_no", "SEQ-203").put("request_type", "101"));
        // signIn waits for the login screen to finish; delivering its result to host lets the
        // start continue to the real-name screen.
        deliverResult(host, signIn(next(host, LoginActivity.class)));
        RealNameMainActivity main = next(host, RealNameMainActivity.class);
        main.findViewById(R.id.btn_next).performClick();
        AgreementActivity agreement = next(main, AgreementActivity.class);
        agreement.findViewById(R.id.btn_next).performClick();
        deliverResult(main, agreement);
        OCRMainActivity ocr = next(main, OCRMainActivity.class);

        IDcardRealNameActivity form = scanBothSides(ocr);
        // Fields join as name|ID|validity start|validity end|address; the back's
        // "2015.01.01-2035.01.01" is split on the dash into the two dates.
        assertEquals(NAME + "|" + ID + "|2015.01.01|2035.01.01|北京市东城区长安街1号", fields(form));
        assertEquals("汉|北京市公安局东城分局|男|1990年1月1日", form.ocrFolk + "|" + form.ocrIssue + "|" + form.ocrSex + "|" + form.ocrBirth);
        // the job picker's first entry is value 1; the date picker reopens on the field's yyyy.MM.dd date
        pick(form, R.id.mdedit_job);
        // Confirming the job picker unchanged writes its first entry and sets the field's tag to
        // "1".
        assertEquals(form.getResources().getStringArray(R.array.sdk_jobs)[0], md(form, R.id.mdedit_job));
        assertEquals("1", form.findViewById(R.id.mdedit_job).getTag());
        pick(form, R.id.mdedit_starttime);
        // The start-date picker reopens on 2015.01.01, so confirming it unchanged keeps the date.
        assertEquals("2015.01.01", md(form, R.id.mdedit_starttime));
        // Next stays off until the home address is typed, even with every scanned field and the
        // job filled.
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        ((MDEditText) form.findViewById(R.id.mdedit_home)).setText("北京市朝阳区");
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        form.findViewById(R.id.btn_next).performClick();

        CheckFaceRealNameActivity face = next(form, CheckFaceRealNameActivity.class);
        // Going on to the face check finishes the form.
        assertTrue(form.isFinishing());
        // Waits until the model file is unpacked under the files dir and the progress dialog has
        // closed before tapping start.
        waitUntil(() -> new File(face.getFilesDir(), "modules/liveness170926.bin").exists() && !face.progressHUD.isShowing());
        face.findViewById(R.id.btn_face_start).performClick();
        next(face, LiveActivity.class);
        // Advancing the main looper by 200 ms runs the work that follows the liveness screen,
        // which opens the payment step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SetPaymentPwdOneActivity pay = next(face, SetPaymentPwdOneActivity.class);
        // The payment step receives a tokenU starting with "P".
        assertTrue(pay.getIntent().getStringExtra("tokenU").startsWith("P"));
        // Reaching the payment step finishes the face, main and OCR screens together.
        assertTrue(face.isFinishing() && main.isFinishing() && ocr.isFinishing());
    }

    @Test
    public void scanRefusesNoNumberRetakesAndPassesPartialFields() throws Exception {
        backend.addMember(PHONE, "abc12345", null, null, null);
        login(host);
        // Stores the start's certid and customername directly, since this test skips SdkMgr.start.
        ConfigStore.setJsonParams(new JSONObject().put("certid", ID).put("customername", NAME).toString());
        OCRMainActivity.launchIdCardScan(host, IDcardRealNameActivity.class, null);
        OCRMainActivity ocr = next(host, OCRMainActivity.class);
        // a front without the ID number is not read: a toast, and the scan page stays
        card("idcard_front", "姓名 " + NAME + "\n住址 北京市东城区长安街1号\n");
        ocr.findViewById(R.id.btn_orc_start).performClick();
        deliverResult(ocr, next(ocr, IDcardScanActivity.class));
        // Without the ID-number line the scan is refused with a toast and the OCR screen starts
        // nothing.
        assertEquals("未能识别身份证，请重新扫描", toast());
        assertNull(shadowOf(ocr).getNextStartedActivity());
        // without the name line, and with a validity that is not "X-Y"; the preview's retake scans again
        card("idcard_front", "性别 男 民族 汉\n住址 北京市东城区长安街1号\n公民身份号码 " + ID + "\n");
        // A validity without a dash leaves both dates empty, and without a name line the name is
        // empty, giving "|ID|||address".
        card("idcard_back", "签发机关 北京市公安局东城分局\n有效期限 2015.01.01\n");
        ocr.findViewById(R.id.btn_orc_start).performClick();
        deliverResult(ocr, next(ocr, IDcardScanActivity.class));
        PreViewIDCardFrontPageActivity front = next(ocr, PreViewIDCardFrontPageActivity.class);
        front.findViewById(R.id.newrealauth_show_rephoto).performClick();
        // Retake hands the preview's result back to OCR, which is then ready for the full scan
        // that scanBothSides runs.
        deliverResult(ocr, front);
        IDcardRealNameActivity form = scanBothSides(ocr);
        assertEquals("|" + ID + "|||北京市东城区长安街1号", fields(form));
        // the user completes the form: the name typed in, both dates picked (today), a job and home;
        // the name differs from the scan's (""), which is sent as edited
        ((MDEditText) form.findViewById(R.id.mdedit_name)).setText(NAME);
        pick(form, R.id.mdedit_starttime);
        pick(form, R.id.mdedit_endtime);
        // Both date fields were empty, so both pickers open on today, written as yyyy.MM.dd.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        assertEquals(NAME + "|" + ID + "|" + today + "|" + today + "|北京市东城区长安街1号", fields(form));
        pick(form, R.id.mdedit_job);
        ((MDEditText) form.findViewById(R.id.mdedit_home)).setText("北京市朝阳区");
        form.findViewById(R.id.btn_next).performClick();
        next(form, CheckFaceRealNameActivity.class);
    }

    @Test
    public void submitNeedsTheStartNameAndIdAndTheServersYes() throws Exception {
        backend.addMember(PHONE, "abc12345", null, null, null);
        login(host);
        ConfigStore.setJsonParams(new JSONObject().put("certid", ID).put("customername", NAME).toString());
        Bundle scanned = new Bundle();
        // The keys match the extras the scan passes on; the name differs from the stored
        // customername on purpose.
        for (String[] kv : new String[][]{{"name", "李四"}, {"num", ID}, {"addr", "北京市东城区长安街1号"}, {"validStartTime", "2000.01.01"},
                {"validEndTime", "2020.01.01"}, {"folk", "汉"}, {"issue", "北京市公安局"}, {"sex", "男"}, {"birt", "1990年1月1日"}}) {
            scanned.putString(kv[0], kv[1]);
        }
        // The form is opened directly with the bundle under "Bundle", skipping the scan screens.
        IDcardRealNameActivity form = Robolectric.buildActivity(IDcardRealNameActivity.class,
                new Intent(host, IDcardRealNameActivity.class).putExtra("Bundle", scanned)).setup().get();
        pick(form, R.id.mdedit_job);
        ((MDEditText) form.findViewById(R.id.mdedit_home)).setText("北京市朝阳区");
        MDPassEditText idEdit = form.findViewById(R.id.mdedit_idcard);
        // Dropping the first character leaves 17, so next turns off.
        idEdit.setText(ID.substring(1));
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        idEdit.setText(ID);
        // another name than the start's customername: the tips dialog, no request
        form.findViewById(R.id.btn_next).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认身份证信息是否与申请时填写的信息一致!"));
        ((MDEditText) form.findViewById(R.id.mdedit_name)).setText(NAME);
        // 409 refuses an expired card with its retshow, and the form stays
        form.findViewById(R.id.btn_next).performClick();
        // The end date 2020.01.01 makes the server refuse the card; with 2040.01.01 the next
        // submission opens the face check.
        assertEquals("身份证已过期", toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((MDEditText) form.findViewById(R.id.mdedit_endtime)).setText("2040.01.01");
        form.findViewById(R.id.btn_next).performClick();
        next(form, CheckFaceRealNameActivity.class);
        assertTrue(form.isFinishing());
    }

    @Test
    public void faceCheckFailuresKeepTheScreen() throws Exception {
        backend.addMember(PHONE, "abc12345", null, null, null);
        login(host);
        CheckFaceRealNameActivity.launch(host);
        CheckFaceRealNameActivity face = next(host, CheckFaceRealNameActivity.class);
        // the first visit unpacks modules.zip behind a progress dialog
        waitUntil(() -> !face.progressHUD.isShowing() && new File(face.getFilesDir(), "modules/liveness170926.bin").exists());
        // no best image from the liveness screen: a toast, nothing uploaded
        new File(input.getRoot(), "face.jpg").delete();
        assertEquals("活体检测失败 ，请重新识别", capture(face));
        // photos there, but the member has no real-name data yet: the server's retshow
        image("face.jpg", 6, 6);
        // The scan images are copied to the paths FileHelper gives, where the face check takes its
        // upload photos from.
        File front = new File(FileHelper.getOCRFrontPath(face));
        Files.copy(new File(input.getRoot(), "idcard_front.jpg").toPath(), front.toPath());
        Files.copy(new File(input.getRoot(), "idcard_back.jpg").toPath(), new File(FileHelper.getOCRBackPath(face)).toPath());
        assertEquals("请先完成身份证信息认证", capture(face));
        // an ID card photo missing: the upload itself fails
        front.delete();
        assertEquals("连接服务器失败，请重试", capture(face));
        assertNull(shadowOf(face).getNextStartedActivity());
        // a second visit finds the five model files and unpacks nothing
        CheckFaceRealNameActivity.launch(host);
        // The model files already exist, so the second visit never creates progressHUD and it
        // stays null.
        assertNull(next(host, CheckFaceRealNameActivity.class).progressHUD);
        // The SDK's module path is set to the files dir's modules folder.
        assertEquals(new File(face.getFilesDir(), "modules").getPath(), CloudwalkSDK.getInstance().getModulePath());
    }

    /** One liveness run on the face screen: the toast it ends with. */
    static String capture(CheckFaceRealNameActivity face) {
        // The toast log is reset so toast() returns only what this run shows.
        ShadowToast.reset();
        face.findViewById(R.id.btn_face_start).performClick();
        next(face, LiveActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return toast();
    }

    /** Logs in on the login screen, as route 203 does before the real-name screens. */
    public static void login(FragmentActivity host) {
        // The callback is empty: only the logged-in session matters here, not the result.
        LoginActivity.startWithCallback(host, PHONE, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });
        signIn(next(host, LoginActivity.class));
    }

    static LoginActivity signIn(LoginActivity login) {
        login(login, "abc12345");
        // Waits until the login screen finishes, which happens only after the server accepts the
        // password.
        waitUntil(login::isFinishing);
        return login;
    }

    /** Front scan, front preview (next), back scan, back preview (next): the form that opens. */
    static IDcardRealNameActivity scanBothSides(OCRMainActivity ocr) {
        // Start opens the front scan; each scan and preview result must be handed back to OCR for
        // it to start the next screen.
        ocr.findViewById(R.id.btn_orc_start).performClick();
        IDcardScanActivity scan = next(ocr, IDcardScanActivity.class);
        deliverResult(ocr, scan);
        PreViewIDCardFrontPageActivity front = next(ocr, PreViewIDCardFrontPageActivity.class);
        // the preview shows the photo the scan saved (8x4), turned by 90 degrees
        Bitmap shown = ((BitmapDrawable) ((ImageView) front.findViewById(R.id.newrealauth_show_img)).getDrawable()).getBitmap();
        // card() writes 8x4 images, so a height of 8 shows the 90-degree turn.
        assertEquals(8, shown.getHeight());
        front.findViewById(R.id.newrealauth_show_next).performClick();
        deliverResult(ocr, front);
        // Next on the front preview makes OCR start a second scan, for the back.
        scan = next(ocr, IDcardScanActivity.class);
        deliverResult(ocr, scan);
        PreViewIDCardBackPageActivity back = next(ocr, PreViewIDCardBackPageActivity.class);
        back.findViewById(R.id.newrealauth_show_next).performClick();
        deliverResult(ocr, back);
        // After the back preview, OCR opens the form filled from both sides.
        return next(ocr, IDcardRealNameActivity.class);
    }

    static String md(Activity a, int id) {
        return ((MDEditText) a.findViewById(id)).getTextValue();
    }

    /** name, ID number, validity start and end, address as the form shows them */
    static String fields(IDcardRealNameActivity f) {
        // Builds the same name|ID|start|end|address string that the tests compare against.
        return md(f, R.id.mdedit_name) + "|" + ((MDPassEditText) f.findViewById(R.id.mdedit_idcard)).getTextValue() + "|"
                + md(f, R.id.mdedit_starttime) + "|" + md(f, R.id.mdedit_endtime) + "|" + md(f, R.id.mdedit_addr);
    }

    /** Taps a picker field and confirms what its picker shows selected. */
    static void pick(Activity a, int id) {
        ((MDEditText) a.findViewById(id)).getEditText().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Confirms whatever the latest dialog shows selected, without turning any wheel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picker_confirm).performClick();
    }

    void card(String side, String text) throws Exception {
        // The text is written as GBK bytes under <side>.txt, next to that side's image.
        Files.write(new File(input.getRoot(), side + ".txt").toPath(), text.getBytes(Charset.forName("GBK")));
        // 8 wide and 4 high, so the preview's rotated bitmap is 8 high.
        image(side + ".jpg", 8, 4);
    }

    void image(String name, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(input.getRoot(), name))) {
            // A blank bitmap of w by h pixels is compressed to JPEG at quality 90 and written to
            // the input folder.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}

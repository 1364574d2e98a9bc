/*
 * Drives the loan application screens from SdkMgr.start through the ID card scan and entry, the
 * face check and the apply screen, and checks the state screens that follow. setUp adds a member
 * whose certificate and name match params, writes ID card texts and small image files into a
 * temporary folder named by the sxsdk.input property, and grants camera and storage permissions.
 * Each step waits for the next started activity, creates it, and hands its result back with
 * deliverResult. checkFace and modulesReady are shared by the tests that reach the face check.
 */
package com.xy.sxsdk.activity.business.apply;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkMgr;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.ocr.IDcardScanActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.activity.ocr.PreViewIDCardBackPageActivity;
import com.xy.sxsdk.activity.ocr.PreViewIDCardFrontPageActivity;
import com.xy.sxsdk.config.ApiConfig;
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

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import cn.cloudwalk.libproject.LiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loan application from the SDK start through the ID card check and face check, and its state screen. */
public class LoanApplyTest extends SdkTest {
    /**
     * ID is the certid used in params, in the member record and in the front side text, so the
     * scanned values and the host's values agree.
     */
    static final String PHONE = "13800138000", NAME = "张三", ID = "110101199001011237";

    @Rule
    public TemporaryFolder input = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        backend.addMember(PHONE, "abc12345", NAME, ID, "6222020000000000001");
        // The ID card texts and images below go into this folder; the name, address and validity
        // dates that later screens show are the ones written in these files.
        System.setProperty("sxsdk.input", input.getRoot().getPath());
        // The text files are encoded as GBK bytes, not in the platform default charset.
        Charset gbk = Charset.forName("GBK");
        Files.write(input.newFile("idcard_front.txt").toPath(), ("姓名 " + NAME
                + "\n性别 男  民族 汉\n出生 1990年1月1日\n住址 北京市东城区长安街1号\n公民身份号码 " + ID).getBytes(gbk));
        Files.write(input.newFile("idcard_back.txt").toPath(), "签发机关 北京市公安局\n有效期限 2015.01.01-2035.01.01".getBytes(gbk));
        for (String image : new String[]{"idcard_front.jpg", "idcard_back.jpg", "face.jpg"}) {
            // Each image holds only three bytes; no assertion looks at their content.
            Files.write(input.newFile(image).toPath(), new byte[]{1, 2, 3});
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * channel_seq_no is "S" plus the request type, so "101" gives "S101" and "0000" gives "S0000".
     */
    static JSONObject params(String type) throws Exception {
        return new JSONObject().put("mobiletelephone", PHONE).put("certid", ID).put("customername", NAME)
                .put("channel_no", "C01").put("channel_seq_no", "S" + type).put("request_type", type);
    }

    @Test
    public void loanApplyFromStartEndsInDoingStateAndQueriesApproval() throws Exception {
        SdkMgr.start(host, params("101"));
        OCRMainActivity ocr = next(host, OCRMainActivity.class);
        ocr.findViewById(R.id.btn_orc_start).performClick();
        // The four screens open in this order: front scan, front preview, back scan, back preview.
        // A screen that is already finishing gets no click, and each screen's result is handed to
        // ocr before the next one is awaited.
        for (Class<? extends Activity> step : new Class[]{IDcardScanActivity.class, PreViewIDCardFrontPageActivity.class,
                IDcardScanActivity.class, PreViewIDCardBackPageActivity.class}) {
            Activity shown = next(ocr, step);
            if (!shown.isFinishing()) shown.findViewById(R.id.newrealauth_show_next).performClick();
            deliverResult(ocr, shown);
        }
        IDcardActivity idcard = next(ocr, IDcardActivity.class);
        // The ID field is filled from the front side text and matches ID.
        assertEquals(ID, ((MDPassEditText) idcard.findViewById(R.id.mdedit_idcard)).getTextValue());
        String texts = texts(idcard.getWindow().getDecorView());
        assertTrue(texts, texts.contains(NAME) && texts.contains("北京市东城区长安街1号") && texts.contains("2015.01.01")
                && texts.contains("2035.01.01"));
        // The next button stays disabled until the agreement checkbox is ticked.
        assertFalse(idcard.findViewById(R.id.btn_next).isEnabled());
        idcard.findViewById(R.id.checkbox).performClick();
        idcard.findViewById(R.id.btn_next).performClick();

        SDKCheckFaceActivity face = next(idcard, SDKCheckFaceActivity.class);
        // Leaving the ID card screen has stored the validity dates from the back side.
        assertEquals("2015.01.01", ConfigStore.getIdCardStartTime());
        assertEquals("2035.01.01", ConfigStore.getIdCardEndTime());
        checkFace(idcard, face);
        ApplyLoanActivity apply = next(idcard, ApplyLoanActivity.class);
        // The amount appears after the screen is created, so the test waits for "10000元" before it
        // reads the other texts.
        waitUntil(() -> texts(apply.getWindow().getDecorView()).contains("10000元"));
        texts = texts(apply.getWindow().getDecorView());
        // params holds no amount fields, so the screen shows 12 months and the names that
        // ApiConfig gives for "RPT-01" and "07".
        assertTrue(texts, texts.contains("12月") && texts.contains(ApiConfig.repaymentTypeName("RPT-01"))
                && texts.contains(ApiConfig.purchaseTypeName("07")));
        apply.findViewById(R.id.btn_next).performClick();
        ApplyLoanStateActivity doing = next(apply, ApplyLoanStateActivity.class);
        // Opening the state screen has closed both the apply screen and the ID card screen.
        assertTrue(apply.isFinishing() && idcard.isFinishing());
        assertEquals(View.VISIBLE, doing.findViewById(R.id.view_doing).getVisibility());
        assertTrue(texts(doing.getWindow().getDecorView()).contains("审核处理中!"));

        // 1504 runs from the fail state's "继续查询": the order passed, so the success state opens
        ApplyLoanStateActivity.startFailState(doing, "额度申请结果", "审核中");
        ApplyLoanStateActivity fail = next(doing, ApplyLoanStateActivity.class);
        fail.findViewById(R.id.btn_fail).performClick();
        ApplyLoanStateActivity success = next(fail, ApplyLoanStateActivity.class);
        assertEquals(View.VISIBLE, success.findViewById(R.id.view_success).getVisibility());
        assertTrue(texts(success.getWindow().getDecorView()).contains("审批通过"));
        success.findViewById(R.id.btn_success).performClick();
        // The success button closes only the success screen; the fail screen under it stays open.
        assertTrue(success.isFinishing() && !fail.isFinishing());
    }

    @Test
    public void idCardGatesAgreementsAndFaceResultBeforeRepayCards() throws Exception {
        SdkMgr.start(host, params("0000"));
        OCRMainActivity ocr = next(host, OCRMainActivity.class);
        // the Bundle OCRMainActivity hands on after both sides are scanned
        Bundle scanned = new Bundle();
        scanned.putString("name", NAME);
        scanned.putString("num", ID);
        scanned.putString("addr", "北京市东城区长安街1号");
        scanned.putString("validStartTime", "2015.01.01");
        scanned.putString("validEndTime", "2035.01.01");
        scanned.putBundle("params", ocr.getIntent().getBundleExtra("bundle"));
        // Creates the ID card screen straight from this Bundle and skips the scan steps; "params"
        // carries the Bundle that OCRMainActivity received from the start.
        IDcardActivity idcard = Robolectric.buildActivity(IDcardActivity.class,
                new Intent(ocr, IDcardActivity.class).putExtra("Bundle", scanned)).setup().get();
        // and the photos the scan keeps for the face check's upload
        for (String side : new String[]{FileHelper.getOCRFrontPath(idcard), FileHelper.getOCRBackPath(idcard)}) {
            Files.write(new File(side).toPath(), new byte[]{1, 2, 3});
        }
        View next = idcard.findViewById(R.id.btn_next);
        MDPassEditText idInput = idcard.findViewById(R.id.mdedit_idcard);
        MDEditText name = idcard.findViewById(R.id.mdedit_name), addr = idcard.findViewById(R.id.mdedit_addr);
        // Next needs the checkbox ticked. A 17 character ID (ID without its first character) or an
        // empty address disables it again, and restoring the value enables it.
        assertFalse(next.isEnabled());
        idcard.findViewById(R.id.checkbox).performClick();
        assertTrue(next.isEnabled());
        idInput.setText(ID.substring(1));
        assertFalse(next.isEnabled());
        idInput.setText(ID);
        addr.setText("");
        assertFalse(next.isEnabled());
        addr.setText("北京市");
        assertTrue(next.isEnabled());

        idcard.findViewById(R.id.tvBtn_xy1).performClick();
        // Each agreement link starts a screen with its URL in an extra: type 0 for the first link,
        // type 1 for the second.
        assertEquals(ApiConfig.getAgreementUrlType0(), shadowOf(idcard).getNextStartedActivity().getStringExtra("url"));
        idcard.findViewById(R.id.tvBtn_xy2).performClick();
        assertEquals(ApiConfig.getAgreementUrlType1(), shadowOf(idcard).getNextStartedActivity().getStringExtra("url"));

        // name and ID must be the ones the host started with
        name.setText("李四");
        next.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请确认身份证信息是否与申请时填写的信息一致!"));
        // The mismatch dialog opens instead of the face check, so no activity is started.
        assertNull(shadowOf(idcard).getNextStartedActivity());
        name.setText(NAME);
        next.performClick();

        // back from the face check gives no isOk: nothing opens; a passed check opens the repay cards (fromType "2")
        SDKCheckFaceActivity face = next(idcard, SDKCheckFaceActivity.class);
        modulesReady(face);
        face.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        deliverResult(idcard, face);
        assertNull(shadowOf(idcard).getNextStartedActivity());
        // Once the first face check has closed, clicking next again starts a new one.
        next.performClick();
        checkFace(idcard, next(idcard, SDKCheckFaceActivity.class));
        RepayBankListActivity banks = next(idcard, RepayBankListActivity.class);
        // The list shows the member's card, whose number ends in "0001".
        assertTrue(texts(banks.getWindow().getDecorView()).contains("0001"));
    }

    @Test
    public void applyRefusedWithoutFaceCheckStaysOpen() throws Exception {
        // The host gives its own values here: amount 50000, 24 months, mode "RPT-02" and purpose
        // "01". The apply screen shows these instead of the values seen in the first test.
        SdkMgr.start(host, params("101").put("apply_amt", "50000").put("trem_mouth", "24")
                .put("repay_mode", "RPT-02").put("loan_purpose_code", "01"));
        next(host, OCRMainActivity.class);
        // The apply screen is started directly, skipping the ID card and face steps.
        ApplyLoanActivity.startApplyLoanActivity(host);
        ApplyLoanActivity apply = next(host, ApplyLoanActivity.class);
        waitUntil(() -> texts(apply.getWindow().getDecorView()).contains("50000元"));
        String texts = texts(apply.getWindow().getDecorView());
        assertTrue(texts, texts.contains("24月") && texts.contains("等额本金") && texts.contains("购车"));
        apply.findViewById(R.id.btn_next).performClick();
        // Submitting without a passed face check shows only this toast; the screen stays open and
        // starts nothing.
        assertEquals("请先完成人脸识别", toast());
        assertFalse(apply.isFinishing());
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    @Test
    public void stateScreensFromTheirStarts() throws Exception {
        ApplyLoanStateActivity.startDoingState(host);
        ApplyLoanStateActivity doing = next(host, ApplyLoanStateActivity.class);
        assertEquals(View.GONE, doing.findViewById(R.id.view_fail).getVisibility());
        assertEquals(View.GONE, doing.findViewById(R.id.tv_countdown).getVisibility());
        assertTrue(texts(doing.getWindow().getDecorView()).contains("申请贷款"));
        // The doing state's button simply closes that screen.
        doing.findViewById(R.id.btn_doing).performClick();
        assertTrue(doing.isFinishing());

        // an order never applied: 1504 answers no record, a new fail state tells it and this one stays
        ConfigStore.setJsonParams(params("101").toString());
        ApplyLoanStateActivity.startFailState(host, "额度申请结果", "审核中");
        ApplyLoanStateActivity fail = next(host, ApplyLoanStateActivity.class);
        assertEquals(View.GONE, fail.findViewById(R.id.view_success).getVisibility());
        assertTrue(texts(fail.getWindow().getDecorView()).contains("继续查询"));
        fail.findViewById(R.id.btn_fail).performClick();
        ApplyLoanStateActivity again = next(fail, ApplyLoanStateActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_fail).getVisibility());
        assertTrue(texts(again.getWindow().getDecorView()).contains("未查询到申请记录"));
        // The fail screen that ran the query stays open under the new one.
        assertFalse(fail.isFinishing());
    }

    /** Runs the face check with the stand-in's image; it must close with RESULT_OK and isOk, handed to from. */
    static void checkFace(Activity from, SDKCheckFaceActivity face) {
        modulesReady(face);
        face.findViewById(R.id.btn_face_start).performClick();
        next(face, LiveActivity.class);
        // Advances the main looper clock by 200 ms so that work the face screen posted with a
        // delay runs before the test waits for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil(face::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        assertTrue(shadowOf(face).getResultIntent().getBooleanExtra("isOk", false));
        deliverResult(from, face);
    }

    /**
     * Ready means the modules folder holds liveness170926.bin and modules.zip no longer exists in
     * the files folder. The tests tap the face start button or the back key only after this.
     */
    static void modulesReady(Activity face) {
        File modules = new File(face.getFilesDir(), "modules");
        waitUntil(() -> new File(modules, "liveness170926.bin").exists() && !new File(face.getFilesDir(), "modules.zip").exists());
    }
}

/*
 * Tests the repay card screens against the backend that SdkTest starts: listing, adding and
 * signing cards, choosing one for the loan contract, and changing the repay card from start route
 * 401. Each screen is awaited with next, and its result is handed back with deliverResult. Orders
 * for the contract test are built through the SDK's own network layer with call and checkedOrder,
 * each under its own channel_seq_no. The helpers follow a user's order of steps: type the card and
 * phone, wait for the bank answer, tick the agreement, then ask for the SMS code.
 */
package com.xy.sxsdk.activity.business.contract;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkMgr;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.bean.bank.RepayBank;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.view.edit.MDEditText;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Repay cards (1520, 1540-1542), card signing (1518, 1519), choosing (1512), contract (1505, 1506), change (1514, 1515). */
public class RepayCardsFlowTest extends SdkTest {
    static final String PHONE = "13700007777", PWD = "abc12345", NAME = "李四", CERT = "110101199202021234";
    /**
     * The first number is the card the member is created with; the second is the card the tests
     * add and sign.
     */
    static final String ICBC = "6222021234567890128", CCB = "6217001234567890122";

    @Rule
    public TemporaryFolder input = new TemporaryFolder();

    private JSONObject params(String seq, String type) throws Exception {
        return new JSONObject().put("mobiletelephone", PHONE).put("certid", CERT).put("customername", NAME)
                .put("channel_no", "CH01").put("channel_seq_no", seq).put("request_type", type);
    }

    /** the member logs in from LoginActivity.startForPhone; the repay card list replaces the login screen */
    private RepayBankListActivity openList() {
        // Logging in with PWD works here because every test that calls openList has first added
        // the member with that password.
        LoginActivity.startForPhone(host, PHONE);
        LoginActivity login = next(host, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        login.findViewById(R.id.btn_next).performClick();
        RepayBankListActivity list = next(login, RepayBankListActivity.class);
        assertTrue(login.isFinishing());
        return list;
    }

    private static RepayBank card(Activity screen, int position) {
        // Cards are read from the list adapter's items, not from the row views.
        return (RepayBank) ((ListView) screen.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    private static int count(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }

    private static void choose(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, position, position);
        screen.findViewById(R.id.btn_next).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((MDEditText) screen.findViewById(id)).setText(text);
    }

    /** types the card and phone, waits for the BIN answer (1540), checks the agreement */
    private static void cardAndPhone(AddRepayBankActivity add, String number) {
        TextView bank = add.findViewById(R.id.tv_bankname), status = add.findViewById(R.id.tv_status);
        // Both labels are emptied first, so the wait below ends on the answer for this number and
        // not on text left over from the previous one.
        bank.setText("");
        status.setText("");
        type(add, R.id.md_bankcard, number);
        type(add, R.id.md_phone, PHONE);
        // Either label can carry the answer: the bank name for an accepted card, the status for a
        // refused one.
        waitUntil(() -> bank.length() + status.length() > 0);
        ((CheckBox) add.findViewById(R.id.checkbox)).setChecked(true);
    }

    /** adds CCB on the add screen (1540, 1541, 1542) and hands its result to from */
    private void addCcb(Activity from, AddRepayBankActivity add) {
        cardAndPhone(add, CCB);
        assertEquals("建设银行 借记卡", ((TextView) add.findViewById(R.id.tv_bankname)).getText().toString());
        // The code is requested after cardAndPhone has typed both fields and ticked the agreement;
        // the backend's last code for PHONE is then typed in.
        assertEquals("短信验证码已发送", toastAfterClick(add.findViewById(R.id.countdown)));
        type(add, R.id.md_msgcode, backend.lastSmsCode(PHONE));
        add.findViewById(R.id.btn_next).performClick();
        // The add screen closes by itself once the card is saved, and its result goes back to the
        // screen that opened it.
        waitUntil(add::isFinishing);
        deliverResult(from, add);
    }

    /** signs CCB on the contract BankSignActivity (1518, 1519) through its success state */
    private void sign(BankSignActivity sign) {
        signWithSmsCode(sign, PHONE);
        assertTrue(sign.isFinishing());
    }

    @Test
    public void listAddSignAndChooseCards() {
        backend.addMember(PHONE, PWD, NAME, CERT, ICBC);
        RepayBankListActivity list = openList();
        // The member starts with one card, and next stays disabled while no card is chosen.
        assertEquals(1, count(list));
        assertEquals(ICBC, card(list, 0).cardno);
        assertFalse(list.findViewById(R.id.btn_next).isEnabled());

        list.findViewById(R.id.all_title_right).performClick();
        addCcb(list, next(list, AddRepayBankActivity.class));
        // The list reloads after the add screen's result and now holds two cards; the new card is
        // not signed yet.
        waitUntil(() -> count(list) == 2);
        assertFalse(card(list, 1).signed);

        // an unsigned card goes to signing; back on the list it is signed and 1512 opens the contract
        choose(list, 1);
        BankSignActivity sign = next(list, BankSignActivity.class);
        sign(sign);
        // The signing screen's result is handed to the list, which then reloads and shows the card
        // as signed.
        deliverResult(list, sign);
        waitUntil(() -> card(list, 1).signed);
        choose(list, 1);
        SignContractActivity contract = next(list, SignContractActivity.class);
        // The bank label ends with "0122", the last four digits of the second card.
        assertEquals("建设银行(0122)", ((TextView) contract.findViewById(R.id.tv_bank)).getText().toString());
        // no order: the query (1505) fills no dates, so there is no contract to submit
        waitUntil(() -> "未查询到申请信息".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) contract.findViewById(R.id.checkbox)).setChecked(true);
        // The query filled nothing, so submitting is refused with this toast.
        assertEquals("获取申请信息错误", toastAfterClick(contract.findViewById(R.id.btn_next)));
    }

    @Test
    public void noListAnswerAndRefusedCardsAndCodes() throws Exception {
        // without a session or an order the list query (1520) is refused: a tip, no screen
        RepayBankListActivity.start(host);
        // The refusal shows a dialog asking the user to log in, not a toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先登录"));
        assertNull(shadowOf(host).getNextStartedActivity());

        backend.addMember(PHONE, PWD, NAME, CERT, ICBC);
        RepayBankListActivity list = openList();
        list.findViewById(R.id.all_title_right).performClick();
        AddRepayBankActivity add = next(list, AddRepayBankActivity.class);
        // Three refused numbers, each with its status text: a credit card, the card that is
        // already bound, and a card from an unsupported bank. The SMS button then refuses each one
        // with the same toast.
        for (String[] refused : new String[][]{{"6253301234567890124", "还款卡仅支持借记卡"}, {ICBC, "该银行卡已绑定"},
                {"6200001234567890123", "暂不支持该银行卡"}}) {
            cardAndPhone(add, refused[0]);
            assertEquals(refused[1], ((TextView) add.findViewById(R.id.tv_status)).getText().toString());
            assertEquals("请输入正确的银行卡卡号", toastAfterClick(add.findViewById(R.id.countdown)));
        }
        cardAndPhone(add, CCB);
        toastAfterClick(add.findViewById(R.id.countdown));
        type(add, R.id.md_msgcode, "x");
        // A wrong code is refused and the add screen stays open.
        assertEquals("短信验证码错误或已失效", toastAfterClick(add.findViewById(R.id.btn_next)));
        assertFalse(add.isFinishing());
        add.findViewById(R.id.all_title_goback_linlay).performClick();
        assertTrue(add.isFinishing());
        // The default passed here is true, so the check passes only if the result carries isOk set
        // to false.
        assertFalse(shadowOf(add).getResultIntent().getBooleanExtra("isOk", true));
    }

    /** one call of the SDK's own network layer, answered and decrypted */
    private static JSONObject call(RequestCall request) throws Exception {
        String[] answer = new String[1];
        // The callback writes into a one-element array, and waitUntil runs the main looper until
        // that element is set.
        request.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error gives "{}", so the wait still ends and the caller gets an empty object.
                answer[0] = "{}";
            }

            @Override
            public void onResponse(String response, int id) {
                // The answer is decrypted with the SDK's own helper before it is parsed.
                answer[0] = ToolsHelper.decrypt(response);
            }
        });
        waitUntil(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }

    private static JSONObject call(ServiceCodeEnum service, HashMapParams body) throws Exception {
        // Builds the SDK's head message for this service from the params, then the request body
        // from that message.
        return call(OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(body.toJSONObject(), service, 1)));
    }

    /** the host's loan order of this amount after the loan job's ID and face checks (1501, photos, 1502); 1503 applies it */
    private void checkedOrder(String seq, String amount, boolean apply) throws Exception {
        // The screen this start opens is awaited and removed from the queue, so later next calls
        // on host see only the screens the tests open.
        SdkMgr.start(host, params(seq, "101").put("apply_amt", amount));
        waitUntil(() -> shadowOf(host).getNextStartedActivity() != null);
        HashMapParams person = new HashMapParams().add("cardno", CERT).add("username", NAME);
        call(ServiceCodeEnum.CHECK_IDCARD, person);
        File photo = input.newFile();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The same small file is uploaded under the keys "1", "2" and "3"; the image paths in the
        // answer's imgPath go into the face call.
        JSONObject photos = call(OkMgrHelper.uploadFile(ApiConfig.getLoanFileUploadUrl(), new HashMapParams()
                .add("channel_seq_no", seq), new Pair<>("1", photo), new Pair<>("2", photo), new Pair<>("3", photo)));
        call(ServiceCodeEnum.FATH_AUTH, person.add("listImg", photos.getJSONArray("imgPath")));
        // The order is committed only when apply is true; in the tests that is SEQ3, the order the
        // server refuses at signing.
        if (apply) call(ServiceCodeEnum.COMMIT_APPLY_LOAN, new HashMapParams().add("global_id", CERT).add("idcard_enddate", ""));
    }

    /** the contract of a checked order: choose the signed card (1512), fill (1505), sign (1506); the state it ends in */
    private StateActivity signContract(boolean showPages) {
        RepayBankListActivity list = openList();
        choose(list, 0);
        SignContractActivity contract = next(list, SignContractActivity.class);
        TextView monthly = contract.findViewById(R.id.tv_forech_money);
        // A non-empty monthly amount shows that the contract query's answer is on the screen.
        waitUntil(() -> monthly.length() > 0);
        if (showPages) {
            String texts = texts(contract.getWindow().getDecorView());
            // For the 10000 order the page shows 833.33 per month, which is 10000 / 12 rounded to
            // cents, and shows the first card as "(0128)", its last four digits.
            assertTrue(texts, texts.contains(NAME) && texts.contains("10000") && texts.contains("833.33")
                    && texts.contains(ApiConfig.repaymentTypeName("RPT-01")) && texts.contains("工商银行(0128)"));
            contract.findViewById(R.id.tvBtn_xy1).performClick();
            assertEquals(ApiConfig.getAgreementUrlType2(), shadowOf(contract).getNextStartedActivity().getStringExtra("url"));
            contract.findViewById(R.id.tvBtn_xy2).performClick();
            assertEquals(ApiConfig.getAgreementUrlType3(), shadowOf(contract).getNextStartedActivity().getStringExtra("url"));
        }
        // Next stays disabled until the checkbox is ticked.
        assertFalse(contract.findViewById(R.id.btn_next).isEnabled());
        ((CheckBox) contract.findViewById(R.id.checkbox)).setChecked(true);
        contract.findViewById(R.id.btn_next).performClick();
        StateActivity state = next(contract, StateActivity.class);
        // A submitted contract closes both the contract screen and the card list under it.
        assertTrue(contract.isFinishing() && list.isFinishing());
        return state;
    }

    @Test
    public void contractSignedProcessingOrRefusedByTheServer() throws Exception {
        backend.addMember(PHONE, PWD, NAME, CERT, ICBC);
        // Three orders with different sequence numbers: 10000 ends in the success state, 60000 in
        // the processing state, and 300000, also committed with 1503, in the refused state with
        // its fail view.
        checkedOrder("SEQ1", "10000", false);
        assertTrue(texts(signContract(true).getWindow().getDecorView()).contains("合同签订成功"));
        checkedOrder("SEQ2", "60000", false);
        assertTrue(texts(signContract(false).getWindow().getDecorView()).contains("合同签订处理中"));
        checkedOrder("SEQ3", "300000", true);
        StateActivity refused = signContract(false);
        assertTrue(texts(refused.getWindow().getDecorView()).contains("您的申请未通过审核"));
        assertEquals(android.view.View.VISIBLE, refused.findViewById(R.id.view_fail).getVisibility());
    }

    @Test
    public void changeRepayCardFromStartRoute401() throws Exception {
        backend.addMember(PHONE, PWD, NAME, CERT, ICBC);
        SdkMgr.start(host, params("SEQ401", "401"));
        // Route 401 opens the change screen directly, with the member's one card listed.
        ChangeRepayBankActivity change = next(host, ChangeRepayBankActivity.class);
        waitUntil(() -> count(change) == 1);
        assertFalse(change.findViewById(R.id.btn_next).isEnabled());
        // a card chosen before another is added is not kept in the reloaded list
        ((ListView) change.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        assertTrue(change.findViewById(R.id.btn_next).isEnabled());
        change.findViewById(R.id.all_title_right).performClick();
        addCcb(change, next(change, AddRepayBankActivity.class));
        waitUntil(() -> count(change) == 2);
        // After the reload the earlier choice is gone, so next is disabled until a card is chosen
        // again.
        assertFalse(change.findViewById(R.id.btn_next).isEnabled());
        choose(change, 1);
        StateActivity state = next(change, StateActivity.class);
        // Besides opening the success state, the change shows a toast; the success button's result
        // then closes the change screen.
        assertEquals("变更成功", toast());
        state.findViewById(R.id.btn_success).performClick();
        deliverResult(change, state);
        assertTrue(change.isFinishing());

        // the current card heads the screen now, the others are listed
        ChangeRepayBankActivity.start(host);
        ChangeRepayBankActivity again = next(host, ChangeRepayBankActivity.class);
        TextView current = again.findViewById(R.id.tv_bankno);
        waitUntil(() -> CCB.equals(current.getText().toString()));
        // Only the first card is left in the list, because the second card is now the current one
        // shown above it.
        assertEquals(1, count(again));
        assertEquals(ICBC, card(again, 0).cardno);
    }
}

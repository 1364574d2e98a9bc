/*
 * Walks account opening by binding a bank card, and the bank-signing screen that follows an
 * opening. A member is added to the backend with name, ID and optionally a card, then logged in
 * through LoginActivity. BindBankcardActivity is then driven in order: type the card number, wait
 * until the BIN answer fills the status or bank-name text, check the agreement, send the SMS, type
 * the code the backend recorded, and submit; StateActivity and RepayBankListActivity follow. The
 * static login and type helpers take any screen, and card() and firstCard() work on the bind
 * screen and the card list.
 */
package com.xy.sxsdk.activity.user.openaccount;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkMgr;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.bean.bank.RepayBank;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.view.edit.MDEditText;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Opening the account by binding a card (301, 302, 303), and the open-account bank signing screen. */
public class OpenAccountFlowTest extends SdkTest {
    static final String PHONE = "13900006666", PWD = "abc12345", NAME = "张三", CERT = "110101199001011234";
    static final String ICBC = "6222021234567890128";

    /** types the password on the login screen the SDK opened and waits for the session */
    static void login(LoginActivity login) {
        // Delegates to the two-argument login with PWD, then waits until sessionToken is
        // non-empty, because the login answer arrives asynchronously.
        login(login, PWD);
        waitUntil(() -> !ApiConfig.sessionToken.isEmpty());
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((MDEditText) screen.findViewById(id)).setText(text);
    }

    /** a real-named member (account opened when it has a card) logged in, and the bind screen open */
    private BindBankcardActivity bindScreen(String card) {
        // A non-null card gives a member whose account is already open, so binding adds a card
        // rather than opening one.
        backend.addMember(PHONE, PWD, NAME, CERT, card);
        LoginActivity.startWithCallback(host, PHONE, null);
        login(next(host, LoginActivity.class));
        BindBankcardActivity.start(host);
        return next(host, BindBankcardActivity.class);
    }

    /** the card number typed, its BIN query (301) answered, the agreement checked */
    private void card(BindBankcardActivity bind, String number) {
        TextView status = bind.findViewById(R.id.tv_status), bank = bind.findViewById(R.id.tv_bankname);
        // Both texts are cleared first, so the wait below ends only on the answer for this number
        // and not on the previous card's text.
        status.setText("");
        bank.setText("");
        type(bind, R.id.md_bankcard, number);
        waitUntil(() -> status.length() + bank.length() > 0);
        ((CheckBox) bind.findViewById(R.id.checkbox)).setChecked(true);
    }

    private static RepayBank firstCard(RepayBankListActivity list) {
        // Casts the list's first adapter item to RepayBank; the list must hold at least one card.
        return (RepayBank) ((ListView) list.findViewById(R.id.listview)).getAdapter().getItem(0);
    }

    @Test
    public void startRoute204LogsInOpensTheAccountAndShowsTheRepayCards() throws Exception {
        // The member has no card, so the start leads through OpenAccountMainActivity to the
        // opening.
        backend.addMember(PHONE, PWD, NAME, CERT, null);
        SdkMgr.start(host, new JSONObject().put("mobiletelephone", PHONE).put("certid", CERT).put("customername", NAME)
                .put("channel_no", "CH01").put("channel_seq_no", "SEQ204").put("request_type", ""));
        LoginActivity login = next(host, LoginActivity.class);
        login(login);
        // The SDK only moves on once the finished login's result is handed back to host.
        deliverResult(host, login);
        OpenAccountMainActivity main = next(host, OpenAccountMainActivity.class);
        main.findViewById(R.id.btn_next).performClick();
        assertTrue(main.isFinishing());
        BindBankcardActivity bind = next(main, BindBankcardActivity.class);
        // The bind screen's prompt includes the member's name from the backend.
        assertTrue(texts(bind.getWindow().getDecorView()).contains(NAME + "的银行卡卡号"));

        card(bind, ICBC);
        assertEquals("工商银行", ((TextView) bind.findViewById(R.id.tv_bankname)).getText().toString());
        // A recognised debit card hides the expiry field, and next stays disabled until a code is
        // typed.
        assertEquals(View.GONE, bind.findViewById(R.id.md_valid).getVisibility());
        assertFalse(bind.findViewById(R.id.btn_next).isEnabled());
        assertEquals("短信发送成功", toastAfterClick(bind.findViewById(R.id.countdown)));
        // The code is read from the backend after the send, since each send records a new one for
        // the phone.
        type(bind, R.id.md_msgcode, backend.lastSmsCode(PHONE));
        assertTrue(bind.findViewById(R.id.btn_next).isEnabled());
        bind.findViewById(R.id.btn_next).performClick();

        StateActivity state = next(bind, StateActivity.class);
        assertTrue(texts(state.getWindow().getDecorView()).contains("实名认证成功"));
        state.findViewById(R.id.btn_success).performClick();
        // The state screen's result, delivered to bind, makes bind open the card list and finish.
        deliverResult(bind, state);
        RepayBankListActivity list = next(bind, RepayBankListActivity.class);
        assertTrue(bind.isFinishing());
        assertEquals(ICBC, firstCard(list).cardno);
        assertTrue(firstCard(list).signed);
    }

    @Test
    public void unknownBinCreditCardWrongCodeAndALaterCard() {
        BindBankcardActivity bind = bindScreen("6217001234567890122");
        View send = bind.findViewById(R.id.countdown);
        // unknown BIN: "not supported", no code is sent
        card(bind, "6200001234567890123");
        assertEquals("不支持该银行卡", ((TextView) bind.findViewById(R.id.tv_status)).getText().toString());
        // For an unsupported card, send answers with a toast, and the null lastSmsCode shows that
        // no SMS was recorded.
        assertEquals("请输入正确的银行卡卡号", toastAfterClick(send));
        assertNull(backend.lastSmsCode(PHONE));
        // a semi-credit card asks expiry and CVV2; without them the server refuses the SMS
        card(bind, "6253301234567890124");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.md_valid).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.md_ccv2).getVisibility());
        assertEquals("请输入正确的有效期和安全码", toastAfterClick(send));
        type(bind, R.id.md_msgcode, "123456");
        // Even with a six-digit code typed, next stays off while the expiry and CVV2 fields are
        // empty.
        assertFalse(bind.findViewById(R.id.btn_next).isEnabled());
        // a debit card: a wrong code gives the server's message, the right one binds (account already open)
        card(bind, "6228481234567890128");
        assertEquals("短信发送成功", toastAfterClick(send));
        String code = backend.lastSmsCode(PHONE);
        // The first digit is swapped, a leading 9 for 0 and anything else for 9, e.g. "123456"
        // becomes "923456": same length but never the real code.
        type(bind, R.id.md_msgcode, code.startsWith("9") ? "0" + code.substring(1) : "9" + code.substring(1));
        assertEquals("短信验证码错误或已失效", toastAfterClick(bind.findViewById(R.id.btn_next)));
        assertFalse(bind.isFinishing());
        type(bind, R.id.md_msgcode, code);
        bind.findViewById(R.id.btn_next).performClick();
        StateActivity state = next(bind, StateActivity.class);
        String texts = texts(state.getWindow().getDecorView());
        // The screen's texts are the failure message, so a mismatch shows what the screen said.
        assertTrue(texts, texts.contains("普通绑卡") && texts.contains("添加银行卡成功"));
        assertTrue(bind.isFinishing());
    }

    /** Nothing in the SDK starts this screen: it is opened with the extras it reads. */
    @Test
    public void openAccountBankSigningGoesToTheRepayCards() {
        backend.addMember(PHONE, PWD, NAME, CERT, null);
        LoginActivity.startWithCallback(host, PHONE, null);
        login(next(host, LoginActivity.class));
        // BankSignActivity is given the card, bindType and type extras it reads, since no SDK
        // screen starts it.
        host.startActivity(new Intent(host, BankSignActivity.class)
                .putExtra("bankno", ICBC).putExtra("bindType", "1").putExtra("type", "1"));
        BankSignActivity sign = next(host, BankSignActivity.class);
        String texts = texts(sign.getWindow().getDecorView());
        assertTrue(texts, texts.contains("开户成功") && texts.contains("恭喜您成功开立"));

        // signWithSmsCode sends and types the code for PHONE, after which the sign screen opens
        // the card list and finishes.
        signWithSmsCode(sign, PHONE);
        RepayBankListActivity list = next(sign, RepayBankListActivity.class);
        assertTrue(sign.isFinishing());
        assertEquals(ICBC, firstCard(list).cardno);
    }
}

/*
 * Binds a bank card: the user enters a card number, and for some cards an expiry date and CVV2,
 * requests an SMS code, then submits. Each step sends an encrypted JSON request and decrypts the
 * reply. A card number of certain lengths starts a card-BIN query, and showCardInfo uses its reply
 * to show the bank panel and decide whether expiry and CVV2 are asked for. sendSmsCode stores
 * seqToken and seqId from its reply, and bindCard sends them back with the code.
 * refreshSubmitState runs after every input change and after each BIN reply, and enables the next
 * button only when the agreement is checked, the card is shown as supported and each visible field
 * is filled.
 */
package com.xy.sxsdk.activity.user.openaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.DialogHelper;
import com.xy.sxsdk.helper.LocationHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.SDKImageLoaderHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.xy.sxsdk.view.button.CountDownButton;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankcardActivity extends BaseActivity {
    MDEditText cardNoInput, expiryInput, cvv2Input, smsCodeInput;
    Button nextButton;
    CheckBox agreeCheckBox;
    CountDownButton sendCodeButton;
    View cardView;
    ImageView bankIcon;
    TextView bankNameText, statusText;
    /**
     * Read from the "bindType" extra in handleArguments (start always passes "1") and sent
     * unchanged in all three requests.
     */
    String bindType; //绑卡类型
    /**
     * Overwritten by every showCardInfo call, so it falls back to false whenever the number drops
     * below 10 digits or a BIN reply's retcode is not "0000".
     */
    boolean authFlag; //卡BIN查询得到的认证标志
    /**
     * Null until an SMS-send reply with retcode "0000" carries "token" and "seqid". sendSmsCode
     * sends "" while they are empty, and bindCard sends them as stored.
     */
    String seqToken, seqId;


    public static void start(Activity activity) {
        // A null activity makes this a no-op; otherwise the screen opens with bindType "1".
        if (activity == null) return;
        activity.startActivity(new Intent(activity, BindBankcardActivity.class).putExtra("bindType", "1"));
    }


    @Override
    protected void handleArguments(Bundle bundle) {
        // Bundle.getString gives null when the extra is absent, and that null is then passed as
        // bindType in each request.
        bindType = bundle.getString("bindType");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_user_bind_bankcard;
    }

    @Override
    protected void initView() {
        // The title is empty; the right-hand action opens the supported-bank limit page in the web
        // view screen.
        setTitleBar("", new TitleAction("支持银行列表") {
            @Override
            public void onAction() {
                SDKWebViewActivity.start(activity, ApiConfig.getCardLimitUrl());
            }
        }).setTitleLineVisible(false);
        cardNoInput = findViewById(R.id.md_bankcard);
        cardNoInput.setTitle(String.format("%s的银行卡卡号", ConfigStore.getCustomerName()));
        smsCodeInput = findViewById(R.id.md_msgcode);
        // The phone number shown in masked form here is the same ApiConfig.sessionChannel value
        // that sendSmsCode sends as "mobile".
        smsCodeInput.setTitle(String.format("预留手机号%s的短信验证码", RegexHelper.hidePhone(ApiConfig.sessionChannel)));
        expiryInput = findViewById(R.id.md_valid);
        cvv2Input = findViewById(R.id.md_ccv2);
        nextButton = findViewById(R.id.btn_next);
        agreeCheckBox = findViewById(R.id.checkbox);
        sendCodeButton = findViewById(R.id.countdown);
        cardView = findViewById(R.id.view_cardview);
        bankIcon = findViewById(R.id.iv_bankicon);
        bankNameText = findViewById(R.id.tv_bankname);
        statusText = findViewById(R.id.tv_status);

        // Blocks sending a code until a BIN reply has marked the card as supported. The panel is
        // hidden before any reply and after the number drops below 10 digits, and the status text
        // is visible for an unsupported card; both cases show the same toast and return false.
        sendCodeButton.setCheckListener(new CountDownButton.CheckListener() {
            @Override
            public boolean check() {
                if (cardView.getVisibility() == View.GONE) {
                    ToastHelper.showToast("请输入正确的银行卡卡号");
                    return false;
                } else if (cardView.getVisibility() == View.VISIBLE && statusText.getVisibility() == View.VISIBLE) {
                    ToastHelper.showToast("请输入正确的银行卡卡号");
                    return false;
                }
                return true;
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send request runs with whatever expiry and CVV2 text is present, which is
                // empty for a debit card because those fields are hidden and cleared.
                sendSmsCode();
            }
        });
        smsCodeInput.setTitle(String.format("预留手机号%s的短信验证码", RegexHelper.hidePhone(ApiConfig.sessionChannel)));
        cardNoInput.setOnclickRightMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bank-card scanner. Only a RESULT_OK result copies the "cardNo" extra
                // into the card field; a cancelled scan leaves the field unchanged.
                OCRMainActivity.launchBankCardScan(activity, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String cardNo = data.getStringExtra("cardNo");
                            cardNoInput.setText(cardNo);
                        }
                    }
                });
            }
        });
        cardNoInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // A query starts only at lengths 10, 16, 17, 18 and 19. For example, typing a
                // 16-digit number queries once at 10 digits and again at 16, and lengths 11 to 15
                // leave the panel as the last reply set it. Below 10 the panel is hidden and
                // authFlag is cleared.
                if (text.length() == 10 || text.length() == 16 || text.length() == 19
                        || text.length() == 17 || text.length() == 18) {
                    queryCardBin(text);

                } else if (text.length() < 10) {
                    showCardInfo(false, false, false, "", "", "");
                }
                // This runs at once, before the asynchronous BIN reply arrives, so showCardInfo
                // calls refreshSubmitState again when the reply lands.
                refreshSubmitState();
            }
        });
        expiryInput.setOnclickRightMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTipsDialog(activity, "有效期位于信用卡正面卡号下方，标准格式为月份在前，年份在后的一串数字。");
            }
        });
        cvv2Input.setOnclickRightMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTipsDialog(activity, "信用卡背面的签名栏上，紧跟在卡号末尾三位数字，用作安全认证。");
            }
        });
        smsCodeInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                refreshSubmitState();
            }
        });
        expiryInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                refreshSubmitState();
            }
        });
        cvv2Input.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                refreshSubmitState();
            }
        });
        // Checking the box also reveals the agreement description; unchecking re-evaluates the
        // button but leaves the description visible.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshSubmitState();
                if (isChecked)
                    findViewById(R.id.view_xy_desc).setVisibility(View.VISIBLE);
            }
        });
        //关联协议
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getRelProtocolUrl());
            }
        });
        // This link opens the same protocol page as the "tv_more" link above.
        findViewById(R.id.tvBtn_xy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getRelProtocolUrl());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can only be clicked once refreshSubmitState has enabled it.
                bindCard();
            }
        });
    }

    /**
     * 查询卡BIN
     */
    private void queryCardBin(String cardNo) {
        // The card number is sent as typed, together with the session user id and bindType.
        JSONObject body = new HashMapParams()
                .add("memberno", ApiConfig.sessionUserId)
                .add("cardNo", cardNo)
                .add("bindType", bindType)
                .toJSONObject();
        // The body is wrapped in the common request header with the card-BIN service code before
        // it is posted.
        String json = JsonData.SetJsonHeadReqMsg(body, ServiceCodeEnum.QUERY_CARDBIN, 1);
        OkMgrHelper.createRequestBody(json)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged, so the panel and the button keep their
                        // previous state.
                        Logs.i("my", "查询CarBin请求失败:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Decryption and parsing sit inside the try block, so a bad body or a
                            // missing key is only printed and the UI is left unchanged.
                            response = ToolsHelper.decrypt(response);
                            Logs.i("my", "查询CarBin请求成功:" + response);
                            JSONObject result = new JSONObject(response)
                                    .getJSONObject("cabinQryRspMsg")
                                    .getJSONObject("msgrsp");
                            if ("0000".equals(result.getString("retcode"))) {
                                // Each field keeps its default unless the reply has a non-null
                                // value for it, so a sparse reply still yields an unsupported card
                                // with empty bank data.
                                boolean isSupport = false, //是否支持绑卡
                                        isAuth = false,
                                        isBankAuth = false;
                                String bankUrl = "", bankName = "", bankType = "";
                                if (!result.isNull("resultmsg")) {
                                    // The card counts as supported only when resultmsg is exactly
                                    // "000".
                                    isSupport = "000".equals(result.getString("resultmsg"));
                                }
                                if (!result.isNull("flag")) {
                                    // Any flag value other than "0", including an empty string,
                                    // sets isAuth.
                                    isAuth = !"0".equals(result.getString("flag"));
                                }
                                if (!result.isNull("pcImgUrl")) {
                                    bankUrl = result.getString("pcImgUrl");
                                }
                                if (!result.isNull("memo")) {
                                    bankName = result.getString("memo");
                                }
                                if (!result.isNull("cardKind")) {
                                    bankType = result.getString("cardKind");
                                }
                                // "auth" only has to be present, since its value is never read;
                                // isBankAuth also needs isAuth and a channel of "1".
                                if (isAuth && !result.isNull("auth") && !result.isNull("channel")) {
                                    isBankAuth = "1".equals(result.getString("channel"));
                                }
                                showCardInfo(true, isSupport, isBankAuth, bankType, bankName, bankUrl);

                            } else {
                                // A retcode other than "0000" still shows the panel, but in its
                                // unsupported state.
                                showCardInfo(true, false, false, "", "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With show false the panel is only hidden, and refreshSubmitState is left to the caller (the
     * card-number watcher). authFlag is written first in both branches.
     */
    private void showCardInfo(boolean show, boolean support, boolean isBankAuth, String bankType, String bankName, String bankUrl) {
        authFlag = isBankAuth;
        if (show) {
            // The expiry and CVV2 fields are cleared on every reply, so values typed for an
            // earlier card are not kept. For example, replies at 16 and then 19 digits clear them
            // twice.
            cvv2Input.setText("");
            expiryInput.setText("");
            cardView.setVisibility(View.VISIBLE);
            if (support) {
                bankIcon.setVisibility(View.VISIBLE);
                bankNameText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                SDKImageLoaderHelper.loadImage(bankIcon, bankUrl);
                bankNameText.setText(bankName);

                // A bankType of "2" or "3" shows expiry and CVV2; any other value, including "",
                // hides both.
                if ("2".equals(bankType) || "3".equals(bankType)) {
                    //贷记卡
                    expiryInput.setVisibility(View.VISIBLE);
                    cvv2Input.setVisibility(View.VISIBLE);
                } else {
                    //借记卡
                    expiryInput.setVisibility(View.GONE);
                    cvv2Input.setVisibility(View.GONE);
                }
            } else {
                bankIcon.setVisibility(View.GONE);
                bankNameText.setVisibility(View.GONE);
                // The visible status text is what refreshSubmitState and the send-code check read
                // as "unsupported card".
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("不支持该银行卡");

                expiryInput.setVisibility(View.GONE);
                cvv2Input.setVisibility(View.GONE);
            }
            // The reply can change which fields are visible, so the button state is recomputed
            // here.
            refreshSubmitState();

        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // Any earlier token and seqid are sent along, so a resend carries the previous pair; when
        // there is none, empty strings are sent.
        JSONObject body = new HashMapParams()
                .add("memberno", ApiConfig.sessionUserId)
                .add("accountno", cardNoInput.getTextValue())
                .add("cvn2", cvv2Input.getTextValue())
                .add("expired", expiryInput.getTextValue())
                .add("mobile", ApiConfig.sessionChannel)
                .add("bindType", bindType)
                .add("gps", LocationHelper.getLocation2Str(this))
                .add("seqtoken", TextUtils.isEmpty(seqToken) ? "" : seqToken)
                .add("seqid", TextUtils.isEmpty(seqId) ? "" : seqId)
                .add("newAuthFlag", "1")
                .toJSONObject();
        // Posted under the send-message service code, with the same header wrapper used by the
        // other requests.
        String json = JsonData.SetJsonHeadReqMsg(body, ServiceCodeEnum.BINDCARD_SEND_MSG, 1);
        OkMgrHelper.createRequestBody(json)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "发送短信请求失败" + e.toString());
                        ToastHelper.showToast("短信发送失败" + e.toString());
                        // Resetting the countdown lets the user request a code again after a
                        // network failure.
                        sendCodeButton.reset();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            response = ToolsHelper.decrypt(response);
                            // the decrypted body carries the verification token, so it is not logged
                            Logs.i("my", "发送短信请求成功");
                            JSONObject result = new JSONObject(response)
                                    .getJSONObject("checkCardAndSendMessRspMsg")
                                    .getJSONObject("msgrsp");
                            if ("0000".equals(result.getString("retcode"))) {
                                // Each value is replaced only when the reply holds it, so a reply
                                // without a token keeps the previous one.
                                if (!result.isNull("token")) {
                                    seqToken = result.getString("token");
                                }
                                if (!result.isNull("seqid")) {
                                    seqId = result.getString("seqid");
                                }
                                ToastHelper.showToast("短信发送成功");

                            } else {
                                ToastHelper.showToast(result.getString("retshow"));
                                // A non-"0000" reply shows the server's retshow text and
                                // re-enables sending. A parse failure below is only printed and
                                // leaves the countdown running.
                                sendCodeButton.reset();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Shows a loading indicator that cannot be cancelled, then submits the code together with the
     * card data and the stored token and seqid. Both callbacks dismiss the indicator.
     */
    private void bindCard() {

        showLoadingNotCancelable();
        JSONObject body = new HashMapParams()
                .add("smcode", smsCodeInput.getTextValue())   //短信验证码
                .add("memberno", ApiConfig.sessionUserId)
                .add("accountno", cardNoInput.getTextValue())
                .add("cvn2", cvv2Input.getTextValue()) //信用卡背面的末三位
                .add("expired", expiryInput.getTextValue()) //信用卡有效期位（月前年后）
                .add("memberno", ApiConfig.sessionUserId)
                .add("bindType", bindType)
                .add("gps", LocationHelper.getLocation2Str(this))
                .add("token", seqToken)
                .add("seqid", seqId)
                .add("newAuthFlag", "1")
                .toJSONObject();
        // Posted under the check-message service code.
        String json = JsonData.SetJsonHeadReqMsg(body, ServiceCodeEnum.BINDCARD_CHECK_MSG, 1);
        OkMgrHelper.createRequestBody(json)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        Logs.i("my", "绑卡请求发送失败" + e.toString());
                        ToastHelper.showToast("绑卡请求发送失败" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Dismissing before decryption means the indicator is removed even
                            // when parsing fails in this block.
                            dismissLoading();
                            response = ToolsHelper.decrypt(response);
                            Logs.i("my", "绑卡请求发送成功:" + response);
                            JSONObject result = new JSONObject(response)
                                    .getJSONObject("checkCodeRspMsg")
                                    .getJSONObject("msgrsp");
                            // getString throws if either key is missing; that case is only
                            // printed, and the user stays on the screen.
                            String retCode = result.getString("retcode");
                            String retShow = result.getString("retshow");
                            // The branch order decides the outcome. If retcode equals retshow (for
                            // example both "0000"), the real-name success path runs. Otherwise a
                            // retshow of "0099" opens the in-review screen, and only after that is
                            // a retcode of "0000" (for example with a text retshow) treated as a
                            // plain card add.
                            if (retCode.equals(retShow)) {
                                // When the success screen returns, this opens the repayment bank
                                // list, finishes every tracked activity in this class's package
                                // through ActStackHelper, and then finishes this one.
                                StateActivity.startSuccess(activity, "开户绑卡", "实名认证成功", new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        //跳到下一个页面
                                        RepayBankListActivity.start(activity);
                                        ActStackHelper.getInstance().finishPackageNameActivity(BindBankcardActivity.class.getPackage().getName());
                                        finish();
                                    }
                                });

                            } else if ("0099".equals(retShow)) //提交审核
                            {
                                StateActivity.startDoing(activity, "开户绑卡", "实名认证信息提交成功"
                                        , "您的申请已提交审核，审核结果将以短信的形式发送到您的注册手机号码上,请注意查收"
                                        , 5000);
                                // This screen closes right after the in-review screen is opened,
                                // without waiting for its result.
                                finish();

                            } else if ("0000".equals(retCode)) {
                                //普通绑卡
                                StateActivity.startSuccess(activity, "普通绑卡", "添加银行卡成功", null);
                                finish();

                            } else {
                                // Any other combination shows retshow and leaves every input as
                                // entered, so the user can correct a field and submit again.
                                ToastHelper.showToast(retShow);// 绑卡失败/实名认证失败。
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * The checks run in order, and the first one that fails disables and greys the button. For
     * example, a supported debit card (expiry and CVV2 hidden) with the agreement checked and a
     * non-empty SMS code is enabled. The code only needs to be non-empty, not actually requested.
     */
    private void refreshSubmitState() {
        if (!agreeCheckBox.isChecked()) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        } else if (cardView.getVisibility() == View.GONE) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        } else if (cardView.getVisibility() == View.VISIBLE && statusText.getVisibility() == View.VISIBLE) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        } else if (expiryInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(expiryInput.getTextValue())) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        } else if (cvv2Input.getVisibility() == View.VISIBLE && TextUtils.isEmpty(cvv2Input.getTextValue())) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        }
        String cardNo = cardNoInput.getTextValue();
        if (TextUtils.isEmpty(smsCodeInput.getTextValue()) || TextUtils.isEmpty(cardNo)) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.color.sdk_btn_blue);
        }
    }


}

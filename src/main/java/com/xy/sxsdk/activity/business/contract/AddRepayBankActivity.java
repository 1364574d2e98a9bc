/*
 * Collects a bank card number, an optional reserved phone number and an SMS code, then binds the
 * card through three server calls. Typing a card number of certain lengths queries its card BIN,
 * and the reply sets the visibility of cardView and statusView. Those visibilities then gate both
 * the SMS send check and updateNextButtonState. sendSmsCode keeps token and uuid from its reply,
 * and submitBindCard sends them back with the typed code, so an SMS must be requested before
 * submitting. The caller gets RESULT_OK with isOk true after a successful bind, or RESULT_CANCELED
 * with isOk false on back.
 */
package com.xy.sxsdk.activity.business.contract;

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
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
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
 * 添加还款银行卡
 */
public class AddRepayBankActivity extends BaseActivity {

    /**
     * Opens the screen for a result with type "1". A null activity makes this a no-op.
     */
    public static void start(Activity activity, ActivityResultCallback callback) {
        if (activity == null)
            return;
        startActivityForResult(activity, AddRepayBankActivity.class, new HashMapParams().add("type", "1"), callback);
    }

    /**
     * Same as start but passes type "2". In this class type is read only by isRepayType, which
     * treats "1" and "2" the same way.
     */
    public static void startForSecondType(Activity activity, ActivityResultCallback callback) {
        if (activity == null)
            return;
        startActivityForResult(activity, AddRepayBankActivity.class, new HashMapParams().add("type", "2"), callback);
    }

    // <editor-fold defaultstate="collapsed" desc="变量">

    String type;
    MDEditText bankCardInput, msgCodeInput, phoneInput;
    Button nextButton;
    CheckBox agreementCheckBox;
    CountDownButton countDownButton;
    /**
     * Shows the card BIN lookup result. GONE means no lookup has succeeded yet. VISIBLE together
     * with a VISIBLE statusView means the lookup rejected the card. Both states block SMS sending
     * and the next button.
     */
    View cardView;

    ImageView bankIconView;
    TextView bankNameView, statusView;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="*******************生命周期*******************">

    @Override
    protected void handleArguments(Bundle bundle) {
        // Type comes only from the launch bundle. If it is missing or is any value other than "1"
        // or "2", isRepayType is false: the phone field is hidden and no phoneNo is sent.
        this.type = bundle.getString("type");
    }

    @Override
    protected boolean shouldInterceptBack() {
        // Back reports cancellation with isOk false before closing, so the caller's callback can
        // tell a back press apart from a completed bind.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("isOk", false));
        finish();
        return super.shouldInterceptBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_add_repaybank;
    }

    @Override
    protected void initView() {
        // The title bar action opens the supported-bank list page in the SDK web view.
        setTitleBar("", new TitleAction("支持银行列表") {
            @Override
            public void onAction() {
                SDKWebViewActivity.start(activity, ApiConfig.getLoanCardLimitUrl());
            }
        }).setTitleLineVisible(false);

        bankCardInput = findViewById(R.id.md_bankcard);
        // Both titles are built from ConfigStore. The SMS title shows the stored phone masked by
        // RegexHelper.hidePhone until another number is typed.
        bankCardInput.setTitle(String.format("%s的银行卡卡号", ConfigStore.getCustomerName()));
        msgCodeInput = findViewById(R.id.md_msgcode);
        phoneInput = findViewById(R.id.md_phone);
        msgCodeInput.setTitle(String.format("预留手机号%s的短信验证码", RegexHelper.hidePhone(ConfigStore.getPhone())));

        // For repay types the user may enter a different reserved phone. Each change rechecks the
        // button and puts the typed number, unmasked, into the SMS title. Emptying the field falls
        // back to the masked stored phone.
        if (isRepayType()) {
            phoneInput.setVisibility(View.VISIBLE);
            phoneInput.addTextWatcher(new TextChangeListener() {
                @Override
                public void onTextChanged(String text) {
                    updateNextButtonState();
                    msgCodeInput.setTitle(String.format("预留手机号%s的短信验证码", TextUtils.isEmpty(text) ? RegexHelper.hidePhone(ConfigStore.getPhone()) : text));
                }
            });
        } else {
            phoneInput.setVisibility(View.GONE);
        }

        nextButton = findViewById(R.id.btn_next);
        agreementCheckBox = findViewById(R.id.checkbox);
        countDownButton = this.findViewById(R.id.countdown);
        cardView = findViewById(R.id.view_cardview);
        bankIconView = findViewById(R.id.iv_bankicon);
        bankNameView = findViewById(R.id.tv_bankname);
        statusView = findViewById(R.id.tv_status);

        // Check run by the countdown button before sending. It refuses and shows a toast unless a
        // BIN lookup has succeeded, meaning the card view is visible and no rejection status is
        // shown.
        countDownButton.setCheckListener(new CountDownButton.CheckListener() {
            @Override
            public boolean check() {
                if (cardView.getVisibility() == View.GONE) {
                    ToastHelper.showToast("请输入正确的银行卡卡号");
                    return false;
                } else if (cardView.getVisibility() == View.VISIBLE && statusView.getVisibility() == View.VISIBLE) {
                    ToastHelper.showToast("请输入正确的银行卡卡号");
                    return false;
                }

                return true;
            }
        });


        // A click sends the SMS request. sendSmsCode resets the countdown on each of its failure
        // paths.
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        bankCardInput.setOnclickRightMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the bank card OCR scan. On RESULT_OK the scanned number is written into
                // the field, which fires the card number watcher and so starts a BIN lookup if the
                // length matches.
                OCRMainActivity.launchBankCardScan(activity, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            String cardNo=data.getStringExtra("cardNo");
                            bankCardInput.setText(cardNo);
                        }
                    }
                });
            }
        });
        bankCardInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // 卡号长度符合常见银行卡位数时查询卡BIN
                if (text.length() == 10 || text.length() == 16 || text.length() == 19 || text.length() == 17 || text.length() == 18) {
                    // Lengths 10 and 16 to 19 trigger a lookup. Typing the 16th digit queries the
                    // BIN, while deleting down to 9 digits hides the card view. Lengths 11 to 15
                    // or above 19 leave the card view as the last lookup set it.
                    queryBankCard(text);
                } else if (text.length() < 10) {
                    cardView.setVisibility(View.GONE);
                }
                // The button state is recomputed on every edit. After a lookup it is recomputed
                // again when the async reply lands.
                updateNextButtonState();
            }
        });
        msgCodeInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButtonState();
            }
        });

        // Submits the bind. It can only be clicked while updateNextButtonState has enabled it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBindCard();
            }
        });
        findViewById(R.id.tvBtn_xy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement text in the SDK web view.
                SDKWebViewActivity.start(activity, ApiConfig.getRelProtocolUrl());
            }
        });
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="*******************UI事件*******************">

    private void updateNextButtonState() {
        // Checks run in order, and the first failure greys out the button: agreement unchecked; no
        // card view; card view showing a rejection status; a visible phone field whose text is not
        // exactly 11 characters. If all pass, the button turns blue and enabled only when both the
        // SMS code and card number are non-empty.
        if (!this.agreementCheckBox.isChecked()) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else if (this.cardView.getVisibility() == View.GONE) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else if (this.cardView.getVisibility() == View.VISIBLE && this.statusView.getVisibility() == View.VISIBLE) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else if (phoneInput.getVisibility() == View.VISIBLE && phoneInput.getTextValue().length() != 11) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else {
            String bankNo = this.bankCardInput.getTextValue();
            if (!TextUtils.isEmpty(this.msgCodeInput.getTextValue()) && !TextUtils.isEmpty(bankNo)) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.color.sdk_btn_blue);
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="******************网络请求*******************">

    private void queryBankCard(String bankNo) {
        // Posts the card number with the channel identifiers under QUERY_CARDBIN_1. The reply is
        // decrypted with ToolsHelper.decrypt before it is parsed as JSON.
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                .add("channelNo", ConfigStore.getChannelNo())
                .add("channelSeqNo", ConfigStore.getChannelSeqNo())
                .add("cardNo", bankNo)
                .toJSONObject(), ServiceCodeEnum.QUERY_CARDBIN_1, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged, so the card view keeps its previous
                        // state.
                        Logs.i("my", "查询CarBin请求失败:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            String result = ToolsHelper.decrypt(response);
                            Logs.i("my", "查询CarBin请求成功:" + result);
                            JSONObject json = new JSONObject(result);
                            String statusCode = json.getString("statusCode");
                            // Only a statusCode of "200" with a non-null body changes the UI. Any
                            // other reply, or a parsing exception caught below, leaves the card
                            // view untouched.
                            if ("200".equals(statusCode) && !json.isNull("body")) {
                                JSONObject body = json.getJSONObject("body");
                                // With ret_code "0000" the bank icon is loaded and the name is
                                // shown with the card kind label from ApiConfig.loanTypeName, and
                                // the status is hidden. Any other ret_code shows ret_msg in
                                // statusView, which blocks both SMS sending and the next button.
                                if ("0000".equals(body.getString("ret_code"))) {
                                    cardView.setVisibility(View.VISIBLE);
                                    bankIconView.setVisibility(View.VISIBLE);
                                    bankNameView.setVisibility(View.VISIBLE);
                                    statusView.setVisibility(View.GONE);
                                    SDKImageLoaderHelper.loadImage(bankIconView, body.getString("imgUrl"));
                                    bankNameView.setText(String.format("%s %s", body.getString("bankName"), ApiConfig.loanTypeName(body.getString("cardKind"))));
                                } else {
                                    cardView.setVisibility(View.VISIBLE);
                                    bankIconView.setVisibility(View.GONE);
                                    bankNameView.setVisibility(View.GONE);
                                    statusView.setVisibility(View.VISIBLE);
                                    statusView.setText(body.getString("ret_msg"));
                                }
                                // Needed because the text watcher already ran
                                // updateNextButtonState before this async reply changed the card
                                // view.
                                updateNextButtonState();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void sendSmsCode() {
        // For repay types the entered phone must pass RegexHelper.isMoblie. Otherwise the
        // countdown button is reset and no request is sent.
        if (isRepayType() && !RegexHelper.isMoblie(phoneInput.getTextValue())) {
            countDownButton.reset();
            ToastHelper.showToast("请输入正确的预约手机号！");
            return;
        }

        // The loading dialog is dismissed in both callbacks.
        showLoadingDialog(false, true, "正在发送短信");
        HashMapParams params = new HashMapParams()
                .add("channelNo", ConfigStore.getChannelNo())
                .add("channelSeqNo", ConfigStore.getChannelSeqNo())
                .add("cardNo", bankCardInput.getTextValue());

        // Repay types also send the entered phone and flag true. Other types send only the channel
        // fields and the card number.
        if (isRepayType()) {
            params.add("phoneNo", phoneInput.getTextValue())
                    .add("flag", true);
        }

        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.ADD_REPAY_BANK_SEND_MSG, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the dialog is closed and the countdown reset, so
                        // the user can request again.
                        dismissLoading();
                        countDownButton.reset();
                        Logs.i("my", "短信发送请求失败:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();
                            String result = ToolsHelper.decrypt(response);
                            Logs.i("my", "短信发送请求成功:" + result);
                            JSONObject json = new JSONObject(result);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                if (!json.isNull("body")) {
                                    JSONObject body = json.getJSONObject("body");
                                    // With ret_code "0000" the token and uuid are stored when
                                    // present. A later send overwrites them, while absent keys
                                    // keep the earlier values. Any other ret_code resets the
                                    // countdown.
                                    if ("0000".equals(body.getString("ret_code"))) {
                                        if (!body.isNull("token")) {
                                            token = body.getString("token");
                                        }
                                        if (!body.isNull("uuid")) {
                                            uuid = body.getString("uuid");
                                        }
                                    } else {
                                        countDownButton.reset();
                                    }

                                    // ret_msg is shown for both ret_code outcomes when it is
                                    // present.
                                    if (!body.isNull("ret_msg")) {
                                        ToastHelper.showToast(body.getString("ret_msg"));
                                    }
                                }
                            } else {
                                // A statusCode other than "200" shows statusInfo and resets the
                                // countdown.
                                ToastHelper.showToast(json.getString("statusInfo"));
                                countDownButton.reset();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Set by a sendSmsCode reply and read by submitBindCard. They stay null until an SMS reply
     * carries them.
     */
    String token, uuid;

    private void submitBindCard() {
        // Sends the card number under key "cardno", the typed code, and the stored token and uuid
        // under ADD_REPAY_BANK_CHECK_MSG.
        showLoadingDialog(false, true, "正在加载...");
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                .add("channelNo", ConfigStore.getChannelNo())
                .add("channelSeqNo", ConfigStore.getChannelSeqNo())
                .add("cardno", bankCardInput.getTextValue())
                .add("code", msgCodeInput.getTextValue())
                .add("token", token)
                .add("uuid", uuid)
                .toJSONObject(), ServiceCodeEnum.ADD_REPAY_BANK_CHECK_MSG, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only closes the dialog and logs. The screen stays open
                        // with its inputs, so the user can submit again.
                        dismissLoading();
                        Logs.i("my", "短信验证请求失败:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();
                            String result = ToolsHelper.decrypt(response);
                            Logs.i("my", "短信验证请求成功:" + result);
                            JSONObject json = new JSONObject(result);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                if (!json.isNull("body")) {
                                    JSONObject body = json.getJSONObject("body");
                                    // With ret_code "0000" the screen returns RESULT_OK with isOk
                                    // true and closes. Otherwise ret_msg is shown and the screen
                                    // stays open for another attempt.
                                    if ("0000".equals(body.getString("ret_code"))) {
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("isOk", true));
                                        finish();
                                    } else {
                                        ToastHelper.showToast(body.getString("ret_msg"));
                                    }
                                }
                            } else {
                                ToastHelper.showToast(json.getString("statusInfo"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="*******************内部方法*******************">

    private boolean isRepayType() {
        // Only "1" and "2" count as repay types. A null type is handled by equals on the literal,
        // so it simply returns false.
        return "1".equals(this.type) || "2".equals(this.type);
    }

    // </editor-fold>
}

/*
 * Signs a debit agreement for a bank card passed in by the caller, confirmed with an SMS code.
 * sendSms sends the card number with the session user, token and phone from ApiConfig, and keeps
 * qpid and token from a matching reply. verifySms sends the typed code with those kept values, so
 * sendSms has to succeed first. After a verified code a success state screen opens, and when it
 * returns this screen finishes with RESULT_OK and isOk true. Back finishes with RESULT_CANCELED
 * and isOk false.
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

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.button.CountDownButton;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class BankSignActivity extends BaseActivity {

    /**
     * Passes the card number under "bankno". A null activity makes this a no-op.
     */
    public static void start(Activity activity, String bankNo, ActivityResultCallback callback) {
        if (activity == null)
            return;

        startActivityForResult(activity, BankSignActivity.class, new HashMapParams().add("bankno", bankNo), callback);
    }

    // <editor-fold desc="变量" defaultstate="collapsed">

    MDEditText msgCodeInput;
    CountDownButton countDownButton;
    CheckBox agreementCheckBox;
    Button nextButton;

    /**
     * Read from the launch bundle and sent as accountNo when the SMS is requested.
     */
    String bankNo;

    // </editor-fold>

    // <editor-fold desc="*******************生命周期*******************" defaultstate="collapsed">

    @Override
    protected void handleArguments(Bundle bundle) {
        this.bankNo = bundle.getString("bankno");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_bank_sign;
    }

    @Override
    protected void initView() {
        setTitleBar("协议签约", null);

        findViewById(R.id.view_open_account).setVisibility(View.GONE);

        msgCodeInput = findViewById(R.id.md_msgcode);
        // The title masks ApiConfig.sessionChannel with hidePhone. sendSms sends the same value as
        // phone.
        msgCodeInput.setTitle(String.format("预留手机号%s的短信验证码", RegexHelper.hidePhone(ApiConfig.sessionChannel)));
        countDownButton = findViewById(R.id.countdown);
        agreementCheckBox = findViewById(R.id.checkbox);
        nextButton = findViewById(R.id.btn_next);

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

        // All three views share one listener that dispatches on view id. A null view is skipped.
        bindClickListeners(this.countDownButton);
        bindClickListeners(findViewById(R.id.tvBtn_xy));
        bindClickListeners(nextButton);
    }

    @Override
    protected boolean shouldInterceptBack() {
        // Back reports cancellation with isOk false so the caller's callback can tell it apart
        // from a signed agreement.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("isOk", false));
        finish();
        return super.shouldInterceptBack();
    }

    // </editor-fold>

    // <editor-fold desc="*******************UI事件*******************" defaultstate="collapsed">

    private void bindClickListeners(View view) {
        if (view == null)
            return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids that are not listed are ignored. Only the agreement link, the countdown and
                // the next button are bound.
                int viewId = v.getId();
                if (viewId == R.id.tvBtn_xy) {
                    SDKWebViewActivity.start(activity, ApiConfig.getRelProtocolUrl());
                } else if (viewId == R.id.countdown) {
                    sendSms();
                } else if (viewId == R.id.btn_next) {
                    verifySms();
                }
            }
        });
    }

    private void updateNextButtonState() {
        // The button is enabled and blue only while the agreement is checked and the code field is
        // non-empty. Otherwise it is disabled and grey.
        if (!this.agreementCheckBox.isChecked()) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
        } else {
            if (!TextUtils.isEmpty(this.msgCodeInput.getTextValue())) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.color.sdk_btn_blue);
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="******************网络请求*******************" defaultstate="collapsed">

    private void sendSms() {
        // The loading dialog is dismissed in both callbacks.
        showLoading();
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                .add("accountNo", this.bankNo)
                .add("memberNo", ApiConfig.sessionUserId)
                .add("token", ApiConfig.sessionToken)
                .add("phone", ApiConfig.sessionChannel)
                .toJSONObject(), ServiceCodeEnum.BANK_SIGN_SEND_MSG, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows a toast with the request id and resets the
                        // countdown for a retry.
                        Logs.i("my", "扣款银行卡签约发短信失败:" + e.toString());
                        ToastHelper.showToast("扣款银行卡签约发短信失败" + id);
                        dismissLoading();
                        countDownButton.reset();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();
                            String result = ToolsHelper.decrypt(response);
                            Logs.i("my", "扣款银行卡签约发短信成功:" + result);
                            JSONObject json = new JSONObject(result);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                JSONObject body = json.getJSONObject("body");
                                // With ret_code "SXF000000" the qpid and token are kept when
                                // present, and this token replaces the stored field. It is
                                // separate from ApiConfig.sessionToken, which went into the
                                // request. Any other ret_code shows ret_msg but leaves the
                                // countdown running.
                                if ("SXF000000".equals(body.getString("ret_code"))) {
                                    if (!body.isNull("qpid")) {
                                        qpId = body.getString("qpid");
                                    }

                                    if (!body.isNull("token")) {
                                        token = body.getString("token");
                                    }

                                    ToastHelper.showToast("短信发送成功");
                                } else {
                                    ToastHelper.showToast(body.getString("ret_msg"));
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
     * Null until a matching sendSms reply sets them. verifySms sends them as token and qpId.
     */
    String qpId, token;

    /**
     * Sends the typed code with the session member number and the values kept by sendSms under
     * BANK_SIGN_CHECK_MSG.
     */
    private void verifySms() {
        showLoading();
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                .add("msgCode", this.msgCodeInput.getTextValue())
                .add("memberNo", ApiConfig.sessionUserId)
                .add("token", token)
                .add("qpId", qpId)
                .toJSONObject(), ServiceCodeEnum.BANK_SIGN_CHECK_MSG, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "扣款银行卡签约验证短信失败:" + e.toString());
                        ToastHelper.showToast("验证短信失败" + id);
                        dismissLoading();
                        // A network failure also resets the countdown, so a new code can be
                        // requested.
                        countDownButton.reset();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();
                            String result = ToolsHelper.decrypt(response);
                            Logs.i("my", "扣款银行卡签约验证短信成功:" + result);
                            JSONObject json = new JSONObject(result);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                JSONObject body = json.getJSONObject("body");
                                if ("SXF000000".equals(body.getString("ret_code"))) {

                                    // When the state screen returns, this screen sets RESULT_OK
                                    // with isOk true and finishes, whatever result code the state
                                    // screen returned.
                                    StateActivity.startSuccess(activity, "签约结果", "签约成功", new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            setResult(Activity.RESULT_OK, new Intent().putExtra("isOk", true));
                                            finish();
                                        }
                                    });
                                } else {
                                    // Any other ret_code shows ret_msg and keeps the screen open
                                    // for another attempt.
                                    ToastHelper.showToast(body.getString("ret_msg"));
                                }
                            } else {
                                ToastHelper.showToast(json.getString("statusInfo"));
                                countDownButton.reset();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    // </editor-fold>
}

/*
 * First step of registration, reached through start(), which opens the agreement page and launches
 * this screen only when that page returns RESULT_OK, optionally with a preset phone number.
 * Tapping the countdown button runs a chain: the phone is checked with CHECK_REGISTER, and only a
 * "0000" retcode leads to an SMS send through OPT_MSGCODE. A successful send reveals the code and
 * invite fields. Text watchers on all three fields keep the next button enabled only while the
 * input passes the local rules. The next button verifies the code through OPT_MSGCODE again, and
 * on success hands the phone, the stored mPhoneCode and the invite code to SetLoginPwdActivity
 * before closing this screen.
 */
package com.xy.sxsdk.activity.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.comm.AgreementActivity;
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
import com.xy.sxsdk.view.edit.util.EditHelper;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 注册-注册页
 */
public class RegisterMainActivity extends BaseActivity {

    /**
     * Send-code button; reset() is called on network errors and on non-"0000" retcodes from the
     * check and send requests, but not when a response fails to parse.
     */
    CountDownButton mCountdownButton;
    MDEditText mPhoneEdit;
    MDEditText mMsgCodeEdit;
    MDEditText mInviteCodeEdit;
    /**
     * Filled from the "defaultPhone" extra; null when start() was given a null phone, and when
     * non-empty it is prefilled and locked in initView.
     */
    String mDefaultPhone;

    Button mNextButton;
    /**
     * Set from the optional "phoneCode" field of a successful send response; it stays null if no
     * send succeeded or the field was absent or JSON null, and is passed on unchanged as the next
     * screen's secAnswer.
     */
    String mPhoneCode;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_register;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        mDefaultPhone = bundle.getString("defaultPhone");
    }

    @Override
    protected void initView() {
        setTitleBar("", null).setTitleLineVisible(false);

        mCountdownButton = findViewById(R.id.countdown);
        mPhoneEdit = findViewById(R.id.md_phone);
        mMsgCodeEdit = findViewById(R.id.md_msgcode);
        mInviteCodeEdit = findViewById(R.id.md_commend);
        mNextButton = findViewById(R.id.btn_next);

        // Validates the phone before the countdown proceeds, showing a toast on failure; isMoblie
        // runs twice, once for the toast and once for the return value.
        mCountdownButton.setCheckListener(new CountDownButton.CheckListener() {
            @Override
            public boolean check() {
                String phoneValue = mPhoneEdit.getTextValue();
                if (!RegexHelper.isMoblie(phoneValue)) {
                    ToastHelper.showToast("请输入正确的手机号");
                }
                return RegexHelper.isMoblie(phoneValue);
            }
        });

        // Both buttons share one listener shape that dispatches on the clicked view's id, so the
        // ids here must match the branches in bindClickListeners.
        bindClickListeners(mCountdownButton);
        bindClickListeners(findViewById(R.id.btn_next));

        // 添加文本监听器
        mPhoneEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        mMsgCodeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        mInviteCodeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        // A preset phone is locked against editing, so the number shown is the one passed to
        // start().
        if (!TextUtils.isEmpty(mDefaultPhone)) {
            mPhoneEdit.setText(mDefaultPhone);
            EditHelper.setEditable(mPhoneEdit.getEditText(), false);
        }
    }


    /**
     * Any failing rule greys and disables the button and returns early. Example: a valid phone
     * with code "12345" stops at the length check (5 ≠ 6). With code "123456" and invite "abc"
     * (length 3), it stops at the invite check. With an empty invite, it reaches the enabled
     * branch.
     */
    private void updateNextButtonState() {
        String phone = mPhoneEdit.getTextValue();
        String msgCode = mMsgCodeEdit.getTextValue();
        String inviteCode = mInviteCodeEdit.getTextValue();

        // 检查手机号是否有效
        if (!RegexHelper.isMoblie(phone)) {
            mNextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            mNextButton.setEnabled(false);
            return;
        }

        // 检查验证码是否为6位
        if (msgCode.length() != 6) {
            mNextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            mNextButton.setEnabled(false);
            return;
        }
        // 检查邀请码是否为空、6位或者11位
        if (inviteCode.length() != 0 && inviteCode.length() != 6 && inviteCode.length() != 11) {
            mNextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            mNextButton.setEnabled(false);
            return;
        }

        // 所有条件都满足，启用按钮
        mNextButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
        mNextButton.setEnabled(true);
    }


    private void bindClickListeners(View v) {
        if (v == null) return;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The phone is re-validated on click before the network chain starts; an invalid
                // number only shows a toast.
                if (id == R.id.countdown) {
                    String phoneValue = mPhoneEdit.getTextValue();
                    if (RegexHelper.isMoblie(phoneValue)) {
                        checkPhoneRegistered(phoneValue);
                    } else {
                        ToastHelper.showToast("请输入正确的手机号");
                    }
                } else if (id == R.id.btn_next) {
                    String phoneValue = mPhoneEdit.getTextValue();
                    String msgCode = mMsgCodeEdit.getTextValue();
                    String inviteCode = mInviteCodeEdit.getTextValue();
                    verifySmsCode(phoneValue, msgCode, inviteCode);
                }
            }
        });
    }


    //检查该手机号是否已注册
    private void checkPhoneRegistered(final String phone) {
        // This non-cancelable loading dialog is not dismissed on the success path here; it stays
        // open into sendSmsCode, whose callbacks close it.
        showLoadingNotCancelable();
        JSONObject params = new HashMapParams()
                .add("phoneno", phone)
                .toJSONObject();
        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params, ServiceCodeEnum.CHECK_REGISTER, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "检查是否已注册请求失败" + e.toString());
                        dismissLoading();
                        mCountdownButton.reset();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            String decryptStr = ToolsHelper.decrypt(response);
                            Logs.i("my", "检查是否已注册请求成功" + decryptStr);

                            // A missing key in the decrypted response throws; the catch below then
                            // only dismisses loading and leaves the countdown as it is.
                            JSONObject reJson = new JSONObject(decryptStr)
                                    .getJSONObject("checkInfoExistRspMsg")
                                    .getJSONObject("msgrsp");
                            String retcode = reJson.getString("retcode");
                            // Only "0000" continues to the SMS send with the dialog still showing;
                            // any other retcode shows the server's retshow text and re-arms the
                            // countdown.
                            if ("0000".equals(retcode)) {
                                sendSmsCode(phone);
                            } else {
                                dismissLoading();
                                ToastHelper.showToast(reJson.getString("retshow"));
                                mCountdownButton.reset();
                            }
                        } catch (Exception e) {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Called only from the successful registration check. It uses OPT_MSGCODE with typeName "0",
     * while verifySmsCode uses the same service code with typeName "1".
     */
    private void sendSmsCode(final String phone) {
        JSONObject params = new HashMapParams()
                .add("phoneNo", phone)
                .add("noteContent", "4")
                .add("typeName", "0")
                .toJSONObject();
        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params, ServiceCodeEnum.OPT_MSGCODE, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "发送短信请求失败" + e.toString());
                        ToastHelper.showToast("短信发送失败" + e.toString());
                        dismissLoading();
                        mCountdownButton.reset();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Dismissing first means each response path, including a parse
                            // failure, closes the dialog opened in checkPhoneRegistered.
                            dismissLoading();

                            String decryptStr = ToolsHelper.decrypt(response);
                            Logs.i("my", "短信发送请求成功" + decryptStr);
                            JSONObject reJson = new JSONObject(decryptStr)
                                    .getJSONObject("eCodeRspMsg")
                                    .getJSONObject("msgrsp");
                            String retcode = reJson.getString("retcode");
                            if ("0000".equals(retcode)) {
                                ToastHelper.showToast("短信验证码已发送，请注意查收!");
                                // isNull covers both a missing key and a JSON null, so an earlier
                                // mPhoneCode value is kept in either case.
                                if (!reJson.isNull("phoneCode")) {
                                    mPhoneCode = reJson.getString("phoneCode");
                                }
                                // The code and invite fields become visible only after a send
                                // succeeds.
                                mMsgCodeEdit.setVisibility(View.VISIBLE);
                                mInviteCodeEdit.setVisibility(View.VISIBLE);
                            } else {
                                ToastHelper.showToast(reJson.getString("retshow"));
                                mCountdownButton.reset();
                            }

                        } catch (Exception ignored) {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Sends the typed code with typeName "1". On failure the countdown is left untouched, so the
     * user can retype the code without resending.
     */
    private void verifySmsCode(final String phone, final String msgCode, final String inviteCode) {
        showLoadingNotCancelable();
        JSONObject params = new HashMapParams()
                .add("phoneNo", phone)
                .add("phoneCode", msgCode)
                .add("typeName", "1")
                .toJSONObject();
        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params, ServiceCodeEnum.OPT_MSGCODE, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "验证短信请求失败" + e.toString());
                        ToastHelper.showToast("短信验证失败" + e.toString());
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();

                            String decryptStr = ToolsHelper.decrypt(response);
                            Logs.i("my", "短信验证请求成功" + decryptStr);

                            JSONObject reJson = new JSONObject(decryptStr)
                                    .getJSONObject("eCodeRspMsg")
                                    .getJSONObject("msgrsp");
                            String retcode = reJson.getString("retcode");
                            if ("0000".equals(retcode)) {
                                // mPhoneCode goes into the secAnswer parameter of
                                // SetLoginPwdActivity.start. finish() removes this screen so Back
                                // does not return to it.
                                SetLoginPwdActivity.start(activity, phone, mPhoneCode, inviteCode);
                                finish();
                            } else {
                                ToastHelper.showToast(reJson.getString("retshow"));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * A null activity returns silently. If the agreement page returns any result other than
     * RESULT_OK, nothing is opened.
     */
    public static void start(final Activity activity, final String phone) {
        if (activity == null) {
            return;
        }
        AgreementActivity.start(activity, ApiConfig.getRegisterProtocolUrl(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                //同意协议
                if (resultCode == Activity.RESULT_OK) {
                    activity.startActivity(new Intent(activity, RegisterMainActivity.class)
                            .putExtra("defaultPhone", phone));
                }
            }
        });
    }


}

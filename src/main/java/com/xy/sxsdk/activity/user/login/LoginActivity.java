/*
 * Signs a user in with a phone number and a password typed into a PassGuardEdit. initView clears
 * the session fields and connects both inputs to updateLoginButton. login first asks
 * JsonData.getPwdyz for a key id, then posts a LOGIN request carrying that id and the AES
 * ciphertext of the password. A 0000 reply fills the static session fields in ApiConfig and ends
 * through finishWithResult, whose behaviour depends on the type extra set by the two static
 * launchers.
 */
package com.xy.sxsdk.activity.user.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.passguard.PassGuardEdit;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.user.forget.loginpwd.ForgetLoginPwdMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.NetworkHelper;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ReqApiCallBack;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.edit.util.EditHelper;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    EditText phoneEdit;
    PassGuardEdit pwdEdit;
    Button loginButton;
    /**
     * type is "1" only when started through startForPhone; otherwise it defaults to the empty
     * string.
     */
    String phone, type;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_login;
    }

    @Override
    protected void handleArguments(Bundle data) {
        phone = data.getString("phone");
        type = data.getString("type", "");
    }

    /**
     * A back press counts as a cancelled login, so the caller gets the same result as from the
     * close button before the base class decides whether to intercept.
     */
    @Override
    protected boolean shouldInterceptBack() {
        finishWithResult(false);
        return super.shouldInterceptBack();
    }

    @Override
    protected void initView() {
        // Session fields are cleared each time this screen builds its views, before a new login
        // reply can set them.
        ApiConfig.clearSessionFields();
        loginButton = findViewById(R.id.btn_next);
        phoneEdit = findViewById(R.id.et_phone);
        // A supplied phone is shown and locked. It is set before the text listener is attached, so
        // it does not call updateLoginButton, and the button keeps its layout state until the
        // password changes.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            EditHelper.setEditable(phoneEdit, false);
        }
        pwdEdit = findViewById(R.id.et_pwd);
        JsonData.initPassGuard(pwdEdit, "", null);
        phoneEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateLoginButton();
            }
        });
        pwdEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateLoginButton();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
        findViewById(R.id.tvBtn_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetLoginPwdMainActivity.start(activity, null);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Shows loading, then runs two asynchronous steps: getPwdyz supplies params whose id becomes
     * keyId, and only after that is the login request built and sent. Each failure path dismisses
     * the loading indicator itself.
     */
    private void login() {
        showLoading();
        JsonData.getPwdyz(pwdEdit, new ReqApiCallBack() {
            @Override
            public void success(Object data) {
                handleParams((HashMapParams) data);
            }

            public void handleParams(HashMapParams params) {
                // The member block carries the phone text and pwdEdit's AES ciphertext, never the
                // plain password.
                OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(new HashMapParams()
                        .add("keyId", params.getStringValue("id"))
                        .add("checkflag", "1")
                        .add("sysflag", "EM")
                        .add("clientip", NetworkHelper.getOutNetIp("172.16.0.1"))
                        .add("member", new HashMapParams().add("phoneNo", phoneEdit.getText().toString())
                                        .add("loginPwd", pwdEdit.getAESCiphertext())
                        ).toJSONObject(), ServiceCodeEnum.LOGIN, 1)).execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "登录请求失败" + e.toString());
                        ToastHelper.showToast("登录失败" + e.toString());
                        dismissLoading();
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            // Dismissed first so the indicator goes away even when decryption or
                            // parsing below throws into the empty catch.
                            dismissLoading();
                            String decryptData = ToolsHelper.decrypt(response);
                            Logs.i("my", "登录请求成功");
                            // Expects memberRspMsg.msgrsp in the decrypted JSON; a missing key
                            // throws, and the reply is dropped without any message to the user.
                            JSONObject msgrsp = new JSONObject(decryptData).getJSONObject("memberRspMsg").getJSONObject("msgrsp");
                            if ("0000".equals(msgrsp.getString("retcode"))) {
                                ApiConfig.sessionUserId = msgrsp.getString("memberno");
                                ApiConfig.sessionToken = msgrsp.getString("tokenstr");
                                ApiConfig.sessionChannel = phoneEdit.getText().toString();
                                // authInfo is optional. It is read only when present, non-null and
                                // a JSON object, and each of documentname and userid is copied
                                // only if non-null.
                                if (!msgrsp.isNull("authInfo")) {
                                    if (msgrsp.get("authInfo") instanceof JSONObject) {
                                        JSONObject authInfo = msgrsp.getJSONObject("authInfo");
                                        if (!authInfo.isNull("documentname")) {
                                            ApiConfig.sessionExtra = authInfo.getString("documentname");
                                        }
                                        if (!authInfo.isNull("userid")) {
                                            ApiConfig.sessionOrderId = authInfo.getString("userid");
                                        }
                                    }
                                }
                                finishWithResult(true);
                            } else {
                                // Any other retcode shows the server's retshow text and keeps the
                                // screen open for another attempt.
                                ToastHelper.showToast(msgrsp.getString("retshow"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void fail(String errMsg) {
                dismissLoading();
                ToastHelper.showToast(errMsg);
            }
        });
    }

    /**
     * With type "1", a success opens RepayBankListActivity instead of returning a result, and a
     * cancel just finishes. Otherwise the intent comes back with isOk true under RESULT_OK or
     * false under RESULT_CANCELED.
     */
    private void finishWithResult(boolean isSucc) {
        if (isSucc) {//登录成功
            if ("1".equals(type)) {
                RepayBankListActivity.start(activity);
            } else {
                setResult(RESULT_OK, getIntent().putExtra("isOk", true));
                finish();
            }
        } else {
            if ("1".equals(type)) {
                finish();
            } else {
                setResult(RESULT_CANCELED, getIntent().putExtra("isOk", false));
                finish();
            }
        }
    }

    /**
     * Needs at least 6 phone characters and a password of 8 to 16 characters inclusive. For
     * example, an 11-digit phone with a 7-character password stays disabled, and an 8-character
     * password enables it.
     */
    private void updateLoginButton() {
        if (phoneEdit.getText().toString().length() < 6) {
            loginButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            loginButton.setEnabled(false);
        } else {
            if (pwdEdit.getLength() >= 8 && pwdEdit.getLength() <= 16) {
                loginButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
                loginButton.setEnabled(true);
            } else {
                loginButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * 启动登录页面，通过回调接口获取登录结果
     */
    public static void startWithCallback(Activity activity, String phone, ActivityResultCallback callback) {
        // A null activity returns silently and an invalid phone shows a toast. No type extra is
        // passed, so the result path of finishWithResult is used.
        if (activity == null) return;
        if (!RegexHelper.isMoblie(phone)) {
            ToastHelper.showToast("您的手机号码不正确");
            return;
        }
        BaseActivity.startActivityForResult(activity, LoginActivity.class, new HashMapParams().add("phone", phone), callback);
    }

    /**
     * 启动
     *
     * @param activity 当前页面
     * @param phone    手机号码
     */
    public static void startForPhone(Activity activity, String phone) {
        // Unlike startWithCallback, this does not check the phone and uses startActivity, so no
        // result comes back. Type "1" makes a successful login continue to RepayBankListActivity.
        if (activity == null) return;
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .putExtra("phone", phone).putExtra("type", "1"));
    }
}

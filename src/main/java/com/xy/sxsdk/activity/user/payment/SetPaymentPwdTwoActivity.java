/*
 * Second step of setting a payment password. The user re-enters the six digits, and the MD5 digest
 * is compared with the one from step one. On a match, JsonData.getPwdyz yields an id, and
 * submitPayPassword sends it as paykeyId together with this entry's AES ciphertext, the session
 * member number, the current token and a flag. The decrypted reply decides the next move: 0000
 * opens OpenAccountMainActivity and asks ActStackHelper to close this package's activities,
 * UPM_0313 switches the flag to 02 for the next submit, and any other code sets it back to 01.
 * Back returns the latest token to step one.
 */
package com.xy.sxsdk.activity.user.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.user.openaccount.OpenAccountMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ReqApiCallBack;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.edit.PasswordEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class SetPaymentPwdTwoActivity extends BaseActivity {

    String token;
    String aesPassword;
    String md5Password;
    PasswordEditText passwordInput;
    /**
     * Sent as flagpaypwd. It starts at 01, becomes 02 after a UPM_0313 reply and returns to 01 on
     * any other failure code.
     */
    String payPwdFlag="01";

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_user_set_paypwd_two;
    }

    @Override
    protected boolean shouldInterceptBack() {
        // hand the latest token back to the first step
        setResult(RESULT_OK, getIntent().putExtra("tokenU", token));
        // setResult runs before finish so that step one's ActivityResultCallback receives the
        // token. The base class return value then decides the rest of the back handling.
        finish();
        return super.shouldInterceptBack();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // The keys match the ones launch writes into its HashMapParams.
        aesPassword = arguments.getString("passAES");
        md5Password = arguments.getString("passMD5");
        token = arguments.getString("tokenU");
    }

    @Override
    protected void initView() {
        setTitleBar("", null);
        setTitleLineVisible(false);
        passwordInput = findViewById(R.id.et_pwd);
        passwordInput.setOnPasswordFullListener(new PasswordEditText.OnPasswordFullListener() {
            @Override
            public void onPasswordFull(String password) {
                passwordInput.StopPassGuardKeyBoard();
            }
        });
        passwordInput.setTopView(findViewById(R.id.ll_bottom));

        // the next button is only enabled once all 6 digits are entered
        passwordInput.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                if (passwordInput.getLength() == 6) {
                    findViewById(R.id.btn_next).setBackgroundColor(Color.parseColor("#006ace"));
                    findViewById(R.id.btn_next).setEnabled(true);
                } else {
                    findViewById(R.id.btn_next).setBackgroundColor(Color.parseColor("#BBBBBB"));
                    findViewById(R.id.btn_next).setEnabled(false);
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field holds step one's digest, and the check below compares the two.
                String confirmMd5Password = passwordInput.getMD5();
                // A true result from checkMatch ends the click before the comparison or any
                // request.
                if (passwordInput.checkMatch()) return;

                // The comparison is on digests. For example, 123456 entered in both steps gives
                // equal MD5 strings and passes, while 123457 here shows the mismatch toast and
                // sends nothing.
                if (!md5Password.equals(confirmMd5Password)) {
                    ToastHelper.showToast("两次密码输入不一致，请重新输入");
                    return;
                }
                // The loading dialog stays up across both requests. It is dismissed in getPwdyz's
                // fail branch or in either callback of submitPayPassword.
                showLoading();
                // The returned params supply the "id" sent as paykeyId. On failure the loading
                // closes, the message shows and the keyboard is hidden.
                JsonData.getPwdyz(passwordInput, new ReqApiCallBack() {
                    @Override
                    public void success(Object data) {
                        HashMapParams params = (HashMapParams) data;
                        // The ciphertext sent to the server is read from this screen's field after
                        // getPwdyz succeeds.
                        submitPayPassword(params.getStringValue("id"), passwordInput.getAESCiphertext());
                    }

                    @Override
                    public void fail(String msg) {
                        dismissLoading();
                        ToastHelper.showToast(msg);
                        hideKeyboard();
                    }
                });
            }
        });
    }

    private void submitPayPassword(String paykeyId, String aesCiphertext) {
        // Wraps the payload with SetJsonHeadReqMsg under service code SET_PAY_PASSWORD. The member
        // number comes from ApiConfig and the token from the field, which may have been refreshed
        // by an earlier reply.
        String requestJson = JsonData.SetJsonHeadReqMsg(new HashMapParams().add("paykeyId",paykeyId).add("memberNo", ApiConfig.sessionUserId).add("payPwd", aesCiphertext).add("tokenU", token).add("flagpaypwd", payPwdFlag).toJSONObject(), ServiceCodeEnum.SET_PAY_PASSWORD, 1);
        OkMgrHelper.createRequestBody(requestJson).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    dismissLoading();
                    // The body is decrypted before parsing, and the result is read from
                    // setPayPwdRspMsg.msgrsp. If parsing fails, the rest of the handling is
                    // skipped, but loading has already been dismissed.
                    String json = ToolsHelper.decrypt(response);
                    Logs.i("my", "设置支付密码请求成功");
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("setPayPwdRspMsg").getJSONObject("msgrsp");
                    // A tokenU in the reply replaces the field before retcode is checked, so a
                    // retry and the back result both carry the newest token.
                    if (!jsonObject.isNull("tokenU")) {
                        token = jsonObject.getString("tokenU");
                    }
                    String retcode = jsonObject.getString("retcode");
                    if ("0000".equals(retcode)) {
                        ToastHelper.showToast("设置成功");
                        OpenAccountMainActivity.launch(activity);
                        // Passes the package name of this class, which is also the package of step
                        // one, so both password steps are targeted after the account screen
                        // starts.
                        ActStackHelper.getInstance().finishPackageNameActivity(SetPaymentPwdTwoActivity.class.getPackage().getName());
                    } else if ("UPM_0313".equals(retcode)) {
                        // the next submission is sent with flag "02"
                        payPwdFlag="02";
                        ToastHelper.showToast("请再次重新提交");
                    } else {
                        payPwdFlag="01";
                        ToastHelper.showToast(jsonObject.getString("retshow"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the exception is shown and logged. The flag and token keep
                // their values for the next tap.
                ToastHelper.showToast("设置支付密码错误" + e.toString());
                Logs.i("my", "设置支付密码错误" + e.toString());
                dismissLoading();
            }
        });
    }

    /**
     * Started for result so that the callback from step one receives the token when this screen is
     * left with back.
     */
    public static void launch(BaseActivity activity, String token, String md5Password, String aesPassword, ActivityResultCallback callback) {
        if (activity == null) return;
        activity.startActivityForResult(SetPaymentPwdTwoActivity.class, new HashMapParams()
                .add("passMD5", md5Password)
                .add("tokenU", token)
                .add("passAES", aesPassword), callback);
    }
}

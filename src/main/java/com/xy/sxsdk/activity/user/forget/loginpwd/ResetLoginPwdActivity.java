/*
 * Final step of the forgotten-password flow. The user types the new password twice in
 * PassGuardEdit fields, and the entries are compared and checked locally. A key is then fetched
 * through JsonData.getPwdyz, and the encrypted password is posted with memberNo and uuid to the
 * reset service. memberNo and uuid arrive through handleArguments from the bundle that start
 * builds. On a 200 ret_code, the screen finishes with RESULT_OK and an isOk extra, which the
 * earlier screens pass back to their own callers.
 */
package com.xy.sxsdk.activity.user.forget.loginpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.passguard.PassGuardEdit;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ReqApiCallBack;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ResetLoginPwdActivity extends BaseActivity {
    PassGuardEdit pwdOneEdit;
    PassGuardEdit pwdTwoEdit;
    Button nextButton;

    /**
     * Set from the "uuid" and "memberNo" keys written by start; a field is null if its key is
     * missing.
     */
    private String uuid;
    private String memberNo;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_forget_reset_loginpwd;
    }

    @Override
    protected void handleArguments(Bundle argumentBundle) {
        this.uuid=argumentBundle.getString("uuid");
        this.memberNo=argumentBundle.getString("memberNo");
    }

    @Override
    protected void initView() {
        setTitleBar("找回登录密码",null);

        nextButton = findViewById(R.id.btn_next);
        pwdOneEdit = findViewById(R.id.et_pwd_one);
        pwdTwoEdit = findViewById(R.id.et_pwd_two);


        JsonData.initPassGuard(pwdOneEdit,"",null);
        JsonData.initPassGuard(pwdTwoEdit,"",null);

        pwdOneEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        pwdTwoEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality is tested on the values returned by getMD5 for each field, not on the
                // fields' text.
                String pwdOne = pwdOneEdit.getMD5();
                String pwdTwo = pwdTwoEdit.getMD5();
                if (TextUtils.isEmpty(pwdOne)) {
                    ToastHelper.showToast("请输入登录密码");
                    return;
                }

                if (TextUtils.isEmpty(pwdTwo)) {
                    ToastHelper.showToast("请输入确认密码");
                    return;
                }

                if (!pwdOne.equals(pwdTwo)) {
                    ToastHelper.showToast("两次密码输入不一致，请重新输入");
                    return;
                }

                // Length and pattern are checked only on the second field, after the two entries
                // have already matched. On failure, both fields are cleared so the user enters the
                // password again from scratch.
                if (pwdTwoEdit.getLength() < 8 || !pwdTwoEdit.checkMatch()) {
                    pwdOneEdit.clear();
                    pwdTwoEdit.clear();
                    ToastHelper.showToast("登录密码须由8-16位数字、字母或符号混合组成。");
                    return;
                }
                // The loading dialog stays up across the key request and the reset request; fail
                // and the reset callbacks dismiss it.
                showLoadingNotCancelable();
                // success casts its result to HashMapParams and sends its keystr as keyid,
                // together with the AES ciphertext of the second field.
                JsonData.getPwdyz(pwdTwoEdit, new ReqApiCallBack() {
                    @Override
                    public void success(Object result) {
                        handleKeyResponse((HashMapParams) result);
                    }

                    private void handleKeyResponse(HashMapParams keyParams) {
                        resetPassword(keyParams.getStringValue("keystr"), pwdTwoEdit.getAESCiphertext());
                    }

                    @Override
                    public void fail(String msg) {
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * The same ciphertext fills both password and passreword, because the two entries were already
     * confirmed equal.
     */
    private void resetPassword(String keyId, String aesPwdStr) {
        HashMapParams params=new HashMapParams();
        params.add("keyid",keyId)
                .add("memberNo",memberNo)
                .add("password",aesPwdStr)
                .add("passreword",aesPwdStr)
                .add("uuid",uuid);
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.FORGET_LOGIN_PWD_RESET, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                Logs.i("my", "重置登录密码失败:" + e.toString());
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    dismissLoading();
                    String decryptData = ToolsHelper.decrypt(response);
                    Logs.i("my", "重置登录密码成功:" + decryptData);
                    JSONObject jsonObject = new JSONObject(decryptData);
                    String statusCode = jsonObject.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!jsonObject.isNull("body")) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String retCode = body.getString("ret_code");
                            if ("200".equals(retCode)) {
                                ToastHelper.showToast("重置成功");
                                // Returning RESULT_OK is what makes the earlier screens' callbacks
                                // forward the result and finish.
                                setResult(RESULT_OK,new Intent().putExtra("isOk",true));
                                finish();
                            } else {
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        }
                    } else {
                        ToastHelper.showToast(jsonObject.getString("statusInfo"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Next is enabled once both fields hold at least 8 characters; 8 and 7 keeps it disabled. The
     * upper bound and character mix are checked only on click.
     */
    private void updateNextButtonState() {
        if (pwdOneEdit.length()>=8 &&  pwdTwoEdit.length()>=8) {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_blue);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Ignores a null activity; otherwise passes memberNo and uuid in the argument bundle that
     * handleArguments reads.
     */
    public static void start(Activity activity, String memberNo, String uuid, ActivityResultCallback callback){
        if(activity==null){return;}
        startActivityForResult(activity,ResetLoginPwdActivity.class, new HashMapParams().add("memberNo", memberNo).add("uuid", uuid), callback);
    }

}

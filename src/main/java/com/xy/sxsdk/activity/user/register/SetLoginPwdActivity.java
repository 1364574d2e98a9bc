/*
 * Second step of registration: the user sets a login password for the phone, secAnswer and invite
 * code received from start(). validatePassword checks the two entries for emptiness and equality,
 * then checks the length and checkMatch rules; a failure on those last rules clears both fields.
 * JsonData.getPwdyz then supplies key data whose "id" goes to submitRegister together with the AES
 * ciphertext of the second field. A "0000" REGISTER response stores the token and member details
 * in ApiConfig's static session fields, then opens RealNameMainActivity and closes this screen.
 * The loading dialog opened before the key request is closed by the key failure callback or by the
 * register callbacks.
 */
package com.xy.sxsdk.activity.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.user.realname.RealNameMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ReqApiCallBack;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.edit.MDPassEditText;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 注册-设置登录密码页
 */
public class SetLoginPwdActivity extends BaseActivity {
    MDPassEditText mFirstPwdEdit;
    MDPassEditText mSecondPwdEdit;

    /**
     * Read from the extras in handleArguments; each is null when start() passed null for it.
     */
    String mInviteCode;
    /**
     * Holds whatever RegisterMainActivity passed as secAnswer, which is the phoneCode from its
     * send response; it is sent as secAnswer1.
     */
    String mSecAnswer;
    String mPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_user_set_loginpwd;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        mInviteCode = bundle.getString("inviteCode");
        mSecAnswer = bundle.getString("secAnswer");
        mPhone = bundle.getString("phone");
    }


    @Override
    protected void initView() {
        setTitleBar("", null);
        setTitleLineVisible(false);

        mFirstPwdEdit = findViewById(R.id.md_firstpwd);
        mSecondPwdEdit = findViewById(R.id.md_secondpwd);

        bindClickListeners(findViewById(R.id.btn_next));
    }

    private void bindClickListeners(View root) {
        if (root == null) return;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_next) {
                    validatePassword();
                }
            }
        });
    }

    /**
     * Emptiness and equality are judged on the digests returned by getMD5, not on the raw text.
     */
    private void validatePassword() {
        String firstPwd = mFirstPwdEdit.getEditText().getMD5();
        String secondPwd = mSecondPwdEdit.getEditText().getMD5();

        if (TextUtils.isEmpty(firstPwd)) {
            ToastHelper.showToast("请输入登录密码");
            return;
        }

        if (TextUtils.isEmpty(secondPwd)) {
            ToastHelper.showToast("请输入确认密码");
            return;
        }

        if (!firstPwd.equals(secondPwd)) {
            ToastHelper.showToast("两次密码输入不一致，请重新输入");
            return;
        }
        // Length and checkMatch are checked only on the second field, which is enough because the
        // digests already matched. Example: "abc1234" has length 7, so both fields are cleared and
        // the rule toast is shown.
        if (mSecondPwdEdit.getEditText().getLength() < 8 || !mSecondPwdEdit.getEditText().checkMatch()) {
            mFirstPwdEdit.getEditText().clear();
            mSecondPwdEdit.getEditText().clear();

            ToastHelper.showToast("登录密码须由8-16位数字、字母或符号混合组成。");

            return;
        }

        // Stays open across the key request and registration; fail() or the submitRegister
        // callbacks dismiss it.
        showLoadingNotCancelable();

        JsonData.getPwdyz(mSecondPwdEdit.getEditText(), new ReqApiCallBack() {
            @Override
            public void success(Object data) {
                // The success data is cast to HashMapParams and read for its "id" entry.
                onPwdKeyReceived((HashMapParams) data);
            }

            public void onPwdKeyReceived(HashMapParams params) {
                // The key "id" and the ciphertext both come from this key response and the same
                // second password field, and they are sent together as keystr and loginPwd.
                submitRegister(params.getStringValue("id"), mSecondPwdEdit.getEditText().getAESCiphertext());
            }


            @Override
            public void fail(String msg) {
                dismissLoading();
            }
        });
    }


    private void submitRegister(String keyId, String password) {
        // memberStatus "1" and fromType "00" are fixed values; the phone and secAnswer1 come from
        // the start() extras.
        HashMapParams params = new HashMapParams()
                .add("keystr", keyId)
                .add("member", new HashMapParams()
                        .add("phoneNo", mPhone)
                        .add("loginPwd", password)
                        .add("memberStatus", "1")
                        .add("fromType", "00")
                        .add("secAnswer1", mSecAnswer)
                );
        // unit_id is added only for a non-empty invite code, so an empty invite from step one is
        // left out of the request.
        if (!TextUtils.isEmpty(mInviteCode)) {
            params.add("unit_id", mInviteCode);
        }

        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.REGISTER, 1))
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 Logs.i("my", "设置登录密码请求失败" + e.toString());
                                 ToastHelper.showToast("注册错误" + e.toString());
                                 dismissLoading();

                             }

                             @Override
                             public void onResponse(String response, int id) {
                                 try {
                                     // Dismissed before parsing, so a malformed response still
                                     // closes the dialog; the empty catch then leaves the user on
                                     // this screen.
                                     dismissLoading();
                                     String decryptStr = ToolsHelper.decrypt(response);
                                     // 响应中含会话令牌，不写入日志
                                     Logs.i("my", "设置登录密码请求成功");
                                     JSONObject reJson = new JSONObject(decryptStr)
                                             .getJSONObject("mMemberRspMsg")
                                             .getJSONObject("msgrsp");
                                     String retcode = reJson.getString("retcode");
                                     if ("0000".equals(retcode)) {
                                         // The session token is overwritten only when the response
                                         // carries a non-null tokenstr.
                                         if (!reJson.isNull("tokenstr")) {
                                             ApiConfig.sessionToken = (reJson.getString("tokenstr"));
                                         }
                                         // The member block is read only when it is a JSON object.
                                         // A missing memberNo, user_id or phoneNo throws into the
                                         // empty catch, which skips the success toast and
                                         // navigation after some session fields may already be
                                         // set.
                                         if (!reJson.isNull("member") && (reJson.get("member") instanceof JSONObject)) {
                                             JSONObject memberJson = reJson.getJSONObject("member");
                                             //获取用户id
                                             ApiConfig.sessionUserId = memberJson.getString("memberNo");
                                             ApiConfig.sessionOrderId = memberJson.getString("user_id");
                                             //获取手机号
                                             ApiConfig.sessionChannel = memberJson.getString("phoneNo");
                                         }
                                         ToastHelper.showToast("注册成功");
                                         // Real-name verification opens next, and finish() keeps
                                         // the password screen out of the back stack.
                                         RealNameMainActivity.start(activity);
                                         finish();
                                     } else {
                                         ToastHelper.showToast(reJson.getString("retshow"));
                                     }
                                 } catch (Exception ignored) {
                                 }
                             }
                         }
                );
    }


    /**
     * A null activity returns silently. The extra keys here must match those read in
     * handleArguments.
     */
    public static void start(Activity activity, String phone, String secAnswer, String inviteCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SetLoginPwdActivity.class)
                .putExtra("phone", phone)
                .putExtra("secAnswer", secAnswer)
                .putExtra("inviteCode", inviteCode);
        activity.startActivity(intent);
    }

}

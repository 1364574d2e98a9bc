/*
 * Conditional second step of the forgotten-password flow. It collects the user's real name and an
 * 18-character ID number entered in a PassGuardEdit, and posts them with the phone and uuid passed
 * in through start and read back in handleArguments. A successful check returns a memberNo and a
 * new uuid, which open ResetLoginPwdActivity. A RESULT_OK from that screen is passed up to this
 * screen's caller, and then this screen finishes.
 */
package com.xy.sxsdk.activity.user.forget.loginpwd;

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
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ForgetLoginPwdValidateRealNameActivity extends BaseActivity {

    EditText realNameEdit;
    PassGuardEdit idCardEdit;
    Button nextButton;
    /**
     * Filled from the bundle built in start under the keys "uuid" and "phone"; Bundle.getString
     * leaves a field null if its key is missing.
     */
    String uuid;
    String phone;

    @Override
    protected void handleArguments(Bundle argumentBundle) {
        this.uuid=argumentBundle.getString("uuid");
        this.phone=argumentBundle.getString("phone");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_forget_loginpwd_validate_realname;
    }

    @Override
    protected void initView() {
        setTitleBar("忘记登录密码", null);
        realNameEdit=findViewById(R.id.et_realname);
        idCardEdit=findViewById(R.id.et_idcard);
        nextButton=findViewById(R.id.btn_next);

        // The ID field is set up through JsonData.initIDPassGuard before any listener is attached
        // to it.
        JsonData.initIDPassGuard(idCardEdit);

        realNameEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        idCardEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });

    }

    /**
     * Next is enabled when the name is non-empty and the ID text is exactly 18 characters; 17 or
     * 19 characters keep it gray. The name is not trimmed, so a single space counts as filled.
     */
    private void updateNextButtonState(){
        String realNameStr=realNameEdit.getText().toString();
        String idCardStr=idCardEdit.getText().toString();
        if(TextUtils.isEmpty(realNameStr)==false && idCardStr.length()==18){
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_blue);
            nextButton.setEnabled(true);
        }else{
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        }
    }

    private void submitRealName() {
        showLoadingNotCancelable();
        HashMapParams params=new HashMapParams();
        // phone and uuid are the values handed over by start, not read from any field on this
        // screen.
        params.add("phoneno",phone)
                .add("globalname",realNameEdit.getText().toString())
                .add("globalid",idCardEdit.getText().toString())
                .add("uuid",uuid);
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.FORGET_LOGIN_PWD_VALIDATE_IDCARD, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                Logs.i("my", "实名信息验证请求失败:" + e.toString());
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    dismissLoading();
                    String decryptData = ToolsHelper.decrypt(response);
                    Logs.i("my", "实名信息验证请求成功:" + decryptData);
                    JSONObject jsonObject = new JSONObject(decryptData);
                    String statusCode = jsonObject.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!jsonObject.isNull("body")) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String retCode = body.getString("ret_code");
                            // On success, the response's own uuid and memberNo, blank when absent,
                            // are passed to the reset screen.
                            if ("200".equals(retCode)) {
                                String uuidStr=body.isNull("uuid")?"":body.getString("uuid");
                                String memberNo=body.isNull("memberNo")?"":body.getString("memberNo");
                                ResetLoginPwdActivity.start(activity, memberNo, uuidStr, new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // Only RESULT_OK is forwarded; a cancelled reset leaves
                                        // this screen showing so the user can retry.
                                        if(resultCode==RESULT_OK){
                                            setResult(RESULT_OK,data);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // ret_msg is read with getString, so if it is missing the
                                // JSONException lands in the catch below and no toast appears.
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        }
                    } else {
                        ToastHelper.showToast(jsonObject.getString("statusInfo"));
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Ignores a null activity; otherwise packs phone and uuid into a HashMapParams for
     * handleArguments to read back.
     */
    public static void start(Activity activity, String phone, String uuid, ActivityResultCallback callback){
        if(activity==null){return;}
        startActivityForResult(activity, ForgetLoginPwdValidateRealNameActivity.class, new HashMapParams().add("phone",phone).add("uuid",uuid),callback);
    }
}

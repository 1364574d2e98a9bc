/*
 * Drives the first step of recovering a forgotten login password. The user enters a phone number
 * and requests an SMS code, then submits the number and the code for server validation.
 * sendMsgCode keeps the uuid the server returns in a field, and validateMsgCode sends it back with
 * the code, so sending the code is meant to happen first. On a successful validation, the server's
 * flag picks the next screen. When that screen finishes with RESULT_OK, this activity passes the
 * same result data to its own caller and closes, so the whole chain reports back through the
 * callback given to start.
 */
package com.xy.sxsdk.activity.user.forget.loginpwd;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.view.button.CountDownButton;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ForgetLoginPwdMainActivity extends BaseActivity {

    private EditText mobileEdit;
    private EditText msgCodeEdit;
    /**
     * Clicking it sends the code request; it is reset when sending fails so the user can ask for
     * another code.
     */
    CountDownButton countDownButton;
    Button nextButton;

    /**
     * Server token from the last successful send-code response. It stays null until such a
     * response arrives and is blank if the body had no uuid; validateMsgCode posts it as it is.
     */
    String uuid;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_forget_loginpwd_validate_msgcode;
    }

    @Override
    protected void initView() {
        setTitleBar("忘记登录密码", null);
        mobileEdit=findViewById(R.id.et_moblie);
        msgCodeEdit=findViewById(R.id.et_msgcode);
        countDownButton=findViewById(R.id.countdown);
        nextButton=findViewById(R.id.btn_next);


        // The returned value is handed to CountDownButton; false is returned, with a toast, when
        // the number fails RegexHelper.isMoblie.
        countDownButton.setCheckListener(new CountDownButton.CheckListener() {
            @Override
            public boolean check() {
                if (!RegexHelper.isMoblie(mobileEdit.getText().toString())) {
                    ToastHelper.showToast("请输入正确的手机号");
                    return false;
                }
                return true;
            }
        });

        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgCode();
            }
        });

        // Both fields re-evaluate the Next button on every edit, so its state always follows the
        // current pair of values.
        mobileEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        msgCodeEdit.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateMsgCode();
            }
        });
    }

    /**
     * Next is enabled only when the phone passes RegexHelper.isMoblie and the code is exactly 6
     * characters long. For example, a valid number with code "12345" stays gray and disabled, and
     * typing a sixth character turns it blue and enabled. The characters are not checked to be
     * digits here.
     */
    private void updateNextButtonState(){
        String mobileStr=mobileEdit.getText().toString();
        String msgCodeStr=msgCodeEdit.getText().toString();
        if(RegexHelper.isMoblie(mobileStr) && msgCodeStr.length()==6){
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_blue);
            nextButton.setEnabled(true);
        }else{
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        }
    }

    private void sendMsgCode() {
        showLoadingDialog(false, true, "正在发送短信");
        HashMapParams params=new HashMapParams();
        params.add("phoneno",mobileEdit.getText().toString());
        // Wraps the phone number as the request body under the send-message service code; the
        // callback runs once a response or a transport failure comes back.
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.FORGET_LOGIN_PWD_SEND_MSG, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                // Resets the countdown after a transport failure so another code can be requested
                // at once.
                countDownButton.reset();
                Logs.i("my", "短信发送请求失败:" + e.toString());
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    dismissLoading();
                    // The raw response goes through ToolsHelper.decrypt and is then parsed as
                    // JSON, with statusCode at the top level and the operation result under body.
                    String decryptData = ToolsHelper.decrypt(response);
                    Logs.i("my", "短信发送请求成功:" + decryptData);
                    JSONObject jsonObject = new JSONObject(decryptData);
                    String statusCode = jsonObject.getString("statusCode");
                    // There are two levels of status: statusCode covers the envelope, and ret_code
                    // inside body covers the operation. A non-200 ret_code leaves the previous
                    // uuid in place but still shows ret_msg when present.
                    if ("200".equals(statusCode)) {
                        if (!jsonObject.isNull("body")) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String retCode = body.getString("ret_code");
                            if ("200".equals(retCode)) {
                                // A missing or JSON-null uuid is stored as an empty string, not
                                // null.
                                uuid = body.isNull("uuid") ? "" : body.getString("uuid");
                            }
                            if(!body.isNull("ret_msg")){
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        }
                    } else {
                        ToastHelper.showToast(jsonObject.getString("statusInfo"));
                        // An envelope failure also resets the countdown, while a ret_code failure
                        // inside body does not.
                        countDownButton.reset();
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Posts phone, code and the stored uuid; the server's answer decides which screen comes next.
     */
    private void validateMsgCode() {
        showLoadingNotCancelable();
        HashMapParams params=new HashMapParams();
        params.add("phoneno",mobileEdit.getText().toString())
                .add("code",msgCodeEdit.getText().toString())
                .add("uuid",uuid);
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.FORGET_LOGIN_PWD_VALIDATE_MSG, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                Logs.i("my", "短信验证请求失败:" + e.toString());
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    dismissLoading();
                    String decryptData = ToolsHelper.decrypt(response);
                    Logs.i("my", "短信验证请求成功:" + decryptData);
                    JSONObject jsonObject = new JSONObject(decryptData);
                    String statusCode = jsonObject.getString("statusCode");
                    if ("200".equals(statusCode)) {
                        if (!jsonObject.isNull("body")) {
                            JSONObject body = jsonObject.getJSONObject("body");
                            String retCode = body.getString("ret_code");
                            if ("200".equals(retCode)) {
                                // uuid, flag and memberNo fall back to empty strings when absent,
                                // so a missing flag ends in the flag error toast.
                                String uuidStr=body.isNull("uuid")?"":body.getString("uuid");
                                String flag=body.isNull("flag")?"":body.getString("flag");
                                String memberNo=body.isNull("memberNo")?"":body.getString("memberNo");
                                // flag "0": reset directly, "1": real-name verification required first
                                if("0".equals(flag)){
                                    // The reset screen gets memberNo and the uuid from this
                                    // validation response, not the one from sending the code. Only
                                    // RESULT_OK is forwarded; any other result leaves this screen
                                    // open for another attempt.
                                    ResetLoginPwdActivity.start(activity, memberNo, uuidStr, new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if(resultCode==RESULT_OK){
                                                setResult(RESULT_OK,data);
                                                finish();
                                            }
                                        }
                                    });
                                }else if("1".equals(flag)){
                                    // The real-name screen gets the phone number as currently
                                    // typed, because it sends phoneno itself and has no memberNo
                                    // yet.
                                    ForgetLoginPwdValidateRealNameActivity.start(activity, mobileEdit.getText().toString(), uuidStr, new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if(resultCode==RESULT_OK){
                                                setResult(RESULT_OK,data);
                                                finish();
                                            }
                                        }
                                    });
                                }else{
                                    ToastHelper.showToast("flag错误");
                                }
                            } else {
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
     * Does nothing for a null activity; otherwise opens this screen with no arguments and routes
     * its result to callback.
     */
    public static void start(Activity activity, ActivityResultCallback callback){
        if(activity==null){return;}
        startActivityForResult(activity,ForgetLoginPwdMainActivity.class,null,callback);
    }

}

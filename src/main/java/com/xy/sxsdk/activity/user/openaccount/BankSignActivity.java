/*
 * Binds a bank card through SMS verification, either right after an account is opened or as a
 * standalone agreement signing. Card details come in through the launch bundle, and initView wires
 * up the code field, the agreement checkbox and the three clickable views. Tapping the countdown
 * button requests an SMS. A successful reply stores a token and a sequence id in fields, and
 * signContract later sends these back with the typed code. When signing succeeds, a result screen
 * is shown, and its return closes every activity in this package.
 */
package com.xy.sxsdk.activity.user.openaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.LocationHelper;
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
    View openAccountView;
    TextView successText,descText;
    MDEditText smsCodeEdit;
    CountDownButton countDownButton;
    CheckBox agreeCheckBox;
    Button nextButton;
    /**
     * 账号
     */
    String bankNo;
    /**
     * 卡安全码
     */
    String cvn2Code;
    /**
     * 有效期
     */
    String expiredDate;
    /**
     * Copied unchanged from the bundle and sent with both the SMS request and the sign request.
     */
    String bindType;
    /**
     * Only the value "1" switches the screen into open-account mode; see isOpenAccount.
     */
    String accountType;

    /**
     * seqToken and seqId stay null until an SMS reply carries them, and requests send an empty
     * string in their place until then. Each later SMS request sends back the last values
     * received.
     */
    String seqToken;
    String seqId;


    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_bank_sign;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // Each field is read by key, so a key missing from the bundle leaves its field null.
        bankNo = bundle.getString("bankno");
        cvn2Code = bundle.getString("cvn2");
        expiredDate = bundle.getString("expired");
        bindType = bundle.getString("bindType");
        accountType = bundle.getString("type");
    }

    @Override
    protected void initView() {
        // The title, the visibility of the open-account block and the success texts all read
        // accountType, so they depend on handleArguments having already stored it.
        setTitleBar(isOpenAccount() ? "开户成功":"协议签约",null);
        openAccountView = findViewById(R.id.view_open_account);
        openAccountView.setVisibility(isOpenAccount()? View.VISIBLE:View.GONE);

        descText = findViewById(R.id.tv_openaccount_desc);
        successText = findViewById(R.id.tv_success);

        if(isOpenAccount()){
            successText.setText("开户成功");
            descText.setText("恭喜您成功开立示例机构电子账号");
        }

        smsCodeEdit = findViewById(R.id.md_msgcode);
        // The phone number shown masked here, ApiConfig.sessionChannel, is the same value
        // sendSmsCode sends as the mobile parameter.
        smsCodeEdit.setTitle(String.format("预留手机号%s的短信验证码",RegexHelper.hidePhone(ApiConfig.sessionChannel)));
        countDownButton = findViewById(R.id.countdown);
        agreeCheckBox = findViewById(R.id.checkbox);
        nextButton = findViewById(R.id.btn_next);

        // Both the text watcher and the checkbox listener call updateNextButton, so a change to
        // either input re-evaluates whether the sign button is usable.
        smsCodeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButton();
            }
        });
        bindClick(countDownButton);
        bindClick(findViewById(R.id.tvBtn_xy));
        bindClick(nextButton);
    }

    /**
     * One listener per view dispatches on the view id. The null check skips a view that
     * findViewById did not find, so the other bindings still happen.
     */
    private void bindClick(View view){
        if(view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tvBtn_xy) {
                    SDKWebViewActivity.start(activity, ApiConfig.getRelProtocolUrl());
                } else if (id == R.id.countdown) {
                    sendSmsCode();
                }else if(id == R.id.btn_next){
                    signContract();
                }
            }
        });
    }


    /**
     * 发送短信请求
     */
    private void sendSmsCode() {
        // The loading dialog is dismissed on every path of the callback. The countdown is reset on
        // a network error or a non-success retcode, which lets the user request a new code.
        showLoadingDialog(false,true,"正在发送短信");
        JSONObject params = new HashMapParams()
                .add("memberno", ApiConfig.sessionUserId)
                .add("accountno",bankNo)
                .add("cvn2",cvn2Code)
                .add("expired",expiredDate)
                .add("bindType",bindType)
                .add("mobile", ApiConfig.sessionChannel)
                .add("seqtoken",seqToken == null ? "" :seqToken)
                .add("seqid",seqId == null ? "" : seqId)
                .add("gps", LocationHelper.getLocation2Str(activity))
                .add("newAuthFlag","1")
                .toJSONObject();

        // The reply is decrypted and then read at checkCardAndSendMessRspMsg.msgrsp, where a
        // retcode of "0000" means success. The token and seqid are each overwritten only when
        // present and non-null, so a reply missing one keeps the earlier value. Any other retcode
        // shows the server's retshow text.
        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params, ServiceCodeEnum.BINDCARD_SEND_MSG,1))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleSmsResponse(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        Logs.i("my","发送短信请求失败"+e.toString());
                        ToastHelper.showToast("短信发送失败"+e.toString());
                        countDownButton.reset();
                    }

                    public void handleSmsResponse(String result,int id){
                        try {
                            dismissLoading();
                            String response = ToolsHelper.decrypt(result);
                            Logs.i("my","发送短信请求成功:"+response);
                            JSONObject json = new JSONObject(response)
                                    .getJSONObject("checkCardAndSendMessRspMsg")
                                    .getJSONObject("msgrsp");
                            String code = json.getString("retcode");
                            if("0000".equals(code)){
                                if(!json.isNull("token")) seqToken = json.getString("token");
                                if(!json.isNull("seqid")) seqId = json.getString("seqid");
                                ToastHelper.showToast("短信发送成功");
                            }else{
                                ToastHelper.showToast(json.getString("retshow"));
                                countDownButton.reset();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Sends the typed code together with the same card fields used for the SMS. Here the token
     * goes under the key "token", while the SMS request uses "seqtoken". The loading dialog cannot
     * be cancelled while the request runs.
     */
    private void signContract() {
        showLoadingNotCancelable();
        JSONObject params = new HashMapParams()
                .add("smcode", smsCodeEdit.getTextValue())
                .add("memberno", ApiConfig.sessionUserId)
                .add("accountno",bankNo)
                .add("cvn2",cvn2Code)
                .add("expired",expiredDate)
                .add("bindType",bindType)
                .add("gps", LocationHelper.getLocation2Str(this))
                .add("token",seqToken == null? "" : seqToken)
                .add("seqid",seqId == null? "" :seqId)
                .add("newAuthFlag","1")
                .toJSONObject();
        // The reply is read at checkCodeRspMsg.msgrsp, and "0000" opens the success screen; any
        // other code only shows a toast with retshow.
        OkMgrHelper.createRequestBody(JsonData.SetJsonHeadReqMsg(params, ServiceCodeEnum.BINDCARD_CHECK_MSG,1))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleSignResponse(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        Logs.i("my","签约请求发送失败"+e.toString());
                        ToastHelper.showToast("签约请求发送失败"+e.toString());
                    }

                    public void handleSignResponse(String result,int id){
                        try {
                            dismissLoading();
                            String response = ToolsHelper.decrypt(result);
                            Logs.i("my","签约请求发送成功:"+response);
                            JSONObject json = new JSONObject(response)
                                    .getJSONObject("checkCodeRspMsg")
                                    .getJSONObject("msgrsp");

                            String code = json.getString("retcode");
                            if("0000".equals(code)){
                                StateActivity.startSuccess(activity, "签约结果", "签约成功", new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // With RESULT_OK, the repayment bank list is started
                                        // before the cleanup below. That list lives in a different
                                        // package, so it survives the cleanup. Any other result
                                        // code skips it, and the activities are still closed.
                                        if(resultCode == RESULT_OK){
                                            RepayBankListActivity.start(activity);
                                        }
                                        // Finishes the activities whose package is
                                        // com.xy.sxsdk.activity.user.openaccount, taken from this
                                        // class, which includes this screen.
                                        ActStackHelper.getInstance().finishPackageNameActivity(BankSignActivity.class.getPackage().getName());
                                    }
                                });

                            }else{
                                ToastHelper.showToast(json.getString("retshow"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The button is enabled and turned blue only when the agreement is checked and the code is
     * non-empty. Otherwise it is disabled and gray. For example, checked with an empty code gives
     * disabled; checked with "1" gives enabled. The length and format of the code are not checked.
     */
    private void updateNextButton(){
        if(!agreeCheckBox.isChecked()){
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        }
        String smsCode = smsCodeEdit.getTextValue();
        if(TextUtils.isEmpty(smsCode)){
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.color.sdk_btn_gray);
            return;
        }
        nextButton.setEnabled(true);
        nextButton.setBackgroundResource(R.color.sdk_btn_blue);

    }

    /**
     * A null accountType, or any value other than "1", selects signing mode.
     */
    private boolean isOpenAccount(){
        return "1".equals(accountType);
    }

}

/*
 * Loan-application confirm screen. On creation it shows a loading dialog and asks the server for
 * the pending application's details, then fills amount, term, repayment mode and purpose from the
 * reply. The next button submits the application. On success it calls
 * ActStackHelper.finishAllActivity, opens the "doing" screen of ApplyLoanStateActivity and
 * finishes. Both requests take identity and channel values from ConfigStore, wrap them with
 * JsonData and a ServiceCodeEnum code, and decrypt the reply with ToolsHelper before checking
 * statusCode and then body.ret_code.
 */
package com.xy.sxsdk.activity.business.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class ApplyLoanActivity extends BaseActivity {
    /**
     * Filled only from the apply-info reply; a view keeps its layout text when its field is
     * missing.
     */
    TextView loanMoneyText,monthText,repayModeText,loanPurposeText;
    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_apply_commit;
    }

    @Override
    protected void initView(){
        super.initView();
        setTitleBar("申请贷款",null);
        loanMoneyText= findViewById(R.id.tv_loan_money);
        monthText= findViewById(R.id.tv_mouth);
        repayModeText= findViewById(R.id.tv_type);
        loanPurposeText= findViewById(R.id.tv_use);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitApply();
            }
        });
        // Started right away, so the details begin loading as soon as the views are bound.
        requestApplyInfo();
    }


    /**
     * Uses the cancelable loading variant. Dismissing the dialog does not cancel the request, so a
     * later reply still updates the views.
     */
    private void requestApplyInfo() {
        showLoading();
        HashMapParams params=new HashMapParams();
        params.add("channel_no", ConfigStore.getChannelNo());
        params.add("channel_seq_no", ConfigStore.getChannelSeqNo());
        params.add("certid", ConfigStore.getCertId());
        params.add("certtype", "Ind01");
        params.add("request_type", ConfigStore.getRequestType());
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.APPLY_LOAN_INFO,1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure the error is logged and the request id is
                        // appended to the toast; the views keep their defaults.
                        Logs.i("my", "获取申请信息失败:"+e.toString());
                        ToastHelper.showToast("获取申请信息错误"+id);
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleApplyInfoResult(response, id);
                    }

                    public void handleApplyInfoResult(String response, int id) {
                        try {
                            // The dialog is closed before parsing, so a decrypt or JSON error,
                            // which the catch swallows, cannot leave it on screen.
                            dismissLoading();
                            String plaintext = ToolsHelper.decrypt(response);
                            Logs.i("my", "获取申请信息成功:" + plaintext);
                            JSONObject json = new JSONObject(plaintext);
                            String statusCode = json.getString("statusCode");
                            // Two checks must pass: statusCode "200" in the envelope, then
                            // ret_code "000000" inside body. Each failure shows the message from
                            // its own level.
                            if ("200".equals(statusCode)) {
                                JSONObject body=json.getJSONObject("body");
                                String ret_code=body.getString("ret_code");
                                if("000000".equals(ret_code)){
                                    // isNull is true for both a missing key and JSON null, so an
                                    // absent field leaves its view unchanged. Example: apply_amt
                                    // "5000" is shown as "5000元".
                                    if(!body.isNull("apply_amt")){
                                        loanMoneyText.setText(String.format("%s元", body.getString("apply_amt")));
                                    }
                                    if(!body.isNull("trem_mouth")){
                                        monthText.setText(String.format("%s月", body.getString("trem_mouth")));
                                    }
                                    if(!body.isNull("repay_mode")){
                                        // ApiConfig turns the server's repayment-mode and
                                        // loan-purpose codes into display names.
                                        repayModeText.setText(ApiConfig.repaymentTypeName(body.getString("repay_mode")));
                                    }
                                    if(!body.isNull("loan_purpose_code")){
                                        loanPurposeText.setText(ApiConfig.purchaseTypeName(body.getString("loan_purpose_code")));
                                    }
                                }else{
                                    ToastHelper.showToast(body.getString("ret_msg"));
                                }
                            } else {
                                ToastHelper.showToast(json.getString("statusInfo"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void commitApply() {
        // Uses the non-cancelable variant while the submission is in flight.
        showLoadingNotCancelable();
        HashMapParams params=new HashMapParams();
        params.add("channel_no",ConfigStore.getChannelNo());
        params.add("channel_seq_no",ConfigStore.getChannelSeqNo());
        params.add("global_id",ConfigStore.getCertId());
        params.add("global_type","Ind01");
        // Each dot in the stored dates is replaced with a slash, so "a.b.c" is sent as "a/b/c".
        params.add("idcard_enddate",ConfigStore.getIdCardEndTime().replace(".","/"));
        params.add("idcard_startdate", ConfigStore.getIdCardStartTime().replace(".", "/"));
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.COMMIT_APPLY_LOAN,1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the dialog is closed; a transport failure shows no message.
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleCommitResult(response, id);
                    }

                    public void handleCommitResult(String response, int id) {
                        try {
                            dismissLoading();
                            String plaintext = ToolsHelper.decrypt(response);
                            Logs.i("my", "获取申请信息成功:" + plaintext);
                            JSONObject json = new JSONObject(plaintext);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                JSONObject body=json.getJSONObject("body");
                                String ret_code=body.getString("ret_code");
                                if("000000".equals(ret_code)){
                                    //跳转处理中
                                    ActStackHelper.getInstance().finishAllActivity();
                                    // finishAllActivity has already run and the new screen
                                    // registers itself only in its own onCreate, so it is not part
                                    // of that call. activity is an Activity, so the screen starts
                                    // in the current task without FLAG_ACTIVITY_NEW_TASK. finish
                                    // then removes this screen through BaseActivity.finish.
                                    ApplyLoanStateActivity.startDoingState(activity);
                                    finish();
                                }else{
                                    ToastHelper.showToast(body.getString("ret_msg"));
                                }
                            } else {
                                ToastHelper.showToast(json.getString("statusInfo"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * 启动申请贷款
     * @param context
     */
    public static void startApplyLoanActivity(Activity context){
        // A null context is ignored. No extras are sent, so handleArguments receives the empty
        // Bundle from handleIntent.
        if(context==null){
            return;
        }
        Intent intent=new Intent(context,ApplyLoanActivity.class);
        context.startActivity(intent);
    }
}

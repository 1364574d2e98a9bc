/*
 * Shows the contract summary for a loan application and submits the contract signing.
 * handleArguments stores the bank name and card number from the launch extras, and initView uses
 * them for the bank line. initView then starts queryApplyInfo, whose callback fills the summary
 * views and saves the contract start and end dates. The next button calls submitContract.
 * submitContract needs those saved dates and sends them with the displayed loan amount. Its reply
 * opens a StateActivity result screen, and the activity stack is then trimmed by this class's
 * package name.
 */
package com.xy.sxsdk.activity.business.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.activity.comm.StateActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.MathHelpter;
import com.xy.sxsdk.helper.RegexHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 合同签订界面
 */
public class SignContractActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_contract_sign;
    }

    /**
     * Bank name and card number, read from the extras that start puts in. They are used only for
     * the bank line in initView.
     */
    String bankName,bankNo;
    @Override
    protected void handleArguments(Bundle bundle) {
        bankName = bundle.getString("bankName");
        bankNo = bundle.getString("bankNo");
    }
    TextView nameView;
    TextView idCardView;
    TextView loanAmountView;
    TextView termView;
    TextView bankView;
    TextView repayModeView;
    TextView monthlyPaymentView;
    TextView periodView;
    TextView loanPurposeView;
    CheckBox agreeCheckBox;
    Button nextButton;
    @Override
    protected void initView() {
        setTitleBar("合同签订", null);
        nameView = findViewById(R.id.tv_name);
        idCardView = findViewById(R.id.tv_idcard);
        loanAmountView = findViewById(R.id.tv_loan_money);
        termView = findViewById(R.id.tv_mouth);
        bankView = findViewById(R.id.tv_bank);
        repayModeView = findViewById(R.id.tv_type);
        monthlyPaymentView = findViewById(R.id.tv_forech_money);
        periodView = findViewById(R.id.tv_time);
        loanPurposeView = findViewById(R.id.tv_use);
        agreeCheckBox = findViewById(R.id.checkbox);
        nextButton = findViewById(R.id.btn_next);
        // The bank line is the name followed, in parentheses, by RegexHelper.endSubstring(bankNo,
        // 4). Both values come from extras, so initView depends on handleArguments having run
        // first.
        bankView.setText(String.format("%s(%s)",bankName, RegexHelper.endSubstring(bankNo,4)));
        // Each toggle sets the button's background and its enabled state together. Checked gives
        // the active drawable and enables the button; unchecked grays it and disables it.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nextButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
                    nextButton.setEnabled(false);
                }
            }
        });
        // The two agreement links open ApiConfig's type-2 and type-3 agreement URLs in
        // SDKWebViewActivity. Its start method always loads by GET.
        findViewById(R.id.tvBtn_xy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getAgreementUrlType2());
            }
        });
        findViewById(R.id.tvBtn_xy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getAgreementUrlType3());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContract();
            }
        });

        // The query starts as soon as the views are bound. Its callback fills them and supplies
        // the dates that submitContract checks.
        queryApplyInfo();

    }

    /**
     * Set only together, and only by a successful query whose body carries both dates. They stay
     * null until then, which is how submitContract detects that no usable query result exists.
     */
    String startDate,endDate;
    /**
     * Asks for the applicant's loan application, keyed by channel number, channel sequence number
     * and the certificate ID from ConfigStore. A loading dialog stays up until a callback arrives.
     */
    private void queryApplyInfo(){
        showLoading();
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                        .add("channel_no", ConfigStore.getChannelNo())
                        .add("channel_seq_no", ConfigStore.getChannelSeqNo())
                        .add("certid", ConfigStore.getCertId())
                        .add("certtype","Ind01")
                        .add("request_type", ConfigStore.getRequestType())
                        .toJSONObject(), ServiceCodeEnum.APPLY_LOAN_INFO, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Dismissed first, so the dialog closes even when decrypting or
                            // parsing below throws.
                            dismissLoading();
                            // The response body arrives encrypted and must be decrypted before it
                            // can be parsed as JSON.
                            String responseStr = ToolsHelper.decrypt(response);
                            Logs.i("my","获取申请信息成功:"+responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Two checks gate the data: the top-level statusCode must be "200" and
                            // the body's ret_code must be "000000". Otherwise the matching server
                            // message (statusInfo or ret_msg) is toasted.
                            if("200".equals(jsonObject.getString("statusCode"))){
                                JSONObject body = jsonObject.getJSONObject("body");
                                if("000000".equals(body.getString("ret_code"))){
                                    // Each field is copied only when present and non-null, so an
                                    // absent field leaves that view's layout text in place.
                                    if(!body.isNull("customer_name")){
                                        nameView.setText(body.getString("customer_name"));
                                    }
                                    if(!body.isNull("certid")){
                                        idCardView.setText(body.getString("certid"));
                                    }
                                    // Dates are taken only as a pair. For example, a body with
                                    // start_date but a null end_date sets neither field, so both
                                    // stay null and submission is refused.
                                    if(!body.isNull("start_date") && !body.isNull("end_date")){
                                        startDate = body.getString("start_date");
                                        endDate = body.getString("end_date");
                                        periodView.setText(String.format("%s-%s",startDate,endDate));
                                    }
                                    if(!body.isNull("apply_amt")){
                                        loanAmountView.setText(body.getString("apply_amt"));
                                    }
                                    if(!body.isNull("trem_mouth")){
                                        termView.setText(body.getString("trem_mouth"));
                                    }
                                    if(!body.isNull("repay_mode")){
                                        repayModeView.setText(ApiConfig.repaymentTypeName(body.getString("repay_mode")));
                                    }
                                    if(!body.isNull("loan_purpose_code")){
                                        loanPurposeView.setText(ApiConfig.purchaseTypeName(body.getString("loan_purpose_code")));
                                    }
                                    // The monthly figure is MathHelpter.div of the amount view's
                                    // text by the term view's text, with 2 as the third argument.
                                    // It runs even when apply_amt or trem_mouth was absent, using
                                    // whatever text those views already held.
                                    monthlyPaymentView.setText(MathHelpter.div(loanAmountView.getText().toString(),
                                            termView.getText().toString(),2));
                                }else{
                                    ToastHelper.showToast(body.getString("ret_msg"));
                                }
                            }else{
                                ToastHelper.showToast(jsonObject.getString("statusInfo"));
                            }
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure the exception is logged, a toast shows the
                        // request id and the dialog closes. The views stay unfilled and the dates
                        // stay null.
                        Logs.i("my","获取申请信息失败:"+e.toString());
                        ToastHelper.showToast("获取申请信息错误"+id);
                        dismissLoading();
                    }
                });

    }

    /**
     * Sends the sign request using the non-cancelable loading variant. It depends on
     * queryApplyInfo having stored both dates.
     */
    private void submitContract(){
        // Without the dates of a successful query there is no contract to submit.
        if (startDate == null || endDate == null) {
            ToastHelper.showToast("获取申请信息错误");
            return;
        }
        showLoadingNotCancelable();
        // contract_amt is read back from the amount view, so it equals the queried apply_amt only
        // when the query set that view. globalid reuses the certificate ID that the query sent as
        // certid.
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(new HashMapParams()
                        .add("ccy","01")
                        .add("cont_startdate", startDate)
                        .add("cont_enddate", endDate)
                        .add("contract_amt",loanAmountView.getText().toString())
                        .add("channel_no", ConfigStore.getChannelNo())
                        .add("channel_seq_no", ConfigStore.getChannelSeqNo())
                        .add("globalid", ConfigStore.getCertId())
                        .add("globaltype","Ind01")
                        .toJSONObject(), ServiceCodeEnum.SIGN_CONTRACT, 1))
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // As in the query, the dialog is dismissed before decrypting, so a
                            // parse failure still closes it. Any exception then ends in the
                            // generic submit-error toast.
                            dismissLoading();
                            String responseStr = ToolsHelper.decrypt(response);
                            Logs.i("my","合同签订提交成功:"+responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if("200".equals(jsonObject.getString("statusCode"))){
                                JSONObject body = jsonObject.getJSONObject("body");
                                if("000000".equals(body.getString("ret_code"))){
                                    // A successful reply without order_status only toasts ret_msg
                                    // and keeps this screen open.
                                    if(!body.isNull("order_status")){
                                        String order_status = body.getString("order_status");
                                        // order_status picks the result screen. "040" opens the
                                        // success layout with the signed text, "025" the same
                                        // layout with the in-progress text, and any other value
                                        // the fail layout with ret_msg. No result callback is
                                        // passed in any case.
                                        if("040".equals(order_status)){
                                            StateActivity.startSuccess(activity,"合同签订结果","合同签订成功",null);
                                            // Every branch trims the stack by this class's package
                                            // name after starting the result screen. StateActivity
                                            // lives in the comm package, so that name does not
                                            // cover it.
                                            ActStackHelper.getInstance().finishPackageNameActivity(SignContractActivity.class.getPackage().getName());
                                        }else if("025".equals(order_status)){
                                            StateActivity.startSuccess(activity,"合同签订结果","合同签订处理中",null);
                                            ActStackHelper.getInstance().finishPackageNameActivity(SignContractActivity.class.getPackage().getName());
                                        }else{
                                            StateActivity.startFail(activity,"合同签订结果",body.getString("ret_msg"));
                                            ActStackHelper.getInstance().finishPackageNameActivity(SignContractActivity.class.getPackage().getName());
                                        }
                                    }else{
                                        ToastHelper.showToast(body.getString("ret_msg"));
                                    }
                                }else{
                                    ToastHelper.showToast(body.getString("ret_msg"));
                                }
                            }else{
                                ToastHelper.showToast(jsonObject.getString("statusInfo"));
                            }
                        }catch (Exception e){
                            ToastHelper.showToast("合同签订提交错误");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // After a transport failure the screen stays open with its dates intact,
                        // so pressing next sends the request again.
                        Logs.i("my","合同签订提交失败:"+e.toString());
                        ToastHelper.showToast("合同签订提交错误"+id);
                        dismissLoading();
                    }
                });

    }


    /**
     * A null context is ignored. The extra keys here must match the ones handleArguments reads.
     */
    public static void start(Activity context,String bankName,String bankNo){
        if(context == null) return;
        context.startActivity(new Intent(context,SignContractActivity.class)
                .putExtra("bankName",bankName)
                .putExtra("bankNo",bankNo));
    }
}

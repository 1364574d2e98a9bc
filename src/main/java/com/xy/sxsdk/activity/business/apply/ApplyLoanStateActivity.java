/*
 * Shows an application result in one of three panels, fail, success or doing, chosen by the
 * "state" extra. The static start methods write the extras, handleArguments copies the ones for
 * that state into fields, and initView sets the title and calls showStateView to toggle the panels
 * and fill their texts. The fail panel's button queries the result again and opens a new state
 * screen with the answer. The success button finishes this screen. The doing button calls
 * ActStackHelper.finishAllActivity and then finishes.
 */
package com.xy.sxsdk.activity.business.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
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

/**
 * 申请贷款状态页面
 * 失败，成功，处理中
 * 
 */
public class ApplyLoanStateActivity extends BaseActivity{

    /**
     * Expected to be "fail", "success" or "doing"; any other value, null included, leaves every
     * panel as the layout defines it.
     */
    String state;
    /**
     * Only the fields for the current state are set. The others keep values from an earlier
     * intent, but showStateView never reads them.
     */
    String title,failTitle,failDesc,
           successTitle,
           doingTitle,doingDesc;
    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_state;
    }

    @Override
    protected void handleArguments(Bundle data) {
        // Read for every state; initView shows it in the title bar.
        title=data.getString("title");
        state=data.getString("state");
        if("fail".equals(state)){
            failTitle=data.getString("failTitle");
            failDesc=data.getString("failDesc");
        }else if("success".equals(state)){
            successTitle=data.getString("successTitle");
        }else if("doing".equals(state)){
            doingTitle=data.getString("doingTitle");
            doingDesc=data.getString("doingDesc");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleBar(title,null);
        showStateView();
    }

    /**
     * 显示状态布局
     */
    private void showStateView() {
       // Each branch shows its own panel and hides the other two, so a state change through
       // onNewIntent leaves only one panel visible.
       if("fail".equals(state)){
           findViewById(R.id.view_fail).setVisibility(View.VISIBLE);
           findViewById(R.id.view_success).setVisibility(View.GONE);
           findViewById(R.id.view_doing).setVisibility(View.GONE);
           ((TextView)findViewById(R.id.tv_fail_title)).setText(failTitle);
           ((TextView)findViewById(R.id.tv_fail_desc)).setText(failDesc);
           ((Button)findViewById(R.id.btn_fail)).setText("继续查询");
           // The retry button runs queryResult, which opens a new state screen once the reply
           // arrives.
           findViewById(R.id.btn_fail).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   queryResult();
               }
           });
       }else if("success".equals(state)){
           findViewById(R.id.view_fail).setVisibility(View.GONE);
           findViewById(R.id.view_success).setVisibility(View.VISIBLE);
           findViewById(R.id.view_doing).setVisibility(View.GONE);
           ((TextView)findViewById(R.id.tv_success)).setText(successTitle);
           (findViewById(R.id.btn_success)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Only finish is called here, while the doing panel also calls
                   // ActStackHelper.finishAllActivity.
                   finish();
               }
           });
       }else if("doing".equals(state)){
           findViewById(R.id.view_fail).setVisibility(View.GONE);
           findViewById(R.id.view_success).setVisibility(View.GONE);
           // The doing button is shown and the countdown hidden on every render, whatever the
           // layout sets.
           findViewById(R.id.view_doing).setVisibility(View.VISIBLE);
           (findViewById(R.id.btn_doing)).setVisibility(View.VISIBLE);
           (findViewById(R.id.tv_countdown)).setVisibility(View.GONE);
           ((TextView)findViewById(R.id.tv_doing_title)).setText(doingTitle);
           ((TextView)findViewById(R.id.tv_doing_desc)).setText(doingDesc);
           (findViewById(R.id.btn_doing)).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // finishAllActivity runs first, then finish removes this screen through
                   // BaseActivity.finish.
                   ActStackHelper.getInstance().finishAllActivity();
                   finish();
               }
           });

       }
    }


    /**
     * Sends the same identity fields as the apply-info request, under the result-check service
     * code, and opens a new state screen with the outcome.
     */
    private void queryResult() {
        showLoadingNotCancelable();
        HashMapParams params=new HashMapParams();
        params.add("channel_no", ConfigStore.getChannelNo());
        params.add("channel_seq_no", ConfigStore.getChannelSeqNo());
        params.add("certid", ConfigStore.getCertId());
        params.add("certtype", "Ind01");
        params.add("request_type", ConfigStore.getRequestType());
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.CHECK_APPLY_LOAN_RESULT,1))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logs.i("my", "获取结果信息失败:"+e.toString());
                        // On a transport failure only a toast appears and this screen stays as it
                        // is.
                        ToastHelper.showToast("查询失败,请检查网络");
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleQueryResult(response, id);
                    }

                    public void handleQueryResult(String response, int id) {
                        try {
                            // The dialog is closed first, so a parse error, which the catch
                            // swallows, cannot leave it open.
                            dismissLoading();
                            String plaintext = ToolsHelper.decrypt(response);
                            Logs.i("my", "获取结果信息成功:" + plaintext);
                            JSONObject json = new JSONObject(plaintext);
                            String statusCode = json.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                JSONObject body=json.getJSONObject("body");
                                String ret_code=body.getString("ret_code");
                                if("000000".equals(ret_code)){
                                    // A missing or null order_status ends the handling with
                                    // nothing shown beyond the closed dialog.
                                    if(!body.isNull("order_status")) {
                                        String order_status = body.getString("order_status");
                                        // "010" and "020" both open the success screen with
                                        // result_msg; any other status opens the fail screen with
                                        // the same message. Example: order_status "030" leads to
                                        // the fail screen.
                                        if ("010".equals(order_status)) {
                                            //成功
                                            startSuccessState(activity, "额度申请结果", body.getString("result_msg"));
                                        } else if ("020".equals(order_status)) {
                                            startSuccessState(activity, "额度申请结果", body.getString("result_msg"));
                                        } else {
                                            //失败
                                            startFailState(activity, "额度申请结果", body.getString("result_msg"));
                                        }
                                    }
                                }else{
                                    //失败
                                    startFailState(activity, "额度申请结果", body.getString("ret_msg"));
                                }
                            } else {
                                //失败
                                startFailState(activity,"额度申请结果",json.getString("statusInfo"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动失败页面
     * @param context
     */
    public static void startFailState(Context context,String title,String desc){
        // title fills both the title bar and failTitle, and desc becomes failDesc. A context that
        // is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires to start an
        // activity from outside an activity's task.
        if(context instanceof Activity) {
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", title)
                    .putExtra("failTitle", title)
                    .putExtra("failDesc", desc)
                    .putExtra("state", "fail")
            );
        }else{
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", title)
                    .putExtra("failTitle", title)
                    .putExtra("failDesc", desc)
                    .putExtra("state", "fail")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 启动成功页面
     * @param context
     */
    public static void startSuccessState(Context context,String title,String desc){
        // desc is stored as successTitle, the only text the success panel shows.
        if(context instanceof Activity) {
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", title)
                    .putExtra("successTitle", desc)
                    .putExtra("state", "success")
            );
        }else{
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", title)
                    .putExtra("successTitle", desc)
                    .putExtra("state", "success")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 启动处理中页面
     * @param context
     */
    public static void startDoingState(Context context){
        // Uses fixed title texts and an empty description, so the doing panel shows no reply data.
        if(context instanceof Activity) {
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", "申请贷款")
                    .putExtra("doingTitle", "审核处理中!")
                    .putExtra("doingDesc", "")
                    .putExtra("state", "doing")
            );
        }else{
            context.startActivity(new Intent(context, ApplyLoanStateActivity.class)
                    .putExtra("title", "申请贷款")
                    .putExtra("doingTitle", "审核处理中!")
                    .putExtra("doingDesc", "")
                    .putExtra("state", "doing")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

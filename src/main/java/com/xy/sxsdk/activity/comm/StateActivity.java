/*
 * Shows one of three result screens, chosen by the "state" extra: "fail", "success" or "doing".
 * handleArguments reads only the extras for that state. initView sets the bar title and calls
 * showState, which shows the matching container and sets up its button. In success, the button and
 * back both return RESULT_OK. In doing, a countdown finishes the screen on its own. startFail and
 * startDoing accept any Context and add FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
 * startSuccess needs an Activity and goes through BaseActivity.startActivityForResult with a
 * callback.
 */
package com.xy.sxsdk.activity.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;

public class StateActivity extends BaseActivity {

    /**
     * 失败界面
     */
    String failTitle,failDesc;
    /**
     * 成功界面
     */
    String successTitle;
    /**
     * 处理中
     */
    String doingTitle,doingDesc;
    /**
     * Countdown length for the doing state. It is read only when state is "doing".
     */
    long millisInFuture;
    String title;
    /**
     * An unrecognised value makes handleArguments and showState do nothing, so the layout's own
     * visibility and texts remain.
     */
    String state;


    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_state;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        title = bundle.getString("title");
        state = bundle.getString("state");
        if("fail".equals(state)){
            failTitle = bundle.getString("failTitle");
            failDesc = bundle.getString("failDesc");
        }else if("success".equals(state)){
            successTitle = bundle.getString("successTitle");
        }else if("doing".equals(state)){
            doingTitle = bundle.getString("doingTitle");
            doingDesc = bundle.getString("doingDesc");
            // The 5000 ms default applies only when the extra is missing. startDoing always puts
            // one.
            millisInFuture = bundle.getLong("millisInFuture",5000);
        }
    }


    @Override
    protected void initView() {
        setTitleBar(title,null);
        showState();
    }

    @Override
    protected boolean shouldInterceptBack() {
        // In the success state back behaves like the finish button: it returns RESULT_OK, so the
        // caller's callback sees the same result either way. Other states defer to the superclass.
        if("success".equals(state)){
            setResult(RESULT_OK);
            finish();
        }
        return super.shouldInterceptBack();
    }

    /**
     * 展示状态
     */
    private void showState(){
        // Each branch makes its own container visible and hides the other two.
        if("fail".equals(state)){
            findViewById(R.id.view_fail).setVisibility(View.VISIBLE);
            findViewById(R.id.view_success).setVisibility(View.GONE);
            findViewById(R.id.view_doing).setVisibility(View.GONE);
            TextView failTitleView = findViewById(R.id.tv_fail_title);
            failTitleView.setText(failTitle);
            TextView failDescView = findViewById(R.id.tv_fail_desc);
            failDescView.setText(failDesc);
            Button btn_fail = findViewById(R.id.btn_fail);
            btn_fail.setText("返回");
            btn_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else if("success".equals(state)){
            findViewById(R.id.view_fail).setVisibility(View.GONE);
            findViewById(R.id.view_success).setVisibility(View.VISIBLE);
            findViewById(R.id.view_doing).setVisibility(View.GONE);
            TextView successTitleView = findViewById(R.id.tv_success);
            successTitleView.setText(successTitle);
            Button btn_success = findViewById(R.id.btn_success);
            btn_success.setText("完成");
            btn_success.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }else if("doing".equals(state)){
            findViewById(R.id.view_fail).setVisibility(View.GONE);
            findViewById(R.id.view_success).setVisibility(View.GONE);
            findViewById(R.id.view_doing).setVisibility(View.VISIBLE);
            TextView doingTitleView = findViewById(R.id.tv_doing_title);
            doingTitleView.setText(doingTitle);
            TextView doingDescView = findViewById(R.id.tv_doing_desc);
            doingDescView.setText(doingDesc);
            // The timer runs 111 ms longer than requested so that truncated seconds start at the
            // full value. With 5000, ticks see about 5111, 4111 … 1111 and show 5, 4, 3, 2, 1. The
            // remaining 111 ms passes without a tick before onFinish. Without the extra time, the
            // first tick would see just under 5000 and show 4.
            countDownTimer = new CountDownTimer(millisInFuture+111, 1000) {
                public void onTick(long millisUntilFinished) {
                    TextView tv_countdown = findViewById(R.id.tv_countdown);
                    // Integer division truncates, so 1999 ms remaining reads as 1 second.
                    tv_countdown.setText(String.format("系统将%d秒后将自动跳转首页",millisUntilFinished / 1000));
                }

                public void onFinish() {
                    // The countdown ends by finishing only this screen.
                    finish();
                }
            };
            countDownTimer.start();
            Button btn_doing = findViewById(R.id.btn_doing);
            btn_doing.setText("立即返回");
            btn_doing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv_countdown = findViewById(R.id.tv_countdown);
                    tv_countdown.setText("系统将0秒后将自动跳转首页");
                    // The text is set to zero and the timer cancelled before finishing, so no
                    // pending tick or onFinish runs for this screen.
                    if(countDownTimer != null) countDownTimer.cancel();
                    finish();
                }
            });
        }
    }

    CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled on destroy so that no tick or finish reaches an activity that is gone. The
        // field is nulled so later checks see no timer.
        if(countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * 打开失败状态
     */
    public static void startFail(Context context, String title, String failDesc) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. Otherwise
        // the same extras are sent and the intent is used as is.
        if(context instanceof Activity) {
            context.startActivity(new Intent(context, StateActivity.class)
                    .putExtra("title", title)
                    .putExtra("failTitle", title)
                    .putExtra("failDesc", failDesc)
                    .putExtra("state", "fail"));
        }else {
            context.startActivity(new Intent(context, StateActivity.class)
                    .putExtra("title", title)
                    .putExtra("failTitle", title)
                    .putExtra("failDesc", failDesc)
                    .putExtra("state", "fail").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 打开成功状态
     */
    public static void startSuccess(Activity context, String title, String successTitle,ActivityResultCallback callback) {
        // Unlike the other two starters, this one needs an Activity, because the result is
        // delivered to the callback through BaseActivity.startActivityForResult. The callback may
        // be null, as in the contract screen.
        BaseActivity.startActivityForResult(context,StateActivity.class, new HashMapParams()
                .add("title", title)
                .add("successTitle", successTitle)
                .add("state", "success"),callback);
    }

    /**
     * 打开处理中的状态
     */
    public static void startDoing(Context context, String title, String doingTitle, String doingDesc, long millisInFuture) {
        // Same Activity / non-Activity split as startFail. millisInFuture is always put, so the
        // 5000 ms default in handleArguments does not apply to launches made through this method.
        if(context instanceof Activity) {
            context.startActivity(new Intent(context, StateActivity.class)
                    .putExtra("title", title)
                    .putExtra("doingTitle", doingTitle)
                    .putExtra("doingDesc", doingDesc)
                    .putExtra("millisInFuture", millisInFuture)
                    .putExtra("state", "doing"));
        }else {
            context.startActivity(new Intent(context, StateActivity.class)
                    .putExtra("title", title)
                    .putExtra("doingTitle", doingTitle)
                    .putExtra("doingDesc", doingDesc)
                    .putExtra("millisInFuture", millisInFuture)
                    .putExtra("state", "doing").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

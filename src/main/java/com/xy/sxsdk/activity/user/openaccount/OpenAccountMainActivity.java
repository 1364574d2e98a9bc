/*
 * Shows an intro screen with the title line hidden; its next button opens BindBankcardActivity and
 * then finishes this screen. Other screens enter through the static launch helper, which does
 * nothing for a null activity.
 */
package com.xy.sxsdk.activity.user.openaccount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;

public class OpenAccountMainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_user_open_account_main;
    }

    @Override
    protected void initView() {
        setTitleBar("", null).setTitleLineVisible(false);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindBankcardActivity.start(activity);
                // Finishing right after the start means back from the bank card step does not
                // return to this screen.
                finish();
            }
        });
    }

    public static void launch(Activity activity){
        if (activity == null)return;
        activity.startActivity(new Intent(activity,OpenAccountMainActivity.class));
    }
}

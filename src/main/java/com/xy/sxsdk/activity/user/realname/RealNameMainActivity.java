/*
 * Entry screen for real-name verification. Its button first opens AgreementActivity with the
 * protocol URL from ApiConfig. Only when that screen returns RESULT_OK does it start the ID card
 * scan, passing IDcardRealNameActivity.class. start opens this screen and does nothing when given
 * a null activity.
 */
package com.xy.sxsdk.activity.user.realname;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.comm.AgreementActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;

public class RealNameMainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_realname_main;
    }

    @Override
    protected void initView() {
        setTitleBar("实名认证", null).setTitleLineVisible(false);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.start(
                        activity,
                        ApiConfig.getChangeBagProtocolUrl(),
                        new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // Any result code other than RESULT_OK leaves the user on this
                                // screen without starting the scan.
                                if (resultCode == Activity.RESULT_OK) {

                                    OCRMainActivity.launchIdCardScan(activity, IDcardRealNameActivity.class, null);
                                }
                            }
                        });
            }
        });
    }

    public static void start(Activity activity) {

        if (activity == null)
            return;

        // Launched with a plain Intent that carries no extras.
        activity.startActivity(new Intent(activity, RealNameMainActivity.class));
    }

}

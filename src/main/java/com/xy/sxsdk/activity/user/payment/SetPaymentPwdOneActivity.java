/*
 * First step of setting a payment password. It collects six digits in a PasswordEditText and, on
 * next, passes that entry's MD5 digest and AES ciphertext to SetPaymentPwdTwoActivity, along with
 * the tokenU received at launch. The token field is shared between the launch extras and the
 * result callback. When step two comes back with RESULT_OK and a non-empty tokenU, that value
 * replaces the stored one, so a later tap on next sends the newer token. Back presses are
 * intercepted through shouldInterceptBack.
 */
package com.xy.sxsdk.activity.user.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.view.edit.PasswordEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;

public class SetPaymentPwdOneActivity extends BaseActivity {
    PasswordEditText passwordInput;
    String token;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_user_set_paypwd_one;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Reads the value that launch put under tokenU; step two uses the same key for its result.
        token = arguments.getString("tokenU");
    }

    @Override
    protected boolean shouldInterceptBack() {
        return true;
    }

    @Override
    protected void initView() {
        setTitleBar("", null);
        setTitleLineVisible(false);
        passwordInput = findViewById(R.id.et_pwd);
        passwordInput.setOnPasswordFullListener(new PasswordEditText.OnPasswordFullListener() {
            @Override
            public void onPasswordFull(String password) {
                // Closes the field's keyboard as soon as it reports all digits entered.
                passwordInput.StopPassGuardKeyBoard();
            }
        });
        passwordInput.setTopView(findViewById(R.id.ll_bottom));

        // the next button is only enabled once all 6 digits are entered
        passwordInput.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                if (passwordInput.getLength() == 6) {
                    findViewById(R.id.btn_next).setBackgroundColor(Color.parseColor("#006ace"));
                    findViewById(R.id.btn_next).setEnabled(true);
                } else {
                    findViewById(R.id.btn_next).setBackgroundColor(Color.parseColor("#BBBBBB"));
                    findViewById(R.id.btn_next).setEnabled(false);
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both forms of the entry are read before checkMatch. When checkMatch returns
                // true, the click ends and step two is not opened.
                String md5Password = passwordInput.getMD5();
                String aesPassword = passwordInput.getAESCiphertext();
                if (passwordInput.checkMatch()) return;
                SetPaymentPwdTwoActivity.launch(activity, token, md5Password, aesPassword, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // A non-OK result leaves the stored token unchanged. Step two's back
                        // handling always sets RESULT_OK, and it may add a token that the server
                        // refreshed.
                        if (resultCode != RESULT_OK) return;
                        if (!TextUtils.isEmpty(data.getStringExtra("tokenU"))) {
                            token = data.getStringExtra("tokenU");
                        }
                    }
                });
            }
        });


    }

    public static void launch(Activity activity, String token) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, SetPaymentPwdOneActivity.class).putExtra("tokenU", token));
    }
}

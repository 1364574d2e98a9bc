/*
 * Static entry point of the SDK: init prepares the app context and the HTTP helper, setModeType
 * chooses the server base URL, and start asks the server how to launch and routes the host
 * activity to the screen named by the reply. State is shared through static ApiConfig fields
 * (baseUrl, sdkConfig, session fields) and ConfigStore, which destory wipes. start clears that
 * state before it stores the new launch parameters. Its request goes through OkMgrHelper, so init
 * is meant to run before start.
 */
package com.xy.sxsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xy.sxsdk.app.AppContext;
import com.xy.sxsdk.activity.business.apply.ApplyLoanStateActivity;
import com.xy.sxsdk.activity.business.apply.IDcardActivity;
import com.xy.sxsdk.activity.business.contract.ChangeRepayBankActivity;
import com.xy.sxsdk.activity.ocr.OCRMainActivity;
import com.xy.sxsdk.activity.user.login.LoginActivity;
import com.xy.sxsdk.activity.user.openaccount.OpenAccountMainActivity;
import com.xy.sxsdk.activity.user.realname.RealNameMainActivity;
import com.xy.sxsdk.activity.user.register.RegisterMainActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.dialog.LoadingDialog;
import com.xy.sxsdk.helper.DialogHelper;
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

public class SdkMgr {
    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // The context is registered before the HTTP helper is set up, so the helper runs after
        // AppContext already holds the context.
        AppContext.getInstance().init(context);
        OkMgrHelper.init();
    }

    /**
     * 环境设置
     * 00：生产环境
     * 288：测试环境2
     * 911：测试环境9
     * 01：沙盒环境
     * 32:32测试环境
     * 以http开头：自定义地址
     */
    public static void setModeType(String type) {
        // Each known code sets a fixed host. Any other value that starts with "http" becomes the
        // base URL, with a "/" added when missing, so a value ending in ":8080" is stored ending
        // in ":8080/". A null, empty or unknown non-http value leaves baseUrl as it was.
        if ("00".equals(type)) {
            ApiConfig.baseUrl = "https://www.payservice.example/";
        } else if ("911".equals(type)) {
            ApiConfig.baseUrl = "http://203.0.113.10:7082/";
        } else if ("288".equals(type)) {
            ApiConfig.baseUrl = "https://mtest.payservice.example/";
        } else if ("01".equals(type)) {
            ApiConfig.baseUrl = "http://203.0.113.10:8082/";//沙盒环境
        } else if ("32".equals(type)) {
            ApiConfig.baseUrl = "http://203.0.113.10:8088/";
        } else if (!TextUtils.isEmpty(type) && type.startsWith("http")) {
            if (type.endsWith("/")) {
                ApiConfig.baseUrl = type;
            } else {
                ApiConfig.baseUrl = type + "/";
            }
        }
        Logs.i("my", "当前环境:" + ApiConfig.baseUrl);
    }

    //设置密码输入框的key
    public static void setPassEditKey(String appkey) {
        // Stored as a global in ApiConfig, so it affects every screen that reads sdkConfig after
        // this call.
        ApiConfig.sdkConfig = appkey;
    }

    /**
     * 获取当前环境
     */
    public static String getModeType() {
        // Matches baseUrl by exact string against the fixed hosts from setModeType. A custom URL
        // that happens to equal a preset host is reported with that preset's name, and anything
        // else is reported as custom.
        if ("https://www.payservice.example/".equals(ApiConfig.baseUrl)) {
            return "生产环境";
        } else if ("http://203.0.113.10:7082/".equals(ApiConfig.baseUrl)) {
            return "9环境";
        } else if ("https://mtest.payservice.example/".equals(ApiConfig.baseUrl)) {
            return "2环境";
        } else if ("http://203.0.113.10:8082/".equals(ApiConfig.baseUrl)) {
            return "沙盒环境";
        } else if ("http://203.0.113.10:8088/".equals(ApiConfig.baseUrl)) {
            return "32环境";
        } else {
            return "自定义环境";
        }
    }

    /**
     * 获取当前环境地址
     */
    public static String getHost() {
        return ApiConfig.baseUrl;
    }

    /**
     * 启动SDK
     *
     * @param activity   页面跳转
     * @param jsonParams 启动参数，由服务端返回的ret_code决定跳转的页面
     */
    public static void start(Activity activity, JSONObject jsonParams) {
        // Without an activity there is nothing to launch screens from, so the call stops after a
        // toast.
        if (activity == null) {
            ToastHelper.showToast("activity is null");
            return;
        }
        // Any earlier session is wiped first. The parameters saved on the next line are written
        // after the wipe, so they survive it.
        destory();
        ConfigStore.setJsonParams(jsonParams.toString());
        // The dialog is made non-cancelable, so the user waits until one of the callbacks below
        // dismisses it.
        final LoadingDialog dialog = DialogHelper.createProgressDialog(activity, "正在加载...", true);
        dialog.setCancelable(false).show();
        // The caller's parameters are wrapped with the START_MAIN service code and posted; the
        // reply arrives as an encrypted string.
        OkMgrHelper.createRequestBody(JsonData.SetJsonNewHeadReqMsg(jsonParams, ServiceCodeEnum.START_MAIN, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logs.i("my", "sdk拉起失败:" + e.toString());
                ToastHelper.showToast("sdk拉起失败" + e.toString());
                // On a network failure the dialog is closed and the error text is shown. No screen
                // is opened.
                if (dialog != null) dialog.dismissIfShowing();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // The dialog is closed before parsing, so it closes even when decryption or
                    // JSON parsing fails later.
                    if (dialog != null) dialog.dismissIfShowing();
                    // The raw reply is decrypted before JSON parsing; statusCode is then compared
                    // as the string "200", not as a number.
                    String decryptedResponse = ToolsHelper.decrypt(response);
                    Logs.i("my", "sdk拉起成功:" + decryptedResponse);
                    JSONObject json = new JSONObject(decryptedResponse);
                    if ("200".equals(json.getString("statusCode"))) {
                        // A 200 reply with a null body is handled like a failed one, by showing
                        // statusInfo.
                        if (!json.isNull("body")) {
                            JSONObject body = json.getJSONObject("body");
                            // ret_code is read again in each branch. "101" and "0000" both open
                            // the ID-card scan and differ only in fromType, "1" or "2".
                            if ("101".equals(body.getString("ret_code"))) {//进入共贷流程
                                //设置拍类型(申请)
                                OCRMainActivity.launchIdCardScan(activity, IDcardActivity.class, new HashMapParams().add("fromType", "1"));
                            } else if ("102".equals(body.getString("ret_code"))) {//进入状态跟踪流程
                                ApplyLoanStateActivity.startDoingState(activity);
                            } else if ("0000".equals(body.getString("ret_code"))) {//进入我要提额流程
                                //设置拍类型(我要提额)
                                OCRMainActivity.launchIdCardScan(activity, IDcardActivity.class, new HashMapParams().add("fromType", "2"));
                            } else if ("201".equals(body.getString("ret_code"))) {//登录
                                // The phone number saved in ConfigStore fills the login or
                                // register screen in advance.
                                LoginActivity.startForPhone(activity, ConfigStore.getPhone());
                            } else if ("202".equals(body.getString("ret_code"))) {//注册界面
                                RegisterMainActivity.start(activity, ConfigStore.getPhone());
                            } else if ("203".equals(body.getString("ret_code"))) {//登录后实名认证
                                // The login screen reports back here. Real-name verification opens
                                // only if the result is RESULT_OK and the "isOk" extra is true; a
                                // cancelled login does nothing.
                                LoginActivity.startWithCallback(activity, ConfigStore.getPhone(), new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isOk", false)) {
                                            RealNameMainActivity.start(activity);
                                        }
                                    }
                                });
                            } else if ("204".equals(body.getString("ret_code"))) {//登录后开户
                                // Same gate as the "203" branch, but a successful login leads to
                                // account opening instead.
                                LoginActivity.startWithCallback(activity, ConfigStore.getPhone(), new ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("isOk", false)) {
                                            OpenAccountMainActivity.launch(activity);
                                        }
                                    }
                                });
                            } else if ("401".equals(body.getString("ret_code"))) {//换绑
                                ChangeRepayBankActivity.start(activity);
                            } else {
                                // For a ret_code not listed above, the server's ret_msg is shown
                                // and no screen opens.
                                ToastHelper.showToast(body.getString("ret_msg"));
                            }
                        } else {
                            ToastHelper.showToast(json.getString("statusInfo"));
                        }
                    } else {
                        ToastHelper.showToast(json.getString("statusInfo"));
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    //设置日志打印是否开启
    public void setDebug(boolean isdebug) {
        // Sets a static flag, so the change applies to all logging in the SDK, not just to this
        // instance.
        Logs.ISDEBUG = isdebug;
    }

    /**
     * 析构缓存
     */
    public static void destory() {
        // Both session fields and the stored preferences are cleared, including the phone that the
        // start branches read.
        ApiConfig.clearSessionFields();
        ConfigStore.clear();
    }

    /**
     * sdk版本
     */
    public static String getVersionName() {
        // A fixed string; it does not come from build configuration.
        return "xv1.3.1";
    }

}

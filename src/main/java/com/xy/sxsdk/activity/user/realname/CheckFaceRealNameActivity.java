/*
 * Takes a face image that BaseFaceActivity has captured and uploads it in one request, together
 * with the ID card front and back images found through FileHelper, the member number, the session
 * token and fixed flag values. A 0000 retcode that carries a tokenU opens SetPaymentPwdOneActivity
 * with that token. Any 0000 reply asks ActStackHelper to close this package's activities. Other
 * codes show retshow, and a network error shows a retry message; in both cases the user stays on
 * this screen.
 */
package com.xy.sxsdk.activity.user.realname;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;

import com.xy.sxsdk.activity.faceauth.BaseFaceActivity;
import com.xy.sxsdk.activity.user.payment.SetPaymentPwdOneActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.channel.ChannelInfo;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.ActStackHelper;
import com.xy.sxsdk.helper.FileHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.net.OkMgrHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

public class CheckFaceRealNameActivity extends BaseFaceActivity {


    @Override
    public void onFaceCaptured(File imageFile) {
        showLoadingDialog(false, false, "正在上传");
        // Only logs the upload URL with the channel numbers and the sizes of all three images,
        // which shows whether the stored ID card images are present before the request.
        Logs.i("my", ApiConfig.getFileUploadUrl() + "?" + "channel_no=" + ChannelInfo.getChannelNo() + "&channel_seq_no=" + ChannelInfo.getChannelSeqNo()
                + "&正面照片大小" + FileHelper.getSize(FileHelper.getOCRFrontPath(activity)) + "&反面照片大小" + FileHelper.getSize(FileHelper.getOCRBackPath(activity)) + "&人脸照片大小" + FileHelper.getSize(imageFile));
        // uploads the ID card front, back and the face photo together
        OkMgrHelper.uploadFile(ApiConfig.getFileUploadUrl()
                , new HashMapParams()
                        .add("memberNo", ApiConfig.sessionUserId)
                        .add("token", ApiConfig.sessionToken)
                        .add("flagSM","sm001")
                        .add("type", "1")
                        .add("isBioAssay", "1")
                , new Pair<>("file1", FileHelper.getFileByPath(FileHelper.getOCRFrontPath(activity)))
                , new Pair<>("file2", FileHelper.getFileByPath(FileHelper.getOCRBackPath(activity)))
                , new Pair<>("file3", imageFile)).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                try {
                    dismissLoading();
                    Logs.i("my","上传照片成功");
                    JSONObject jsonObject=new JSONObject(response);
                    // A 0000 reply without tokenU still closes the screens of this package, but it
                    // opens no next step.
                    if ("0000".equals(jsonObject.getString("retcode"))){
                        if (!jsonObject.isNull("tokenU"))
                        {
                            String tokenU=jsonObject.getString("tokenU");
                            SetPaymentPwdOneActivity.launch(activity,tokenU);
                        }
                        // The close comes after the launch, so the password step has already been
                        // started when this screen goes away.
                        ActStackHelper.getInstance().finishPackageNameActivity(CheckFaceRealNameActivity.class.getPackage().getName());
                    }else {
                        ToastHelper.showToast(jsonObject.getString("retshow"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The loading dialog is closed here as well, so a failed connection does not leave
                // the screen blocked.
                dismissLoading();
                ToastHelper.showToast("连接服务器失败，请重试");
                Logs.i("my", "上传照片失败" + e.toString());
            }
        });

    }

    /**
     * Static entry point; a null activity does nothing.
     */
    public static void launch(Activity activity){
        if (activity == null)return;
        activity.startActivity(new Intent(activity,CheckFaceRealNameActivity.class));
    }
}

/*
 * Receives a face image captured by BaseFaceActivity and uploads it together with the stored front
 * and back OCR images. If the upload returns "0000" with exactly three image paths, submitFaceAuth
 * sends those paths with the stored name and ID number to the FATH_AUTH service. A decrypted
 * status of "200" finishes the page with RESULT_OK and isOk true; a back press finishes it with
 * RESULT_CANCELED and isOk false. The loading dialog opened on capture stays up across both
 * requests until a failure path or the final response closes it.
 */
package com.xy.sxsdk.activity.business.apply;

import android.app.Activity;
import android.support.v4.util.Pair;

import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.faceauth.BaseFaceActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.FileHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class SDKCheckFaceActivity extends BaseFaceActivity {

    @Override
    protected boolean shouldInterceptBack() {
        // The result is set before finishing, so the caller's callback receives isOk false.
        setResult(RESULT_CANCELED,getIntent().putExtra("isOk",false));
        finish();
        return super.shouldInterceptBack();
    }

    @Override
    public void onFaceCaptured(File imageFile) {
        showLoadingDialog(false,false,"正在上传");

        // The log records the upload URL, the channel numbers and the sizes of all three images.
        Logs.i(ApiConfig.getLoanFileUploadUrl()+"?channel_no="+ConfigStore.getChannelNo()+"&channel_seq_no="+ConfigStore.getChannelSeqNo()+"&正面照片大小"+ FileHelper.getSize(FileHelper.getOCRFrontPath(activity))
                + "&反面照片大小"+FileHelper.getSize(FileHelper.getOCRBackPath(activity)) +  "&人脸照片大小" + FileHelper.getSize(imageFile));
        // 上传照片
        OkMgrHelper.uploadFile(
                ApiConfig.getLoanFileUploadUrl(),
                new HashMapParams().add("channel_no",ConfigStore.getChannelNo()).add("channel_seq_no",ConfigStore.getChannelSeqNo()),
                new Pair<>("1", FileHelper.getFileByPath(FileHelper.getOCRFrontPath(activity))),
                new Pair<>("2", FileHelper.getFileByPath(FileHelper.getOCRBackPath(activity))),
                new Pair<>("3", imageFile)
        ).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                ToastHelper.showToast("连接服务器失败，请重试");
                Logs.i("my", "上传照片失败" + e.toString());
            }

            public void handleResponse(String response, int id) {
                try {
                    Logs.i("my", "上传照片成功" + response);
                    // Unlike the face-auth reply, the upload reply is parsed directly without
                    // decryption.
                    JSONObject jsonObject = new JSONObject(response);
                    String ret_code = jsonObject.getString("ret_code");
                    if ("0000".equals(ret_code)) {
                        // isNull is true both when imgPath is missing and when it is JSON null.
                        if(jsonObject.isNull("imgPath")){
                            dismissLoading();
                            ToastHelper.showToast("照片上传失败");
                            return;
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("imgPath");
                        // Exactly three paths are required, one for each uploaded part; for
                        // example, two paths leads to the failure toast.
                        if(jsonArray.length() != 3){
                            dismissLoading();
                            ToastHelper.showToast("照片上传失败");
                            return;
                        }

                        // The loading dialog is left open here so it covers the following
                        // face-auth request.
                        submitFaceAuth(jsonArray);

                    } else {
                        dismissLoading();
                        ToastHelper.showToast(jsonObject.getString("ret_msg"));
                    }
                }catch (Exception e){
                    // Any parse error, such as a missing ret_code, closes the dialog and shows a
                    // generic upload failure.
                    dismissLoading();
                    ToastHelper.showToast("照片上传失败");
                }
            }
        });
    }

    /**
     * The image paths from the upload are sent along with the name and ID number stored in
     * ConfigStore.
     */
    public void submitFaceAuth(JSONArray jsonArray){
        // 提交人脸识别
        JSONObject params = new HashMapParams()
                .add("listImg",jsonArray)
                .add("username", ConfigStore.getCustomerName())
                .add("cardno",ConfigStore.getCertId())
                .toJSONObject();

        OkMgrHelper.createRequestBody(
                JsonData.SetJsonNewHeadReqMsg(params, ServiceCodeEnum.FATH_AUTH, 1)
        ).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logs.i("my", "人脸识别失败:" + e.toString());
                ToastHelper.showToast("人脸识别错误"+e.toString());
                dismissLoading();
            }

            public void handleResponse(String response, int id) {
                try {
                    // The dialog is closed first, so it goes away even if decryption or parsing
                    // fails.
                    dismissLoading();
                    String plaintext = ToolsHelper.decrypt(response);
                    Logs.i("my", "人脸识别成功:" + plaintext);
                    JSONObject jsonObject = new JSONObject(plaintext);
                    String statusCode = jsonObject.getString("statusCode");
                    if("200".equals(statusCode)){
                        // 人脸识别成功，返回上一个页面
                        setResult(RESULT_OK,getIntent().putExtra("isOk",true));
                        finish();
                    }else {
                        ToastHelper.showToast(jsonObject.getString("statusInfo"));
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * A null activity returns silently; otherwise the page opens with no extras, and its result is
     * delivered to the callback.
     */
    public static void start(Activity activity, ActivityResultCallback callback) {
        if (activity == null) {
            return;
        }
        BaseActivity.startActivityForResult(activity, SDKCheckFaceActivity.class,  null, callback);
    }
}

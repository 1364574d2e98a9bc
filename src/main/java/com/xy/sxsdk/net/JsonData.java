/*
 * Builds the JSON request envelopes sent to the common API and sets up PassGuard secure input
 * fields. The two head builders fill a message head from shared state: the session token in
 * ApiConfig, the device id, a fresh encrypted serial number from getReqsn and the current time.
 * They wrap the caller's body in it and can encrypt the result with the service's commonId.
 * getPwdyz sends one such envelope through OkMgrHelper and loads the returned key into a
 * PassGuardEdit. The init methods configure PassGuardEdit fields, and the remaining helpers supply
 * device, time and version strings for heads and headers.
 */
package com.xy.sxsdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.passguard.PassGuardEdit;
import cn.passguard.doAction;

import com.xy.sxsdk.SdkMgr;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.crypto.AesCipher;
import com.xy.sxsdk.crypto.Decryptor;
import com.xy.sxsdk.helper.DeviceHelper;
import com.xy.sxsdk.helper.JsonHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.prefs.ConfigStore;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {

	/**
	 * wraps msgReq as {baseName: {msghead, msgreq: msgReq}} and encrypts it with commonId only
	 * when encryptFlag is 1; a JSONException gives back ""
	 */
	public static String SetJsonHeadReqMsg(JSONObject msgReq,ServiceCodeEnum service,int encryptFlag) {
		String strJson = "";
		JSONObject msginfo = new JSONObject();
		JSONObject msghead = new JSONObject();
		try {
			JSONObject envelope = new JSONObject();
			// login and code 195 send no authcode; a few services always use the fixed default
			if(service.getCommonId()==(ServiceCodeEnum.LOGIN.getCommonId())
					||service.getCommonId()==195){
				msghead.put("authcode","");
			}else {
				if(service.getCommonId()==701 ||
                        service.getCommonId() == 220
                        || service.getCommonId() == 227
                        || service.getCommonId() == 221
                        || service.getCommonId() == 224
                        || service.getCommonId() == 226
                        || service.getCommonId() == 311) {
					msghead.put("authcode", "123456");
				} else {
					// Every other service uses the stored session token and falls back to the same
					// default when no token is set, so an unauthenticated call still carries a
					// value.
					msghead.put("authcode", TextUtils.isEmpty(ApiConfig.sessionToken)?"123456":ApiConfig.sessionToken);
				}
			}
			// nullIfEmpty turns an empty id into null, and org.json's put removes the key for a
			// null value, so the head then has no devno field at all.
			msghead.put("devno", nullIfEmpty(DeviceHelper.getDeviceId()));
			// A new serial is generated for each request; it is the empty string when encryption
			// inside getReqsn fails.
			msghead.put("reqsn", getReqsn());
			msghead.put("trandatetime", GetNowDateTime());
			msghead.put("tranchannel", "007");
			msghead.put("servicename",service.getServiceName());
			msghead.put("version", SdkMgr.getVersionName());
			msginfo.putOpt("msghead", msghead);
			msginfo.putOpt("msgreq", msgReq);
			// The outer key is the service's baseName, so GETPASSVALUE, for example, produces
			// {getPasswordKeyReqMsg: {msghead, msgreq}}.
			envelope.putOpt(service.getBaseName(), msginfo);
			Logs.i("my", "请求报文【"+String.format("%s(%s)", service.getServiceName(),service.getCommonId())+"】"+envelope.toString());
			// Only the value 1 encrypts; 0 or any other flag sends the plain JSON text.
			if ((encryptFlag == 1)) {
				strJson = Decryptor.getInstance().encrypt(envelope.toString(), service.getCommonId());
			} else {
				strJson = envelope.toString();
			}

		} catch (JSONException e) {
			Logs.i("my", e.toString());
			e.printStackTrace();
		}
		return strJson;
	}



    /**
     * Applies the same authcode rules as SetJsonHeadReqMsg, but returns a flat {head, body} object
     * that ignores baseName. The head also carries userinfo and a uuid, tranchannel is sxfandroid,
     * and an empty reqsn or time is dropped through nullIfEmpty. Encryption again happens only for
     * flag 1, and a JSONException yields the empty string.
     */
    public static String SetJsonNewHeadReqMsg(JSONObject msgReq,ServiceCodeEnum service,int encryptFlag) {
        String strJson = "";
        JSONObject msginfo = new JSONObject();
        JSONObject msghead = new JSONObject();
        try {
            JSONObject envelope = new JSONObject();
            // login and code 195 send no authcode; a few services always use the fixed default
            if(service.getCommonId()==(ServiceCodeEnum.LOGIN.getCommonId())
                    ||service.getCommonId()==195){
                msghead.put("authcode","");
            }else {
                // Unlike SetJsonHeadReqMsg, 701 is not in this list, so that service sends the
                // session token in this envelope.
                if(service.getCommonId() == 220
                        || service.getCommonId() == 227
                        || service.getCommonId() == 221
                        || service.getCommonId() == 224
                        || service.getCommonId() == 226
                        || service.getCommonId() == 311) {
                    msghead.put("authcode", "123456");
                } else {
                    msghead.put("authcode", TextUtils.isEmpty(ApiConfig.sessionToken)?"123456":ApiConfig.sessionToken);
                }
            }
            // userinfo comes from the channel sequence number kept in ConfigStore.
            msghead.put("userinfo", ConfigStore.getChannelSeqNo());
            msghead.put("devno", nullIfEmpty(DeviceHelper.getDeviceId()));
            msghead.put("reqsn", nullIfEmpty(getReqsn()));
            msghead.put("trandatetime", nullIfEmpty(GetNowDateTime()));
            msghead.put("tranchannel", "sxfandroid");
            String uuid = UUID.randomUUID().toString();
            // Removing the dashes turns the 36-character random UUID into 32 hex characters.
            msghead.put("uuid", nullIfEmpty(TextUtils.isEmpty(uuid) ? uuid : uuid.replaceAll("-", "")));
            msghead.put("servicename",service.getServiceName());
            msghead.put("version", SdkMgr.getVersionName());


            envelope.putOpt("head", msghead);
            envelope.putOpt("body", msgReq);
            Logs.i("my", "请求报文"+envelope.toString());
            if ((encryptFlag == 1)) {
                strJson = Decryptor.getInstance().encrypt(envelope.toString(), service.getCommonId());
            } else {
                strJson = envelope.toString();
            }

        } catch (JSONException e) {
            Logs.i("my", e.toString());
            e.printStackTrace();
        }
        return strJson;
    }

    /**
     * Maps both null and the empty string to null, so that JSONObject.put leaves the key out.
     */
    private static String nullIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? null : str;
    }


    /**
     * asks service 116 for the password key over the encrypted envelope and loads keystr into
     * passGuard; callback may be null
     */
    public static void getPwdyz(final PassGuardEdit passGuard, final ReqApiCallBack<HashMapParams> callback) {

        final HashMapParams params = new HashMapParams();
        params.add("isLogin", "0");
        // The body is the encrypted envelope for service 116 with isLogin set to 0; the reply
        // arrives as encrypted text and is decrypted before parsing.
        OkMgrHelper.createRequestBody(SetJsonHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.GETPASSVALUE, 1)).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logs.i("my", "获取密码因子失败:" + e.toString());
                if (callback != null) {
                    callback.fail("获取密码因子失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    String decrypted = ToolsHelper.decrypt(response);
                    Logs.i("my", "获取密码因子成功:" + decrypted);
                    JSONObject jo = new JSONObject(decrypted);
                    // The answer sits under getPasswordKeyRspMsg.msgrsp; a missing level throws a
                    // JSONException, which the catch below handles.
                    jo = jo.getJSONObject("getPasswordKeyRspMsg").getJSONObject("msgrsp");
                    String code = jo.getString("retcode");
                    // Only retcode 0000 counts as success; any other code passes the server's
                    // retshow text to fail.
                    if ("0000".equals(code)) {
                        HashMapParams mapParams = JsonHelper.jsonToMap(jo);

                        String keyStr = mapParams.getStringValue("keystr");

                        // The key is set on the field before callback.success runs, so the field
                        // already holds it when the callback sees the result.
                        passGuard.setCipherKey(keyStr);
                        if (callback != null) {
                            callback.success(mapParams);
                        }
                    } else {
                        if (callback != null) {
                            callback.fail(jo.getString("retshow"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.fail(ToolsHelper.decrypt(response));
                    }
                }
            }
        });
    }


    /**
     * Sets up a login password field. It loads the native PassGuard library, hooks keyboard show
     * and hide when asked, and configures encryption, a 16-character limit and the strength regex
     * before initPassGuardKeyBoard builds the keyboard. padView may be null; pswKeyBoardMode must
     * not be, because equals is called on it.
     */
    public static void initPassGuard(final PassGuardEdit edit, String pswKeyBoardMode, final View padView) {
        System.loadLibrary("PassGuard");
        doAction keyBoardHideAction = new doAction() {
            @Override
            public void doActionFunction() {
                // View.post queues the work on the UI thread, so padding changes and toasts run
                // there wherever the action is fired from.
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        if(padView!=null){
                            // Removes the bottom padding that the show action added.
                            padView.setPadding(0,0,0,0);
                        }
                        // An empty field is left alone, so closing the keyboard without typing
                        // raises no toast.
                        if (TextUtils.isEmpty(edit.getText())) {
                            return;
                        }

                        // Together with the 16-character limit set below, this keeps entries at 8
                        // to 16 characters; 7 characters, for example, clear the field.
                        if(edit.getLength() < 8) {
                            edit.clear();
                            ToastHelper.showToast("登录密码须由8-16位数字、字母或符号混合组成。");
                        } else {
                            // An entry of valid length that fails the strength regex is also
                            // wiped, for example abcdefgh, which is letters only.
                            if(!edit.checkMatch()) {
                                edit.clear();
                                ToastHelper.showToast("登录密码须由8-16位数字、字母或符号混合组成。");
                            }
                        }
                    }
                });
            }
        };

        doAction keyBoardShowAction = new doAction() {
            @Override
            public void doActionFunction() {
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        int keyBoardHeight = edit.getKeyboardHeight();
                        if(padView!=null){
                            // Bottom padding equal to the keyboard height pushes the layout's
                            // content above the keyboard.
                            padView.setPadding(0,0,0,keyBoardHeight);
                        }

                        Logs.i("===========高度为：" + keyBoardHeight);
                    }
                });
            }
        };
        // With any mode other than 1 no actions are set, so neither the padding nor the hide-time
        // length and strength checks apply.
        if(pswKeyBoardMode.equals("1")) {
            edit.setKeyBoardShowAction(keyBoardShowAction);
            edit.setKeyBoardHideAction(keyBoardHideAction);
        }

        edit.setLicense(ApiConfig.sdkConfig);
        edit.setEncrypt(true);
        edit.setMaxLength(16);
        edit.setButtonPress(true);
        edit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        edit.setClip(false);
        // The three lookaheads reject text made only of digits, only of letters or only of other
        // characters, and .{8,16} fixes the length; abc12345 passes, 12345678 does not.
        edit.setMatchRegex("^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{8,16}$");
        edit.setWatchOutside(true);
        edit.initPassGuardKeyBoard();




    }


    /**
     * Sets up a six-digit payment password field on the number pad; unlike initPassGuard, the show
     * and hide actions are always registered.
     */
    public static void initBankNumberPassGuard(final PassGuardEdit edit, final LinearLayout padView) {
        System.loadLibrary("PassGuard");
        doAction keyBoardShowAction = new doAction() {
            @Override
            public void doActionFunction() {
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        int keyBoardHeight = edit.getKeyboardHeight();
                        if(padView!=null){
                            padView.setPadding(0,0,0,keyBoardHeight);
                        }
                    }
                });
            }
        };

        doAction keyBoardHideAction = new doAction() {
            @Override
            public void doActionFunction() {
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        if(padView!=null){
                            padView.setPadding(0,0,0,0);
                        }
                        if (TextUtils.isEmpty(edit.getText())) {
                            return;
                        }
                        // Any length other than 6 is cleared, and the rule is shown to the user.
                        if(edit.getLength() != 6) {
                            edit.clear();
                            ToastHelper.showToast("支付密码为6位数字，不能包含6个连续数字或5位（含）以上重复数字。");
                        } else {
                            // the regex matches weak passwords, so a match is rejected
                            if(edit.checkMatch()) {
                                edit.clear();
                                ToastHelper.showToast("支付密码为6位数字，不能包含6个连续数字或5位（含）以上重复数字。");
                            }
                        }
                    }
                });
            }
        };
        edit.setKeyBoardShowAction(keyBoardShowAction);
        edit.setKeyBoardHideAction(keyBoardHideAction);

        edit.setLicense(ApiConfig.sdkConfig);
        edit.setEncrypt(true);
        edit.setMaxLength(6);
        edit.setButtonPress(true);
        edit.setClip(false);
        edit.useNumberPad(true);
        edit.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
        edit.setWatchOutside(true);
        // Among its alternatives, five equal digits in a row (555551) and six consecutive
        // ascending or descending digits (123456, 654321) both match, and a match is what the hide
        // action rejects.
        edit.setMatchRegex("^(\\d)\\1{0,3}[^\\1]{1}\\1{1,4}$|\\d{0,1}(\\d)\\2{4}\\d{0,1}|(?:(?:0(?=1)|1(?=2)|2(?=3)|3(?=4)|4(?=5)|5(?=6)|6(?=7)|7(?=8)|8(?=9)){5}\\d|(?:9(?=8)|8(?=7)|7(?=6)|6(?=5)|5(?=4)|4(?=3)|3(?=2)|2(?=1)|1(?=0)){5}\\d)");
        edit.initPassGuardKeyBoard();

    }

    /**
     * A plain-text field of up to 18 characters on the ID-type number pad; no encryption and no
     * keyboard actions are set.
     */
    public static void initIDPassGuard(PassGuardEdit edit){
        System.loadLibrary("PassGuard");
        edit.setLicense(ApiConfig.sdkConfig);
        edit.setMaxLength(18);
        edit.setEncrypt(false);
        edit.useNumberPad(true);
        edit.setNumberPadType(PassGuardEdit.NUMPAD_TYPE_ID);
        edit.setClip(false);
        edit.setButtonPress(true);
        edit.initPassGuardKeyBoard();
    }



    /**
     * Returns getDeviceId's result followed by |system and the Android release, for example
     * imei|<id>|system9.
     */
    public static String getClientDeviceInfo(Context context) {
        String allInfo = "";
        allInfo = allInfo + getDeviceId(context);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String SERIAL = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        allInfo = allInfo + "|system" + Build.VERSION.RELEASE;
        return allInfo;
    }
    /**
     * On success it returns imei| plus the telephony device id. If the lookup throws, for example
     * when the phone-state permission is missing, the fallback built in deviceId is a[].
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        deviceId.append("a");


        try{
            deviceId.append("[");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            return "imei|" + tm.getDeviceId();
        }catch(Exception e){
            e.printStackTrace();
            return deviceId.append("]").toString();
        }
    }

    public static String getReqsn() {
        Date date = new Date();
        Format format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = format.format(date);
        Random random = new Random();
        // nextDouble() is always below 1, so this value runs from 0 to 999999 and has 1 to 6
        // digits without padding. For example, 4821 followed by the 14-digit timestamp gives an
        // 18-character plain value.
        long randomNumber = (long)(random.nextDouble()*1000000);
        String plainReqsn = String.valueOf(randomNumber) + timestamp;
        // the serial number is sent encrypted and encoded as text
        AesCipher aescipher = new AesCipher();
        String hexReqsn = "";
        try {
            byte[] encrypted = aescipher.encrypt(plainReqsn);
            hexReqsn = AesCipher.bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexReqsn;
    }

    /**
     * A shared formatter in the default locale whose output, such as yyyy-MM-dd HH:mm:ss, is 19
     * characters long.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static String GetNowDateTime() {
        return dateFormat.format(new Date());
    }

    /**
     * The context is not used; the name comes from SdkMgr.
     */
    public static String getVersionName(Context context) {
        return SdkMgr.getVersionName();
    }

    /**
     * 0 when the package cannot be found; context must not be null
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}

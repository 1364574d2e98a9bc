/*
 * Stores SDK entry parameters in the private "config" SharedPreferences file and reads them back.
 * The preferences and one editor are created lazily on first use and kept in static fields that
 * all methods share. Most getters re-read the stored "jsonparams" string, convert it with
 * JsonHelper.jsonToMap on each call and then pick one key. The ID card dates and the phone use
 * their own preference keys.
 */
package com.xy.sxsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.sxsdk.app.AppContext;
import com.xy.sxsdk.helper.JsonHelper;

import java.util.Map;

/**
 * 统一入口参数存储工具类
 */
public class ConfigStore {

    private static SharedPreferences prefs;
    /**
     * One editor is reused by putString and clear, so a pending clear is carried into the next
     * putString commit.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 获取数据
     */
    public static String getString(String key, String defValue) {
        if (null == prefs) prefs = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    /**
     * 存储数据
     */
    public static void putString(String key, String value) {
        if (null == prefs) prefs = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        if (null == editor) editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to storage before returning.
        editor.commit();
    }

    /**
     * 清除所有元素（未提交）
     */
    public static void clear() {
        if (null == prefs) prefs = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        if (null == editor) editor = prefs.edit();
        editor.clear();
    }

    /**
     * 获取渠道标识
     */
    public static String getChannelNo() {
        // Parses the whole stored JSON again on each call; the cast expects the value to be a
        // String.
        return (String) getJsonParams().get("channel_no");
    }

    /**
     * 获取渠道订单号
     */
    public static String getChannelSeqNo() {
        return (String) getJsonParams().get("channel_seq_no");
    }

    /**
     * 获取请求场景类型
     */
    public static String getRequestType() {
        return (String) getJsonParams().get("request_type");
    }

    /**
     * 获取用户手机号
     */
    public static String getPhone() {
        // A phone saved under "phone" wins; otherwise the mobiletelephone value from the JSON
        // parameters is used, which is parsed even when not needed.
        return getString("phone", (String) getJsonParams().get("mobiletelephone"));
    }

    /**
     * 获取用户身份证号
     */
    public static String getCertId() {
        return (String) getJsonParams().get("certid");
    }

    /**
     * 获取用户姓名
     */
    public static String getCustomerName() {
        return (String) getJsonParams().get("customername");
    }

    /**
     * 获取证件到期时间 yyyy.MM.dd，长期返回2099.12.31
     */
    public static String getIdCardEndTime() {
        String text = getString("idcardendtime", "");
        return "长期".equals(text) ? "2099.12.31" : text;
    }

    /**
     * 获取证件身份开始时间
     */
    public static String getIdCardStartTime() {
        return getString("idcardstarttime", "");
    }

    /**
     * 设置证件到期时间
     */
    public static void setIdCardEndTime(String time) {
        putString("idcardendtime", time);
    }

    /**
     * 设置证件身份开始时间
     */
    public static void setIdCardStartTime(String time) {
        putString("idcardstarttime", time);
    }

    /**
     * json入参
     */
    public static Map<String, Object> getJsonParams() {
        // An unset value is read as an empty string before it is converted.
        return JsonHelper.jsonToMap(getString("jsonparams", ""));
    }

    /**
     * 设置json入参
     */
    public static void setJsonParams(String json) {
        putString("jsonparams", json);
    }
}

/*
 * Shows an identity-check form pre-filled with the name, ID number, address and validity dates
 * from the launch arguments. It enables the next button only when the agreement box is ticked, all
 * five fields are non-empty and the ID number is exactly 18 characters. On submit it checks the
 * name and ID number against ConfigStore and sends them to the CHECK_IDCARD service. On status
 * "200" it stores the validity dates and opens SDKCheckFaceActivity. When face capture succeeds,
 * fromType picks the next page: the loan application for "1" or the repayment bank list for "2".
 */
package com.xy.sxsdk.activity.business.apply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.activity.business.contract.RepayBankListActivity;
import com.xy.sxsdk.activity.comm.SDKWebViewActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.callback.ActivityResultCallback;
import com.xy.sxsdk.config.ApiConfig;
import com.xy.sxsdk.helper.DialogHelper;
import com.xy.sxsdk.helper.Logs;
import com.xy.sxsdk.helper.TimeHelper;
import com.xy.sxsdk.helper.ToastHelper;
import com.xy.sxsdk.helper.ToolsHelper;
import com.xy.sxsdk.net.JsonData;
import com.xy.sxsdk.net.OkMgrHelper;
import com.xy.sxsdk.net.ServiceCodeEnum;
import com.xy.sxsdk.prefs.ConfigStore;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.MDPassEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.xy.sxsdk.view.pickerview.picker.TimePicker;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 身份核查（身份证校验）
 */
public class IDcardActivity extends BaseActivity {
    MDEditText nameInput;
    MDEditText startTimeInput;
    /**
     * 证件有效期结束时间
     */
    MDEditText endTimeInput;
    /**
     * 身份证住址
     */
    MDEditText addressInput;
    MDPassEditText idCardInput;
    CheckBox agreeCheckBox;
    Button nextButton;
    String name;
    String startTime;
    String endTime;
    String address;
    String idCardNumber;

    /**
     * 上个页面的类型
     */
    String fromType;

    /**
     * 起始时间选择器当前的年份，2100 表示长期
     */
    long pickedYear;


    @Override
    protected void handleArguments(Bundle arguments) {
        // initView copies these values into the inputs, so they must be read before the view is
        // built.
        name = arguments.getString("name");
        idCardNumber = arguments.getString("num");
        address = arguments.getString("addr");
        startTime = arguments.getString("validStartTime");
        endTime = arguments.getString("validEndTime");

        // The nested "params" bundle is optional; without it fromType stays null, and after a
        // successful face check neither follow-up page is opened.
        Bundle bundle = arguments.getBundle("params");
        if(bundle != null){
            fromType = bundle.getString("fromType");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_idcard_result_sq;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // The title is empty and the title bar's divider line is hidden.
        setTitleBar("",null).setTitleLineVisible(false);

        agreeCheckBox = findViewById(R.id.checkbox);
        nameInput = findViewById(R.id.mdedit_name);
        addressInput =  findViewById(R.id.mdedit_addr);
        idCardInput =  findViewById(R.id.mdedit_idcard);
        startTimeInput =  findViewById(R.id.mdedit_starttime);
        endTimeInput =  findViewById(R.id.mdedit_endtime);


        // The date fields open pickers when tapped, and each picker writes its chosen date back
        // into the field.
        startTimeInput.setOnClickEditText(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showStartTimePicker();
            }
        });
        // The end-date picker has its own range and no "long-term" labels.
        endTimeInput.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimePicker();
            }
        });

        nextButton =  findViewById(R.id.btn_next);

        // 输入变化时刷新按钮状态
        nameInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        // Every input and the checkbox funnel into updateNextButtonState, so the button always
        // reflects the current values. The watchers are attached before the fields are pre-filled
        // below, so the pre-filled text goes through the same check as typed text.
        idCardInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButtonState();
            }
        });
        startTimeInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String textValue) {
                updateNextButtonState();
            }
        });
        endTimeInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String textValue) {
                updateNextButtonState();
            }
        });
        addressInput.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String textValue) {
                updateNextButtonState();
            }
        });

        //身份证号码，姓名，住址，有效截至时间，起始时间等数据
        nameInput.setText(name);
        idCardInput.setText(idCardNumber);
        startTimeInput.setText(startTime);
        endTimeInput.setText(endTime);
        addressInput.setText(address);

        // 为CheckBox设置监听器
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButtonState();
            }
        });

        // The two agreement links each open a web view with a different agreement URL from
        // ApiConfig.
        findViewById(R.id.tvBtn_xy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getAgreementUrlType0());
            }
        });
        findViewById(R.id.tvBtn_xy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKWebViewActivity.start(activity, ApiConfig.getAgreementUrlType1());
            }
        });

        // The button is only enabled after updateNextButtonState passes, so checkAndSubmit runs
        // with every field filled and an 18-character ID number.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
    }

    /**
     * 提交前核查名字和身份证号是否与申请时填写的一致
     */
    private void checkAndSubmit(){
        // Only the name and ID number are verified against the stored applicant; address and dates
        // are not compared.
        String textIdCard = idCardInput.getTextValue();
        String textName = nameInput.getTextValue();
        // Both sides are trimmed, so surrounding spaces are ignored, but the match is
        // case-sensitive: an ID ending in "x" will not match a stored value ending in "X". On a
        // mismatch a dialog is shown and no request is sent.
        if(!textIdCard.trim().equals(ConfigStore.getCertId().trim())  || !textName.trim().equals(ConfigStore.getCustomerName().trim())){
            // 弹框提示
            DialogHelper.showTipsDialog(activity,"请确认身份证信息是否与申请时填写的信息一致!");
            return;
        }

        // 身份联网核查
        showLoadingNotCancelable();
        // The request body carries the edited values, which the check above has already matched to
        // ConfigStore.
        JSONObject params = new HashMapParams()
                .add("cardno", textIdCard)
                .add("username",textName)
                .toJSONObject();
        OkMgrHelper.createRequestBody(
                JsonData.SetJsonNewHeadReqMsg(params, ServiceCodeEnum.CHECK_IDCARD, 1)
        ).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logs.i("my", "身份联网核查失败:" + e.toString());
                // The toast shows the request id appended to the error text.
                ToastHelper.showToast("身份联网核查错误"+id);
                dismissLoading();
            }

            public void handleResponse(String response, int id) {
                try {
                    // The dialog is closed first, so it goes away on every path, including a parse
                    // failure that ends in the catch.
                    dismissLoading();

                    // This service replies with an encrypted body that must be decrypted before it
                    // can be parsed as JSON.
                    String plaintext = ToolsHelper.decrypt(response);
                    Logs.i("my", "身份联网核查成功:" + plaintext);
                    JSONObject jsonObject = new JSONObject(plaintext);
                    // getString throws when either key is absent, which ends the handler in the
                    // catch below.
                    String statusCode = jsonObject.getString("statusCode");
                    String statusInfo = jsonObject.getString("statusInfo");
                    if("200".equals(statusCode)){
                        // 结束时间
                        ConfigStore.setIdCardEndTime(endTimeInput.getTextValue());
                        ConfigStore.setIdCardStartTime(startTimeInput.getTextValue());

                        // 核查成功跳转到人脸识别页面
                        SDKCheckFaceActivity.start(activity, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // Both a RESULT_OK code and an isOk extra of true are needed.
                                // Pressing back on the face page returns RESULT_CANCELED with isOk
                                // false, so the user stays on this page.
                                if(resultCode == Activity.RESULT_OK && data.getBooleanExtra("isOk",false)){
                                    // 人脸识别通过，跳转申请页
                                    if("1".equals(fromType))
                                        ApplyLoanActivity.startApplyLoanActivity(activity);
                                        // 跳转银行卡选择列表
                                    else if("2".equals(fromType))
                                        RepayBankListActivity.start(activity);
                                }
                            }
                        });
                    }else {
                        // For any status other than "200", the server's statusInfo text is shown
                        // as-is.
                        ToastHelper.showToast(statusInfo);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * The button is gray and disabled unless every condition holds. For example, with the box
     * ticked and all fields filled but a 17-character ID number, it stays gray.
     */
    private void updateNextButtonState(){
        // These locals shadow the fields of the same names; the fields are not updated here.
        String name = nameInput.getTextValue();
        String idCard = idCardInput.getTextValue();
        String startTime = startTimeInput.getTextValue();
        String endTime = endTimeInput.getTextValue();
        String addr = addressInput.getTextValue();

        // 检查 CheckBox 的选中状态
        boolean isCheckBoxChecked = agreeCheckBox.isChecked();

        if(!isCheckBoxChecked){  // 如果 CheckBox 未选中
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        } else {  // 如果 CheckBox 已选中
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(startTime)
                    && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(addr)) {
                // 检查idCard是否达到18位数
                if(idCard.length() == 18){
                    nextButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
                    nextButton.setEnabled(true);
                } else {
                    // 如果idCard没有达到18位数，按钮也应该设置为灰色
                    nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
                    nextButton.setEnabled(false);
                }
            } else {
                nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * 选择证件起始时间
     */
    private void showStartTimePicker(){
        // 重置当前年份
        pickedYear = 0;

        // pickedYear was reset just above so a year left over from an earlier opening cannot make
        // the month label read "长期".
        new TimePicker
                .Builder(activity, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {
                // The date is written as yyyy.MM.dd, the same pattern setSelectedDate parses
                // below, so reopening the picker starts on the stored date. When the field text
                // cannot be parsed, the current time is passed as the fallback. Start dates can be
                // chosen from 1950-01-01 up to now.
                String timeStr = TimeHelper.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
                startTimeInput.setText(timeStr);
            }

        })
                .setFormatter(new TimePicker.LabelFormatter() {
                    // type: 1 年，2 月，4 日，8 时，16 分
                    @Override
                    public CharSequence format(TimePicker picker, int type, int number, long value) {
                        // The month and day labels read pickedYear, so they rely on the year label
                        // being formatted before them.
                        if (type == 1) {
                            // The year being labelled is recorded for the month and day labels
                            // that follow.
                            pickedYear = value;
                            // For the year 2100, the year and day labels are blank and the month
                            // label reads "长期", so the row shows only that word.
                            if(2100L == value) {
                                return "";
                            }
                            return value + "年";
                        }
                        if (type == 2) {
                            if(2100L == pickedYear){
                                return "长期";
                            }
                            // Months are zero-padded; for example, value 3 becomes "03月".
                            return String.format("%02d月", value);
                        }
                        if (type == 4) {
                            if(2100L == pickedYear) {
                                return "";
                            }
                            return String.format("%02d日",value);
                        }
                        if (type == 8) {
                            return String.format("%02d时", value);
                        }
                        if (type == 16) {
                            return String.format("%02d分", value);
                        }
                        // Any type not listed above is shown as the bare number.
                        return String.valueOf(value);
                    }
                })
                .setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"),System.currentTimeMillis())// 可选日期范围
                .setSelectedDate(TimeHelper.string2Millis(startTimeInput.getTextValue(),new SimpleDateFormat("yyyy.MM.dd"),System.currentTimeMillis()))
                .build()
                .show();
    }

    /**
     * 选择证件截止时间
     */
    private void showEndTimePicker(){
        // If the current field text cannot be parsed as yyyy.MM.dd, the picker opens at the
        // current time. End dates can be chosen from 1950-01-01 up to 2099-12-30.
        new TimePicker
                .Builder(activity, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {
                // This uses the same yyyy.MM.dd pattern that setSelectedDate parses, so reopening
                // the picker starts on the stored date.
                String timeStr = TimeHelper.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
                endTimeInput.setText(timeStr);
            }

        })
                .setFormatter(new TimePicker.LabelFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int type, int number, long value) {
                        // These labels have no pickedYear handling, unlike the start-date picker.
                        if (type == 1) {
                            return value + "年";
                        }
                        if (type == 2) {
                            return String.format("%02d月", value);
                        }
                        if (type == 4) {
                            return String.format("%02d日",value);
                        }
                        if (type == 8) {
                            return String.format("%02d时", value);
                        }
                        if (type == 16) {
                            return String.format("%02d分", value);
                        }
                        return String.valueOf(value);
                    }
                })
                .setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"), TimeHelper.string2Millis("2099-12-30 00:00:00"))            // 可选日期范围
                .setSelectedDate(TimeHelper.string2Millis(endTimeInput.getTextValue(),new SimpleDateFormat("yyyy.MM.dd"),System.currentTimeMillis()))
                .build()
                .show();
    }

}

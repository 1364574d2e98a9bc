/*
 * Shows ID card fields prefilled from a scan, lets the user correct them, pick an occupation and
 * validity dates and enter a residence address, then submits everything for an online ID check.
 * initView relies on handleArguments having already set the ocr* fields, because it copies five of
 * them into the edits. Each edit's text watcher calls refreshNextButton, which decides whether the
 * submit button is enabled. submitRealName checks the name and number against ConfigStore, then
 * posts the fields with per-field changed flags. On return code 0000 or 0010 it opens
 * CheckFaceRealNameActivity and closes this screen.
 */
package com.xy.sxsdk.activity.user.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.bean.HashMapParams;
import com.xy.sxsdk.bean.other.JobBean;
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
import com.xy.sxsdk.view.pickerview.model.PickerItem;
import com.xy.sxsdk.view.pickerview.picker.OptionPicker;
import com.xy.sxsdk.view.pickerview.picker.TimePicker;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class IDcardRealNameActivity extends BaseActivity {

    MDEditText nameEdit;
    MDEditText startTimeEdit;
    MDEditText endTimeEdit;
    MDEditText addrEdit;
    MDPassEditText idCardEdit;
    MDEditText homeEdit;
    MDEditText jobEdit;

    Button nextButton;

    /**
     * Scanned values that prefill the form; on submit they are also the baseline the isUpd* flags
     * compare the edited text against.
     */
    String ocrName;
    String ocrValidStart;
    String ocrValidEnd;
    String ocrAddr;


    /**
     * Scanned values with no edit on screen; they are sent as read, except ocrSex, which is
     * reduced to M or F.
     */
    String ocrNum;
    String ocrSex;
    String ocrBirth;
    String ocrFolk;
    String ocrIssue;


    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_idcard_result_realname;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Bundle.getString returns null for a missing key, so any field the launcher did not put
        // stays null; the birth date is read from the key "birt".
        ocrName = arguments.getString("name");
        ocrNum = arguments.getString("num");
        ocrAddr = arguments.getString("addr");
        ocrValidStart = arguments.getString("validStartTime");
        ocrValidEnd = arguments.getString("validEndTime");

        ocrFolk = arguments.getString("folk");
        ocrIssue = arguments.getString("issue");
        ocrSex = arguments.getString("sex");
        ocrBirth = arguments.getString("birt");
    }

    @Override
    protected void initView() {
        setTitleBar("", null).setTitleLineVisible(false);

        nameEdit = findViewById(R.id.mdedit_name);
        addrEdit = findViewById(R.id.mdedit_addr);
        idCardEdit = findViewById(R.id.mdedit_idcard);
        homeEdit = findViewById(R.id.mdedit_home);
        jobEdit = findViewById(R.id.mdedit_job);

        // The job edit is filled by tapping, not typing: the picker writes the label as text and
        // the job code as the tag that submit sends as profession.
        jobEdit.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJobPicker();
            }
        });

        startTimeEdit = findViewById(R.id.mdedit_starttime);
        endTimeEdit = findViewById(R.id.mdedit_endtime);

        // Both date edits are filled from pickers, always in yyyy.MM.dd form.
        startTimeEdit.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endTimeEdit.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        nextButton = findViewById(R.id.btn_next);

        // Every one of the seven edits re-runs refreshNextButton on each text change, so the
        // button reflects all fields together, not just the one edited.
        nameEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        idCardEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        startTimeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        endTimeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        addrEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        jobEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });

        homeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String s) {
                refreshNextButton();
            }
        });


        // Job and home are not prefilled, so the user must fill both before refreshNextButton can
        // enable the button.
        nameEdit.setText(ocrName);
        idCardEdit.setText(ocrNum);
        startTimeEdit.setText(ocrValidStart);
        endTimeEdit.setText(ocrValidEnd);
        addrEdit.setText(ocrAddr);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });

    }

    /**
     * Precondition: the entered name and ID number must equal the ones stored in ConfigStore,
     * otherwise a tips dialog is shown and nothing is sent.
     */
    private void submitRealName(){

        final String name = nameEdit.getTextValue();
        final String idCard = idCardEdit.getTextValue();

        // 身份证号码与姓名须与申请时填写的信息一致
        if (!idCard.equals(ConfigStore.getCertId()) || !name.equals(ConfigStore.getCustomerName())) {
            DialogHelper.showTipsDialog(activity, "请确认身份证信息是否与申请时填写的信息一致!");
            return;
        }

        // Not cancelable, so the user cannot act until onError or handleResponse dismisses it.
        showLoadingNotCancelable();

        // Each isUpd flag is "0" when the current text equals the scanned value and "1" otherwise;
        // e.g. a scanned address edited by one character gives isUpdCertRegAddr "1". isChange
        // repeats the name comparison. Only the exact string "男" maps to M; any other value, null
        // included, maps to F. profession is the edit's tag, set by the job picker.
        HashMapParams params = new HashMapParams()
                .add("flag", "1")
                .add("memberNo", ApiConfig.sessionUserId) // 用户ID
                .add("national", ocrFolk) // 民族
                .add("issueOfficeName", ocrIssue) // 签发机关
                .add("sex", "男".equals(ocrSex)?"M":"F") // 性别
                .add("birthday", ocrBirth) // 出生日期
                .add("certRegAddr", addrEdit.getTextValue()) // 户籍地址
                .add("documentname", name) // 申请人姓名
                .add("documentid", idCard) // 证件号码
                .add("effectDate", startTimeEdit.getTextValue()) // 证件生效日期
                .add("expiryDate", endTimeEdit.getTextValue()) // 证件失效日期
                .add("profession", jobEdit.getTag()) // 职业
                .add("permanentAddrDetail", homeEdit.getTextValue()) // 常住地址
                .add("isUpdDocumentName", ocrName.equals(nameEdit.getTextValue())?"0":"1") // 姓名是否修改（1为修改，0为未修改）
                .add("isUpdDocumentId", ocrNum.equals(idCardEdit.getTextValue())?"0":"1") // 证件号码是否修改（1为修改，0为未修改）
                .add("isUpdEffectDate", TextUtils.equals(ocrValidStart, startTimeEdit.getTextValue())?"0":"1") // 证件生效日期是否修改
                .add("isUpdExpiryDate", TextUtils.equals(ocrValidEnd, endTimeEdit.getTextValue())?"0":"1") // 证件失效日期是否修改
                .add("isUpdCertRegAddr", TextUtils.equals(ocrAddr, addrEdit.getTextValue())?"0":"1") // 户籍地址是否修改
                .add("isChange", ocrName.equals(nameEdit.getTextValue())?"0":"1");

        // Wraps the parameter object in a request message tagged with the ID check service code.
        String body = JsonData.SetJsonHeadReqMsg(params.toJSONObject(), ServiceCodeEnum.CHECK_IDCARD_REALNAME, 1);

        OkMgrHelper.createRequestBody(body).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                // On a transport error the user stays on this screen with the form intact and can
                // press the button again.
                Logs.i("my", "身份证联网核查请求失败"+e.toString());
                ToastHelper.showToast("身份证联网核查请求错误"+e.toString());
                dismissLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            // Decrypts the body, then reads saveOCRMemberRelAuthInfoRspMsg.msgrsp.retcode; 0000
            // and 0010 both count as a pass, and any other code shows the server's retshow text as
            // a toast.
            public void handleResponse(String result,int id) {

                try {
                    // Dismissed before decrypting and parsing, so the dialog is gone even when a
                    // step below throws and the catch leaves the screen as it is.
                    dismissLoading();
                    String resp = ToolsHelper.decrypt(result);
                    Logs.i("my", "身份证联网核查请求成功"+resp);

                    JSONObject json = new JSONObject(resp);
                    JSONObject rspMsg = json.getJSONObject("saveOCRMemberRelAuthInfoRspMsg");
                    JSONObject msgRsp = rspMsg.getJSONObject("msgrsp");
                    String code = msgRsp.getString("retcode");
                    if ("0000".equals(code) || "0010".equals(code)){
                        // finish after launching, so going back from the face step does not return
                        // to this form.
                        CheckFaceRealNameActivity.launch(activity);
                        finish();
                    }
                    else {
                        ToastHelper.showToast(msgRsp.getString("retshow"));
                    }

                }catch (Exception e){ }
            }
        });


    }

    /**
     * Enables the button only when all seven fields are non-empty, the home address has at least 3
     * characters and the ID number is exactly 18 characters long; background and enabled state
     * always change together.
     */
    private void refreshNextButton(){
        String name = nameEdit.getTextValue();
        String idCard = idCardEdit.getTextValue();
        String start = startTimeEdit.getTextValue();
        String end = endTimeEdit.getTextValue();
        String addr = addrEdit.getTextValue();
        String home = homeEdit.getTextValue();
        String job = jobEdit.getTextValue();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) ||
                TextUtils.isEmpty(start) || TextUtils.isEmpty(end) ||
                TextUtils.isEmpty(addr) || TextUtils.isEmpty(home) ||
                TextUtils.isEmpty(job)){

            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
            return;
        }

        // E.g. a home address "ab" keeps the button gray, "abc" passes this check.
        if (home.length() < 3){
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
            return;
        }

        // Only the length is checked: an 18-character number with any content enables the button,
        // 17 characters keeps it disabled.
        if (idCard.length() == 18) {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
            nextButton.setEnabled(true);
        }else {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        }

    }

    /**
     * Builds a one-column picker from the R.array.sdk_jobs labels, each paired with a code derived
     * from its position.
     */
    private void showJobPicker() {

        OptionPicker picker = new OptionPicker.Builder(activity, 1, new OptionPicker.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(OptionPicker picker, int[] itemIndices, PickerItem[] items) {
                // The label goes to the text, the code to the tag; the tag is what submit sends
                // and what reselects the item when the picker reopens.
                jobEdit.setText(items[0].getCharSequence().toString());
                jobEdit.setTag(items[0].getValue());
            }
        }).build();

        String jobs[] = this.getResources().getStringArray(R.array.sdk_jobs);

        List<JobBean> list = new ArrayList<>();
        for (int i=0;i<jobs.length;i++){
            // Codes are 1-based: the first array entry gets 1, the second 2, so reordering the
            // array changes the codes sent.
            list.add(new JobBean(jobs[i], i+1));
        }

        picker.setData(new List[]{list});

        // Reselects the earlier choice only once a job was picked; the cast requires the tag to
        // hold a String.
        if (!TextUtils.isEmpty(jobEdit.getTextValue())) {
            picker.setSelectedWithValues(new String[]{(String) jobEdit.getTag()});
        }

        picker.show();
    }

    /**
     * Year value last passed to the start picker's year formatter, read by the month and day
     * formatters; reset to 0 on each open so a 2100 from an earlier session does not change the
     * labels.
     */
    long lastPickedYear;
    private void showStartDatePicker(){
        lastPickedYear = 0;
        // The range runs from 1950-01-01 to the current time, so a future start date cannot be
        // picked; the preselected date is the edit's text parsed as yyyy.MM.dd, with the current
        // time passed as the fallback.
        TimePicker picker = new TimePicker.Builder(activity, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {
                // Same pattern that setSelectedDate parses when the picker is reopened, so a
                // picked date reappears as the selection.
                String timeStr = TimeHelper.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
                startTimeEdit.setText(timeStr);
            }
        })
        .setFormatter(new TimePicker.LabelFormatter() {
            // type: 1 年, 2 月, 4 日, 8 时, 16 分；年份 2100 表示长期有效
            @Override
            public CharSequence format(TimePicker picker, int type, int number, long value) {

                // For year 2100 the year and day labels go blank and the month label reads "长期",
                // so that row reads only as long-term.
                if (type == 1){
                    lastPickedYear = value;
                    if (2100 == value)
                        return "";
                    else
                        return value+"年";
                }
                else if (type == 2) {

                    if (2100 == lastPickedYear)
                        return "长期";
                    else
                        return String.format("%02d月", value);
                }
                else if (type == 4) {

                    if (2100 == lastPickedYear)
                        return "";
                    else
                        return String.format("%02d日", value);
                }
                else if (type == 8)
                    return String.format("%02d时", value);
                else if (type == 16)
                    return String.format("%02d分", value);

                // Any type other than the five listed is shown as the plain number.
                return String.valueOf(value);
            }

        })
        .setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"), System.currentTimeMillis())
        .setSelectedDate(TimeHelper.string2Millis(startTimeEdit.getTextValue(), new SimpleDateFormat("yyyy.MM.dd"), System.currentTimeMillis()))
        .build();
        picker.show();
    }
    private void showEndDatePicker(){

        // Unlike the start picker there is no long-term labelling; the range runs from 1950-01-01
        // to 2099-12-30, so future expiry dates are allowed.
        TimePicker picker = new TimePicker.Builder(activity, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {
                String timeStr = TimeHelper.date2String(date,  new SimpleDateFormat("yyyy.MM.dd"));
                // Setting the text fires the edit's watcher, which refreshes the submit button.
                endTimeEdit.setText(timeStr);
            }
        })
        .setFormatter(new TimePicker.LabelFormatter() {
            // type: 1 年, 2 月, 4 日, 8 时, 16 分
            @Override
            public CharSequence format(TimePicker picker, int type, int number, long value) {

                // Every year, month and day is shown as a plain labelled number.
                if (type == 1)
                        return value+"年";
                 else if (type == 2)
                        return String.format("%02d月", value);

                else if (type == 4) {
                        return String.format("%02d日", value);
                }
                 else if (type == 8)
                    return String.format("%02d时", value);
                else if (type == 16)
                    return String.format("%02d分", value);

                // Fallback for any type not listed.
                return String.valueOf(value);
            }

        })
        .setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"), TimeHelper.string2Millis("2099-12-30 00:00:00"))
        .setSelectedDate(TimeHelper.string2Millis(endTimeEdit.getTextValue(), new SimpleDateFormat("yyyy.MM.dd"), System.currentTimeMillis()))
        .build();
        picker.show();
    }
}

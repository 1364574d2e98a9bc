/*
 * Shows the personal-information check for resetting the payment password: name, ID number,
 * address and the ID's validity start and end dates arrive as extras and prefill five fields.
 * Every field edit and every toggle of the agreement checkbox reruns updateNextButton, which
 * decides whether the next button is usable. The two date fields open year-month-day pickers that
 * write yyyy.MM.dd text back into their field. The start picker keeps selectedYear between its
 * label callbacks so that it can relabel the month and day columns.
 */
package com.xy.sxsdk.activity.user.forget.paypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.helper.TimeHelper;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.MDPassEditText;
import com.xy.sxsdk.view.edit.watcher.TextChangeListener;
import com.xy.sxsdk.view.pickerview.picker.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 忘记支付密码>> 个人信息认证
 */
public class ForgetPaymentPwdMainActivity extends BaseActivity {
    MDEditText startTimeEdit, endTimeEdit, nameEdit, addressEdit;MDPassEditText idCardEdit;CheckBox agreeCheckBox;Button nextButton;
    /**
     * Hold the extras read in handleArguments until initView copies them into the fields; a
     * missing bundle key leaves its value null.
     */
    String startTime, endTime, name, idNumber, address;

    /**
     * Reads the bundle keys name, num, addr, validStartTime and validEndTime, which initView later
     * sets as the text of the matching fields.
     */
    @Override
    protected void handleArguments(Bundle data) {
        name = data.getString("name");
        idNumber = data.getString("num");
        address = data.getString("addr");
        startTime = data.getString("validStartTime");
        endTime = data.getString("validEndTime");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_idcard_result_forget_paypwd;
    }

    @Override
    protected void initView() {
        setTitleBar("", null).setTitleLineVisible(false);
        agreeCheckBox = findViewById(R.id.checkbox);
        nameEdit = findViewById(R.id.mdedit_name);
        addressEdit = findViewById(R.id.mdedit_addr);
        idCardEdit = findViewById(R.id.mdedit_idcard);
        startTimeEdit = findViewById(R.id.mdedit_starttime);
        endTimeEdit = findViewById(R.id.mdedit_endtime);
        // Tapping a date field opens a picker rather than letting the user type, and the picked
        // date returns through setText on the same field.
        startTimeEdit.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimePicker();
            }
        });

        endTimeEdit.setOnClickEditText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndTimePicker();
            }
        });
        nextButton = findViewById(R.id.btn_next);
        // All five text watchers and the checkbox listener lead to updateNextButton, so the button
        // state is worked out again from the current values on every change rather than tracked
        // step by step.
        nameEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });
        idCardEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });
        startTimeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });
        endTimeEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });
        addressEdit.addTextWatcher(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                updateNextButton();
            }
        });

        // Prefills the form from the extras; the date strings must already be in yyyy.MM.dd form
        // for the pickers to open on them.
        nameEdit.setText(name);
        idCardEdit.setText(idNumber);
        startTimeEdit.setText(startTime);
        endTimeEdit.setText(endTime);
        addressEdit.setText(address);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateNextButton();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });

    }

    /**
     * Checks run in order: agreement unticked, then any empty field, then ID length. The button
     * gets the active background and is enabled only when the box is ticked, all five values are
     * non-empty and the ID number is exactly 18 characters. For example, a 17-character ID leaves
     * the button gray and disabled even with everything else filled.
     */
    private void updateNextButton() {
        String name = nameEdit.getTextValue();
        String idNumber = idCardEdit.getTextValue();
        String startDate = startTimeEdit.getTextValue(), endDate = endTimeEdit.getTextValue();
        String address = addressEdit.getTextValue();
        if (!agreeCheckBox.isChecked()) {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber) || TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate) || TextUtils.isEmpty(address)) {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);
        } else if (idNumber.length() == 18) {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_nor_down);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.sdk_btn_bg_gray);
            nextButton.setEnabled(false);

        }

    }


    //开始日期
    private void showStartTimePicker() {
        // Reset so that a year left from an earlier opening cannot affect the month and day labels
        // before the year column is formatted again.
        selectedYear = 0;
        // The start date can be picked from 1950-01-01 up to the current moment, and the picker
        // opens on the date already in the field.
        new TimePicker.Builder(activity, 7, new TimePicker.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(TimePicker v, Date date) {
                // The edit text uses the same yyyy.MM.dd pattern that setSelectedDate parses
                // below, so change both together.
                String time = TimeHelper.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
                startTimeEdit.setText(time);
            }
        }).setFormatter(new TimePicker.LabelFormatter() {
            //类型：1年 2月 4日 8时 16分
            @Override
            public CharSequence format(TimePicker picker, int type, int number, long value) {
                // The type is the column type from the comment above: 1 year, 2 month, 4 day, 8
                // hour, 16 minute.
                if (type == 1) {
                    // Remembered because the month and day branches receive only their own value
                    // and need to know which year is shown.
                    selectedYear = value;
                    // When the year value is 2100, the year and day labels are blank and the month
                    // label reads 长期; any other year gets normal labels.
                    if (2100 == value) {
                        return "";
                    } else {
                        return value + "年";
                    }
                }else if (type == 2) {
                    if (2100 == selectedYear) {
                        return "长期";
                    } else {
                        return String.format("%02d月", value );
                    }
                } else if (type == 4) {
                    if (2100 == selectedYear) {
                        return "";
                    } else {
                        return String.format("%02d日", value);
                    }
                } else if (type == 8) {
                    return String.format("%02d时", value);
                } else if (type == 16) {
                    return String.format("%02d分", value);
                } else {
                    return String.valueOf(value);
                }
            }
        }).setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"), System.currentTimeMillis())
                .setSelectedDate(TimeHelper.string2Millis(startTimeEdit.getTextValue(), new SimpleDateFormat("yyyy.MM.dd"), System.currentTimeMillis()))
                .build()
                .show();
    }

    /**
     * 全局记录所选年份
     */
    long selectedYear;

    //结束日期
    private void showEndTimePicker() {
        // Same kind of picker as the start date, but every year gets a plain label and the range
        // runs from 1950-01-01 to 2099-12-30; selectedYear is neither read nor reset here.
        new TimePicker.Builder(activity, 7, new TimePicker.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(TimePicker v, Date date) {
                // Written in the yyyy.MM.dd pattern that is also used to parse the field when this
                // picker opens again.
                String time = TimeHelper.date2String(date, new SimpleDateFormat("yyyy.MM.dd"));
                endTimeEdit.setText(time);
            }
        }).setFormatter(new TimePicker.LabelFormatter() {
            //类型：1年 2月 4日 8时 16分
            @Override
            public CharSequence format(TimePicker picker, int type, int number, long value) {
                if (type == 1) {
                    return value + "年";
                }  else if (type == 2) {
                    return String.format("%02d月", value );
                } else if (type == 4) {
                    return String.format("%02d日", value);
                } else if (type == 8) {
                    return String.format("%02d时", value);
                } else if (type == 16) {
                    return String.format("%02d分", value);
                } else {
                    return String.valueOf(value);
                }
            }
        }).setRange(TimeHelper.string2Millis("1950-01-01 00:00:00"), TimeHelper.string2Millis("2099-12-30 00:00:00"))
                .setSelectedDate(TimeHelper.string2Millis(endTimeEdit.getTextValue(), new SimpleDateFormat("yyyy.MM.dd"), System.currentTimeMillis()))
                .build()
                .show();
    }

    private void onNextClick() {
    }
}

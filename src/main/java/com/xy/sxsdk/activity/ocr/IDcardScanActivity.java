package com.xy.sxsdk.activity.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xy.sxsdk.R;
import com.xy.sxsdk.activity.BaseActivity;
import com.xy.sxsdk.helper.FileHelper;
import com.xy.sxsdk.helper.ToastHelper;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ID card scan of one side: "ocrflag" "001" front, "002" back. The camera and the OCR engine are
 * not here: the side comes from the run's input folder (system property sxsdk.input), its printed
 * text in idcard_front.txt / idcard_back.txt (GBK) and its photo in idcard_front.jpg /
 * idcard_back.jpg. The fields are read from the text by their printed labels and the photo is
 * copied to where the preview and upload screens read it. Ends with result 200 and a
 * com.a.a.b.c.a under "idcardinfo", or with a toast and RESULT_CANCELED when the side can't be
 * read (a file missing, or no ID number / validity found).
 */
public class IDcardScanActivity extends BaseActivity {
    // printed labels and the keys of the result JSON; the last one must be found
    private static final String[] FRONT_LABELS = {"姓名", "性别", "民族", "出生", "住址", "公民身份号码"};
    private static final String[] FRONT_KEYS = {"Name", "Sex", "Folk", "Birt", "Addr", "Num"};
    private static final String[] BACK_LABELS = {"签发机关", "有效期限"};
    private static final String[] BACK_KEYS = {"Issue", "Valid"};

    boolean front;

    @Override
    protected void handleArguments(Bundle arguments) {
        front = !"002".equals(arguments.getString("ocrflag"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_act_ocr_idcard_scan;
    }

    @Override
    protected void initView() {
        String side = front ? "idcard_front" : "idcard_back";
        String[] labels = front ? FRONT_LABELS : BACK_LABELS;
        String[] keys = front ? FRONT_KEYS : BACK_KEYS;
        try {
            String input = System.getProperty("sxsdk.input");
            if (input == null) {
                throw new FileNotFoundException("sxsdk.input is not set");
            }
            String text = new String(readFile(new File(input, side + ".txt")), "GBK");
            JSONObject charInfo = new JSONObject();
            String value = "";
            for (int i = 0; i < labels.length; i++) {
                value = readField(text, labels[i], labels);
                charInfo.put(keys[i], new JSONObject().put("value", value));
            }
            if (TextUtils.isEmpty(value)) {
                throw new IOException("no " + labels[labels.length - 1] + " in " + side + ".txt");
            }
            byte[] image = readFile(new File(input, side + ".jpg"));
            try (FileOutputStream out = new FileOutputStream(front
                    ? FileHelper.getOCRFrontPath(activity) : FileHelper.getOCRBackPath(activity))) {
                out.write(image);
            }
            setResult(200, new Intent().putExtra("idcardinfo",
                    new com.a.a.b.c.a(charInfo.toString().getBytes("GBK"))));
        } catch (Exception e) {
            ToastHelper.showToast("未能识别身份证，请重新扫描");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The text after label up to the line's end or the next label on that line ("性别 男 民族 汉"),
     * without spaces or colons around it; "" when the label is missing.
     */
    private static String readField(String text, String label, String[] labels) {
        int at = text.indexOf(label);
        if (at < 0) {
            return "";
        }
        int start = at + label.length();
        int end = text.indexOf('\n', start);
        end = end < 0 ? text.length() : end;
        for (String other : labels) {
            int next = text.indexOf(other, start);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        return text.substring(start, end).replaceAll("^[\\s:：]+|\\s+$", "");
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }
}

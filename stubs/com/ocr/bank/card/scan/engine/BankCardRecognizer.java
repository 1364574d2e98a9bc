// Stand-in for the bank card OCR SDK's com.ocr.bank.card.scan.engine.BankCardRecognizer. A frame
// from the CameraManager stand-in is the card's text: the recogniser finds the card number in it
// (16 to 19 digits, single spaces allowed between them, passing the Luhn check) and names the bank
// from a small BIN table.
package com.ocr.bank.card.scan.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.ocr.bank.card.scan.model.BankCardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises frames; tells the handler 201 when a card number is found, 208 (alignment hint)
 * after every 40 frames without one.
 */
public class BankCardRecognizer {
    /** BIN (first six digits), bank, card name, card type */
    static final String[][] BINS = {
            {"622202", "中国工商银行", "牡丹灵通卡", "借记卡"},
            {"622848", "中国农业银行", "金穗通宝卡", "借记卡"},
            {"621700", "中国建设银行", "龙卡储蓄卡", "借记卡"},
            {"621661", "中国银行", "长城电子借记卡", "借记卡"},
            {"622262", "交通银行", "太平洋借记卡", "借记卡"},
            {"622588", "招商银行", "一卡通", "借记卡"},
    };
    private static final Pattern DIGIT_RUN = Pattern.compile("\\d(?: ?\\d)*");

    private final Handler handler;
    private String number;
    private byte[] frame;
    private int misses;

    public BankCardRecognizer(Handler handler, Context context) {
        this.handler = handler;
    }

    /**
     * Looks for the card number in the whole frame (a text frame has no geometry to crop); nothing
     * is done once a number is found.
     */
    public void recognize(byte[] data, int width, int height, Rect scanRect, Rect numberRect) {
        if (number != null) return;
        number = findCardNumber(new String(data, StandardCharsets.UTF_8));
        if (number != null) {
            frame = data;
            handler.sendEmptyMessage(201);
        } else if (++misses % 40 == 0) {
            handler.sendEmptyMessage(208);
        }
    }

    /**
     * The recognised card, its frame saved to path when that folder exists; null before a
     * number is found.
     */
    public BankCardInfo getResult(String path) {
        if (number == null) return null;
        File file = new File(path);
        if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(frame);
            } catch (IOException ignore) {
            }
        }
        for (String[] bin : BINS) {
            if (number.startsWith(bin[0])) {
                return new BankCardInfo(number, bin[1], bin[2], bin[3]);
            }
        }
        return new BankCardInfo(number, "", "", "");
    }

    public void release() {
        number = null;
        frame = null;
    }

    // the first run of 16 to 19 digits (single spaces between them dropped) passing the Luhn check
    static String findCardNumber(String text) {
        Matcher run = DIGIT_RUN.matcher(text);
        while (run.find()) {
            String digits = run.group().replace(" ", "");
            if (digits.length() >= 16 && digits.length() <= 19 && luhn(digits)) {
                return digits;
            }
        }
        return null;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}

// Stand-in for the PassGuard secure keyboard SDK's cn.passguard.PassGuardEdit. The secure keyboard
// is device UI and is not rebuilt: the field takes the normal input, and the members the SDK calls
// work on the EditText's own text. The licence is kept unjudged. Output formats: see getMD5 and
// getAESCiphertext.
package cn.passguard;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password field: length, pattern check, MD5 and AES forms of the typed text.
 */
public class PassGuardEdit extends EditText {
    /** keys in their normal order */
    public static final int KEY_NONE_CHAOS = 0;
    /** number pad with the ID card "X" key */
    public static final int NUMPAD_TYPE_ID = 1;

    private String license;
    private boolean encrypt = true;
    private int maxLength;
    private boolean numberPad;
    private int numberPadType;
    private Pattern matchRegex;
    private byte[] cipherKey;
    private doAction showAction;
    private doAction hideAction;
    private boolean keyboardShown;

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Whether the text is secret: masked on screen.
     */
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** key press feedback of the secure keyboard; nothing to do for the normal input */
    public void setButtonPress(boolean buttonPress) {
    }

    /** key order of the secure keyboard; nothing to do for the normal input */
    public void setReorder(int reorder) {
    }

    /**
     * false: no copy or paste menu on the field.
     */
    public void setClip(boolean clip) {
        setLongClickable(clip);
    }

    /** hiding the secure keyboard on touches outside it; the screens hide the normal one */
    public void setWatchOutside(boolean watchOutside) {
    }

    public void useNumberPad(boolean numberPad) {
        this.numberPad = numberPad;
    }

    public void setNumberPadType(int numberPadType) {
        this.numberPadType = numberPadType;
    }

    /**
     * Read the way the secure keyboard's native engine reads it: "\1".."\7" inside [...] is an
     * octal character there, which java.util.regex would reject as an escape.
     */
    public void setMatchRegex(String regex) {
        StringBuilder b = new StringBuilder();
        boolean inClass = false;
        for (int i = 0; i < regex.length(); i++) {
            char c = regex.charAt(i);
            if (c == '\\' && i + 1 < regex.length()) {
                char next = regex.charAt(++i);
                b.append(c).append(inClass && next >= '1' && next <= '7' ? "0" : "").append(next);
                continue;
            }
            if (c == '[') inClass = true;
            else if (c == ']') inClass = false;
            b.append(c);
        }
        matchRegex = Pattern.compile(b.toString());
    }

    /**
     * Whether the whole text matches the regex from setMatchRegex; true when none is set.
     */
    public boolean checkMatch() {
        return matchRegex == null || matchRegex.matcher(getText().toString()).matches();
    }

    /**
     * Puts the settings in force on the field: maximum length, digit pad, masking.
     */
    public void initPassGuardKeyBoard() {
        if (maxLength > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (numberPad && numberPadType != NUMPAD_TYPE_ID) {
            setInputType(InputType.TYPE_CLASS_NUMBER | (encrypt ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | (encrypt ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
        }
    }

    /**
     * Hides the keyboard; the hide action runs if it was showing.
     */
    public void StopPassGuardKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        keyboardHidden();
    }

    /** runs when the field gains focus (the keyboard shows) */
    public void setKeyBoardShowAction(doAction action) {
        this.showAction = action;
    }

    /** runs when the field loses focus or StopPassGuardKeyBoard is called (the keyboard hides) */
    public void setKeyBoardHideAction(doAction action) {
        this.hideAction = action;
    }

    /**
     * 0: the stand-in draws no keyboard of its own.
     */
    public int getKeyboardHeight() {
        return 0;
    }

    public int getLength() {
        return getText().length();
    }

    public void clear() {
        setText("");
    }

    /**
     * The key for getAESCiphertext is the MD5 of keystr (UTF-8).
     */
    public void setCipherKey(String keystr) {
        cipherKey = keystr == null ? null : md5(keystr);
    }

    /**
     * Lower-case hex MD5 of the text (UTF-8); "" for an empty field.
     */
    public String getMD5() {
        if (getLength() == 0) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(getText().toString())) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Base64 (NO_WRAP) of AES/ECB/PKCS5Padding of the text (UTF-8) under the setCipherKey key; ""
     * without a key or for an empty field.
     */
    public String getAESCiphertext() {
        if (cipherKey == null || getLength() == 0) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"));
            return Base64.encodeToString(cipher.doFinal(getText().toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            keyboardShown = true;
            if (showAction != null) showAction.doActionFunction();
        } else {
            keyboardHidden();
        }
    }

    private void keyboardHidden() {
        if (!keyboardShown) return;
        keyboardShown = false;
        if (hideAction != null) hideAction.doActionFunction();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

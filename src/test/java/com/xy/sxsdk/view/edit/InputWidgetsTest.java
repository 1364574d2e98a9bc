/*
 * Builds the SDK's input widgets from attribute sets, mounts them through show and checks what
 * attributes, focus changes and touches do. MDEditText maps title, default value, max length,
 * input type, lines, hint and right image onto its inner views, and switches its title colour and
 * underline with focus. MDPassEditText picks a password or ID-number mode, each with its own
 * length cap. DeleteEditText and DeletePassEditText show a clear icon only with both text and
 * focus. PasswordEditText draws six boxes and reports once six characters are in.
 */
package com.xy.sxsdk.view.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static android.text.InputType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The input widgets built from their layout attributes, on a screen. */
public class InputWidgetsTest extends SdkTest {

    /** Puts the views on the host screen, each 300 x 80 px, with a plain field to move focus to. */
    private EditText show(View... views) {
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View v : views) root.addView(v, new LinearLayout.LayoutParams(300, 80));
        EditText other = new EditText(host);
        root.addView(other);
        host.setContentView(root);
        // Runs the work queued on the main looper so layout and sizes are in place before the test
        // touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return other;
    }

    /**
     * Gives the title colour in hex plus blue or gray, judged by the resource the underline
     * drawable was created from; "ff2d97fa blue" is the focused look.
     */
    private static String focusLook(MDEditText edit) {
        return Integer.toHexString(((TextView) edit.findViewById(R.id.tv_desc)).getCurrentTextColor()) + " "
                + (shadowOf(edit.findViewById(R.id.iv_bottom_line).getBackground()).getCreatedFromResId()
                == R.drawable.sdk_edit_bottom_blue_line ? "blue" : "gray");
    }

    @Test
    public void mdEditTextTakesItsAttributesAndColoursOnFocus() {
        MDEditText edit = new MDEditText(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_desc, "手机号").addAttribute(R.attr.default_value, "138")
                .addAttribute(R.attr.md_maxLength, "4").addAttribute(R.attr.md_inputType, "0")
                .addAttribute(R.attr.md_maxLine, "1").addAttribute(R.attr.md_hint, "请输入手机号")
                .addAttribute(R.attr.md_rightImageResource, "@drawable/sdk_user_icon_tips").build());
        EditText other = show(edit);
        assertEquals("手机号", ((TextView) edit.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("138", edit.getTextValue());
        assertEquals("请输入手机号", edit.getEditText().getHint().toString());
        assertEquals(1, edit.getEditText().getMaxLines());
        assertEquals(View.VISIBLE, edit.getRightImageView().getVisibility());
        edit.setText("13800138000");
        // md_maxLength 4 cuts the 11-digit number to 1380.
        assertEquals("1380", edit.getTextValue());
        edit.getEditText().requestFocus();
        // Focus turns the title and underline blue, and moving focus to the other field restores
        // the gray look.
        assertEquals("ff2d97fa blue", focusLook(edit));
        other.requestFocus();
        assertEquals("ff666666 gray", focusLook(edit));
    }

    /**
     * Reads the input type of an MDEditText built with md_enable and, unless type is null,
     * md_inputType.
     */
    private int inputType(String enable, String type) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet().addAttribute(R.attr.md_enable, enable);
        return new MDEditText(host, type == null ? b.build() : b.addAttribute(R.attr.md_inputType, type).build())
                .getEditText().getInputType();
    }

    @Test
    public void mdEditTextInputTypes() {
        int[] types = {TYPE_CLASS_NUMBER, TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, TYPE_CLASS_TEXT,
                TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD};
        // md_inputType 0 to 3 map in order to number, decimal number, plain text and numeric
        // password.
        for (int i = 0; i < 4; i++) assertEquals("md_inputType " + i, types[i], inputType("true", "" + i));
        // a field that is not enabled takes no keyboard unless an input type is given
        assertEquals(TYPE_NULL, inputType("false", null));
        assertEquals(TYPE_CLASS_TEXT, inputType("false", "2"));
    }

    @Test
    public void mdPassEditTextPassTypes() {
        MDPassEditText password = new MDPassEditText(host, Robolectric.buildAttributeSet().addAttribute(R.attr.pass_type, "0").build());
        MDPassEditText idNumber = new MDPassEditText(host, Robolectric.buildAttributeSet().addAttribute(R.attr.pass_type, "1").build());
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, password.getEditText().getInputType());
        assertEquals(TYPE_CLASS_TEXT, idNumber.getEditText().getInputType());
        password.setText("abcdefgh12345678XYZ");
        idNumber.setText("11010119900101123456");
        // Password mode caps at 16 characters and ID mode at 18, so the 19- and 20-character
        // inputs come back as 16 and 18.
        assertEquals(16, password.getTextValue().length());
        assertEquals(18, idNumber.getTextValue().length());
    }

    /**
     * A lone ACTION_UP at x and mid-height (y 40 of 80) is all the clear-icon handling needs in
     * these tests.
     */
    private static void tap(EditText e, float x) {
        e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 40, 0));
    }

    @Test
    public void clearIconShowsWithTextAndFocusAndATapOnItClears() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        for (EditText e : new EditText[]{new DeleteEditText(host, attrs), new DeletePassEditText(host, attrs)}) {
            EditText other = show(e);
            // No icon while empty. Text plus focus shows it, and losing focus hides it even with
            // text still in.
            assertNull(e.getCompoundDrawables()[2]);
            e.requestFocus();
            e.setText("12");
            assertNotNull(e.getCompoundDrawables()[2]);
            other.requestFocus();
            assertNull(e.getCompoundDrawables()[2]);
            e.requestFocus();
            assertNotNull(e.getCompoundDrawables()[2]);
            // A tap near the left edge leaves the text alone. A tap one pixel inside the right
            // padding, where the icon sits, clears the text and removes the icon.
            tap(e, 10);
            assertEquals("12", e.getText().toString());
            tap(e, e.getWidth() - e.getPaddingRight() - 1);
            assertEquals("", e.getText().toString());
            assertNull(e.getCompoundDrawables()[2]);
        }
    }

    /**
     * Native graphics mode makes draw write real pixels, which the sampled row depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passwordEditTextDrawsSixBoxesAndReportsWhenFull() {
        PasswordEditText box = new PasswordEditText(host, Robolectric.buildAttributeSet().build());
        final StringBuilder full = new StringBuilder();
        box.setOnPasswordFullListener(full::append);
        box.setText("12345");
        assertEquals("", full.toString());
        // Seven characters are cut to six, and the listener fires once with 123456; five
        // characters did not fire it.
        box.setText("1234567");
        assertEquals("123456", full.toString());

        box.setText("123");
        // At 600 px wide each of the six boxes is 100 px, so x = 50 + 100i samples box centres and
        // 100i + 100 samples right borders, clamped to 599 for the last.
        box.layout(0, 0, 600, 100);
        Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bitmap));
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // a dot in the middle of each filled box, and a border line to the right of each box
            row.append(bitmap.getPixel(50 + 100 * i, 50) == Color.WHITE ? 'o' : '*');
            row.append(bitmap.getPixel(Math.min(100 * i + 100, 599), 50) == Color.WHITE ? ' ' : '|');
        }
        // With 123 typed, the first three boxes hold dots, the last three are empty, and every box
        // has a border.
        assertEquals("*|*|*|o|o|o|", row.toString());
    }
}

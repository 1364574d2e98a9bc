/*
 * Drives the forget-payment-password form under Robolectric without a real launch. open() builds
 * an intent carrying the scanned ID-card extras, resolves it through the manifest, creates the
 * activity with Instrumentation and runs it through its lifecycle, then caches the next button.
 * Every test calls open() first, because a and next are only set there. The tests cover three
 * things: the form is prefilled from the extras; next is enabled only with the box checked, every
 * field filled and an 18-character ID; and each date picker opens on its field's date and writes
 * the chosen year back.
 */
package com.xy.sxsdk.activity.user.forget.paypwd;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.view.edit.MDEditText;
import com.xy.sxsdk.view.edit.MDPassEditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forget-payment-password form, opened from an intent with the ID card OCR fields. */
public class ForgetPaymentPwdTest extends SdkTest {
    /**
     * Both stay null until open() runs, so any helper used before it fails.
     */
    ForgetPaymentPwdMainActivity a;
    Button next;

    /** As the system does it: the manifest resolves the intent, the platform's factory makes the screen. */
    private void open() throws Exception {
        Intent intent = new Intent().setClassName(host, ForgetPaymentPwdMainActivity.class.getName())
                .putExtra("name", "张三").putExtra("num", "11010119900101123X").putExtra("addr", "北京市东城区")
                .putExtra("validStartTime", "2015.01.01").putExtra("validEndTime", "2035.01.01");
        // resolveActivity returns null when no manifest entry matches, so an undeclared screen
        // fails here with a NullPointerException.
        String name = intent.resolveActivity(host.getPackageManager()).getClassName();
        // newActivity only instantiates the class; setup() on the next line creates, starts and
        // resumes it so the layout exists.
        a = (ForgetPaymentPwdMainActivity) new Instrumentation().newActivity(host.getClassLoader(), name, intent);
        ActivityController.of(a, intent).setup();
        next = a.findViewById(R.id.btn_next);
    }

    private MDEditText edit(int id) {
        return a.findViewById(id);
    }

    private void agree(boolean checked) {
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(checked);
    }

    @Test
    public void formIsFilledFromTheIntentAndTheAgreementOpensNext() throws Exception {
        open();
        assertEquals("张三", edit(R.id.mdedit_name).getTextValue());
        // The ID field is an MDPassEditText rather than an MDEditText, hence its own cast instead
        // of edit().
        assertEquals("11010119900101123X", ((MDPassEditText) a.findViewById(R.id.mdedit_idcard)).getTextValue());
        assertEquals("北京市东城区", edit(R.id.mdedit_addr).getTextValue());
        assertEquals("2015.01.01", edit(R.id.mdedit_starttime).getTextValue());
        assertEquals("2035.01.01", edit(R.id.mdedit_endtime).getTextValue());
        // All five fields are already filled at this point, so the unchecked agreement box alone
        // keeps next disabled.
        assertFalse(next.isEnabled());
        agree(true);
        assertTrue(next.isEnabled());
        // The background resource tells the enabled style apart from the gray one that the next
        // test expects when next is disabled.
        assertEquals(R.drawable.sdk_btn_nor_down, shadowOf(next.getBackground()).getCreatedFromResId());
        // Next has no handler and no service behind it: the screen stays, nothing opens
        next.performClick();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void nextNeedsTheBoxAllFieldsAndAnEighteenCharId() throws Exception {
        open();
        agree(true);
        MDPassEditText id = a.findViewById(R.id.mdedit_idcard);
        // "11010119900101123" has 17 characters, one short, so next turns off and its background
        // turns gray although the box is checked.
        id.setText("11010119900101123");
        assertFalse(next.isEnabled());
        assertEquals(R.drawable.sdk_btn_bg_gray, shadowOf(next.getBackground()).getCreatedFromResId());
        id.setText("110101199001011234");
        assertTrue(next.isEnabled());
        // Clearing any one field disables next, and any non-empty address enables it again.
        edit(R.id.mdedit_addr).setText("");
        assertFalse(next.isEnabled());
        edit(R.id.mdedit_addr).setText("北京");
        assertTrue(next.isEnabled());
        agree(false);
        assertFalse(next.isEnabled());
    }

    /** Taps the date field, turns the year wheel to year and confirms; gives the picker's first labels. */
    private String pick(int field, int year) {
        // Only an ACTION_UP is dispatched, at (5,5), to the field's inner EditText, and that alone
        // is expected to show the picker dialog.
        edit(field).getEditText().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup wheels = dialog.findViewById(R.id.ll_picker_wheels);
        StringBuilder labels = new StringBuilder();
        // Labels are read before the year is changed, so the string shows the date the picker
        // opened on, one label per wheel, e.g. "2015年01月01日".
        for (int i = 0; i < wheels.getChildCount(); i++) {
            NumberPicker w = (NumberPicker) wheels.getChildAt(i);
            labels.append(w.getDisplayedValues()[w.getValue()]);
        }
        NumberPicker years = (NumberPicker) wheels.getChildAt(0);
        // The year wheel's value is the year minus 1950, so 2016 selects value 66.
        years.setValue(year - 1950);
        // setValue does not notify the listener, so the test calls it by hand for the dialog to
        // take the new year.
        shadowOf(years).getOnValueChangeListener().onValueChange(years, 0, year - 1950);
        dialog.findViewById(R.id.btn_picker_confirm).performClick();
        assertFalse(dialog.isShowing());
        return labels.toString();
    }

    @Test
    public void datePickersShowTheFieldDateAndWriteTheChosenOne() throws Exception {
        open();
        // The start field holds 2015.01.01, so the picker opens on it; choosing 2016 keeps month
        // and day and writes "2016.01.01" in the field's dotted format.
        assertEquals("2015年01月01日", pick(R.id.mdedit_starttime, 2016));
        assertEquals("2016.01.01", edit(R.id.mdedit_starttime).getTextValue());
        assertEquals("2035年01月01日", pick(R.id.mdedit_endtime, 2040));
        assertEquals("2040.01.01", edit(R.id.mdedit_endtime).getTextValue());
    }
}

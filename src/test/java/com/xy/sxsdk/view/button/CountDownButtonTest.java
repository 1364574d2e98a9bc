/*
 * Checks CountDownButton's click gate and countdown, with Robolectric driving the main looper. The
 * check listener runs before the click listener: while it returns false, performClick returns
 * false and nothing happens. Once it passes, the button disables itself and counts down one second
 * at a time, ignoring clicks, until its label comes back and it is enabled again. reset ends a
 * running countdown at once.
 */
package com.xy.sxsdk.view.button;

import android.os.Looper;

import com.xy.sxsdk.SdkTest;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMS code button. */
public class CountDownButtonTest extends SdkTest {

    @Test
    public void checkGatesTheClickThenItCountsDownAndResets() {
        CountDownButton button = new CountDownButton(host);
        final boolean[] phoneOk = {false};
        final int[] clicks = {0};
        button.setCheckListener(() -> phoneOk[0]);
        button.setOnClickListener(v -> clicks[0]++);
        assertFalse(button.performClick());
        assertEquals(0, clicks[0]);
        assertTrue(button.isEnabled());

        phoneOk[0] = true;
        assertTrue(button.performClick());
        assertEquals(1, clicks[0]);
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s后重发", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50s后重发", button.getText().toString());
        assertFalse(button.performClick());
        assertEquals(1, clicks[0]);
        // 10 plus 51 seconds passes the 60-second count, so the label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        assertTrue(button.performClick());
        button.reset();
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}

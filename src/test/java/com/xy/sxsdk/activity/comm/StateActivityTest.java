/*
 * Drives the state screen through its three static starts (failure, success and in-progress), each
 * opened from host and picked up with next, then checks which panel is visible, which texts it
 * shows and how the screen finishes. Success results reach the caller's callback only once
 * deliverResult hands the finished screen back to host. The in-progress case advances the main
 * looper's clock to run the countdown.
 */
package com.xy.sxsdk.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.callback.ActivityResultCallback;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The state screen opened from its own static start. */
public class StateActivityTest extends SdkTest {

    @Test
    public void failStateShowsItsTextsAndCloses() {
        // startFail takes no callback, so the test checks only that the button finishes the
        // screen, not a result code.
        StateActivity.startFail(host, "开户结果", "开户失败");
        StateActivity state = next(host, StateActivity.class);
        assertEquals(View.VISIBLE, state.findViewById(R.id.view_fail).getVisibility());
        assertEquals(View.GONE, state.findViewById(R.id.view_success).getVisibility());
        String texts = texts(state.getWindow().getDecorView());
        assertTrue(texts, texts.contains("开户结果") && texts.contains("开户失败") && texts.contains("返回"));
        state.findViewById(R.id.btn_fail).performClick();
        assertTrue(state.isFinishing());
    }

    @Test
    public void successStateGivesOkFromDoneAndFromBack() {
        List<Integer> results = new ArrayList<>();
        // Two rounds share one results list: round 0 finishes through the done button, round 1
        // through the back key, and each must add RESULT_OK, giving a two-element list at the end.
        for (int i = 0; i < 2; i++) {
            StateActivity.startSuccess(host, "签约结果", "签约成功", new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    results.add(resultCode);
                }
            });
            StateActivity state = next(host, StateActivity.class);
            assertEquals(View.VISIBLE, state.findViewById(R.id.view_success).getVisibility());
            assertTrue(texts(state.getWindow().getDecorView()).contains("签约成功"));
            if (i == 0) {
                state.findViewById(R.id.btn_success).performClick();
            } else {
                // Calls onKeyDown directly instead of dispatching the event, so only the
                // activity's own back handling is exercised.
                state.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(state.isFinishing());
            // Until host receives the finished screen's result, the callback never runs and
            // results stays empty.
            deliverResult(host, state);
        }
        assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_OK), results);
    }

    @Test
    public void doingStateClosesAfterCountdownOrAtOnce() {
        // The last argument is 3000 ms, and the countdown shows whole seconds, so the text starts
        // at 3.
        StateActivity.startDoing(host, "开户绑卡", "实名认证信息提交成功", "请稍候", 3000);
        StateActivity state = next(host, StateActivity.class);
        TextView countdown = state.findViewById(R.id.tv_countdown);
        assertEquals(View.VISIBLE, state.findViewById(R.id.view_doing).getVisibility());
        assertTrue(texts(state.getWindow().getDecorView()).contains("实名认证信息提交成功"));
        assertEquals("系统将3秒后将自动跳转首页", countdown.getText().toString());
        // idleFor runs only the tasks due within the next 1000 ms, which is one tick, so 3 becomes
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("系统将2秒后将自动跳转首页", countdown.getText().toString());
        // 1000 + 2500 = 3500 ms have now passed, beyond the 3000 ms, so the countdown has ended
        // and closed the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(state.isFinishing());

        // "立即返回" stops the countdown and closes the screen at once
        StateActivity.startDoing(host, "开户绑卡", "实名认证信息提交成功", "请稍候", 3000);
        state = next(host, StateActivity.class);
        countdown = state.findViewById(R.id.tv_countdown);
        // The click sets the text to 0 and finishes at once, with no looper time passing.
        state.findViewById(R.id.btn_doing).performClick();
        assertTrue(texts(state.getWindow().getDecorView()).contains("立即返回"));
        assertEquals("系统将0秒后将自动跳转首页", countdown.getText().toString());
        assertTrue(state.isFinishing());
    }
}

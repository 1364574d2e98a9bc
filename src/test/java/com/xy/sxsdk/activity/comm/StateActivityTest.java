package com.xy.sxsdk.activity.comm;

import android.view.View;

import com.xy.sxsdk.R;
import com.xy.sxsdk.SdkTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The state screen opened from its own static start. */
public class StateActivityTest extends SdkTest {

    @Test
    public void failStateShowsItsTextsAndCloses() {
        StateActivity.startFail(host, "开户结果", "开户失败");
        StateActivity state = next(host, StateActivity.class);
        assertEquals(View.VISIBLE, state.findViewById(R.id.view_fail).getVisibility());
        assertEquals(View.GONE, state.findViewById(R.id.view_success).getVisibility());
        String texts = texts(state.getWindow().getDecorView());
        assertTrue(texts, texts.contains("开户结果") && texts.contains("开户失败") && texts.contains("返回"));
        state.findViewById(R.id.btn_fail).performClick();
        assertTrue(state.isFinishing());
    }
}

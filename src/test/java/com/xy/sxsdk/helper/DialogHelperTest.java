/*
 * Opens each DialogHelper dialog on host and inspects the latest dialog Robolectric recorded: the
 * tips and error prompts, the common prompt with custom buttons, and the loading dialog. shown
 * stores that dialog in the shared field. view and text read widgets from it, and text reports
 * GONE for hidden widgets, so visibility and content are checked in one comparison.
 */
package com.xy.sxsdk.helper;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xy.sxsdk.SdkTest;
import com.xy.sxsdk.dialog.model.DialogExtra;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.xy.sxsdk.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SDK's dialogs as the screens open them through DialogHelper. */
public class DialogHelperTest extends SdkTest {
    /**
     * Set by shown; every later lookup reads the dialog opened last.
     */
    Dialog dialog;

    private void shown() {
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private TextView view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        return view(id).getVisibility() == View.VISIBLE ? view(id).getText().toString() : "GONE";
    }

    @Test
    public void tipsDialogShowsItsMessageAndCloses() {
        DialogHelper.showTipsDialog(host, "请确认身份证信息");
        shown();
        assertEquals("温馨提醒", text(tv_common_prompt_title));
        assertEquals("请确认身份证信息", text(tv_common_prompt_content));
        // The tips dialog centres its message and keeps the title; the error dialog below drops
        // the title and aligns left.
        assertEquals(Gravity.CENTER, view(tv_common_prompt_content).getGravity());
        assertEquals("GONE", text(btn_common_prompt_left));
        assertEquals("确定", text(btn_common_prompt_right));
        view(btn_common_prompt_right).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorDialogAndCommonPromptButtons() {
        DialogHelper.showErrorDialog(host, "网络异常");
        shown();
        assertEquals("GONE", text(tv_common_prompt_title));
        // The mask keeps only the horizontal bits, since the gravity may also hold a vertical
        // flag.
        assertEquals(Gravity.LEFT, view(tv_common_prompt_content).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        view(btn_common_prompt_right).performClick();
        assertFalse(dialog.isShowing());

        final StringBuilder clicks = new StringBuilder();
        final Dialog[] seen = new Dialog[1];
        // Each DialogExtra gives a button its label and an onBind that runs on click with the view
        // and the dialog; the left one records the dialog it received.
        DialogHelper.createCommDialog(host, "提示", "确定退出吗？", new DialogExtra("取消") {
            @Override
            public void onBind(View view, Dialog d) {
                clicks.append("left ");
                seen[0] = d;
            }
        }, new DialogExtra("退出") {
            @Override
            public void onBind(View view, Dialog d) {
                clicks.append("right");
            }
        }).setDismissOnClick(false).show();
        shown();
        assertEquals("取消", text(btn_common_prompt_left));
        // Only left and right extras were given, so the centre button is hidden.
        assertEquals("GONE", text(btn_common_prompt_center));
        view(btn_common_prompt_left).performClick();
        view(btn_common_prompt_right).performClick();
        assertEquals("left right", clicks.toString());
        assertSame(dialog, seen[0]);
        // With setDismissOnClick(false) the dialog stays open after both clicks, and onBind
        // received the dialog that is showing.
        assertTrue(dialog.isShowing());

        // no button at all: the divider and the button row go too
        DialogHelper.createCommDialog(host, "提示", "内容", null, null).show();
        shown();
        assertEquals(View.GONE, dialog.findViewById(view_line).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(layout_menu).getVisibility());
    }

    @Test
    public void loadingDialogTextAndCancelability() {
        DialogHelper.createProgressDialog(host, "正在提交...", false).show();
        shown();
        assertEquals("正在提交...", text(tv_desc));
        // A non-cancelable loading dialog ignores back.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        DialogHelper.createProgressDialog(host, null, true).show();
        shown();
        // A null text falls back to the default loading label, and the cancelable dialog closes on
        // back.
        assertEquals("正在加载...", text(tv_desc));
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}

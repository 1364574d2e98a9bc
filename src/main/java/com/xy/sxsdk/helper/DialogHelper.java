/*
 * Builds CommonPromptDialog and LoadingDialog instances with fixed button layouts. The create
 * methods return dialogs for the caller to show. The show methods build a one-button dialog that
 * closes on click and show it at once.
 */
package com.xy.sxsdk.helper;

import android.app.Activity;
import android.view.Gravity;

import com.xy.sxsdk.dialog.CommonPromptDialog;
import com.xy.sxsdk.dialog.LoadingDialog;
import com.xy.sxsdk.dialog.model.DialogExtra;

public class DialogHelper {
    /**
     * The center button is always set to null; the left and right buttons come from the arguments
     * as given.
     */
    public static CommonPromptDialog createCommDialog(Activity activity, String title, String content, int gravity, DialogExtra leftButton, DialogExtra rightButton) {
        return new CommonPromptDialog(activity)
                .setTitle(title)
                .setContent(content, gravity)
                .setLeftButton(leftButton).setCenterButton(null).setRightButton(rightButton);
    }

    public static CommonPromptDialog createCommDialog(Activity activity, String title, String content, DialogExtra leftButton, DialogExtra rightButton) {
        return createCommDialog(activity, title, content, Gravity.LEFT, leftButton, rightButton);
    }

    public static void showTipsDialog(Activity activity, String message) {
        showTipsDialog(activity, message, null);
    }

    public static void showTipsDialog(Activity activity, String message, DialogExtra dialogExtra) {
        // With no extra given, the right button gets the default label 确定. The left button stays
        // null and the title is fixed.
        DialogExtra rightButton = dialogExtra != null ? dialogExtra : new DialogExtra("确定");
        createCommDialog(activity, "温馨提醒", message, Gravity.CENTER, null, rightButton)
                .setDismissOnClick(true)
                .show();
    }

    public static void showErrorDialog(Activity activity, String message) {
        // Unlike showTipsDialog, this has no title and goes through the five-argument overload, so
        // the content uses Gravity.LEFT.
        createCommDialog(activity, null, message, null, new DialogExtra("确定"))
                .setDismissOnClick(true)
                .show();
    }

    public static LoadingDialog createProgressDialog(Activity activity, String msg, boolean cancelable) {
        // The cancelable flag is passed to setCancelable. The dialog is returned unshown for
        // the caller to show.
        return new LoadingDialog(activity)
                .setDesc(msg)
                .setCancelable(cancelable);
    }
}

/*
 * Fills a prompt dialog's title, message and up to three buttons through chainable setters once
 * BaseDialog has inflated its layout. onContentViewReady binds the five text views that the
 * setters use, so the setters must run after it. Each button setter shows or hides its button; a
 * click runs the DialogExtra's onBind with the content view and dialog, then dismisses if
 * dismissOnClick is set. After each button change, updateMenuVisibility keeps the divider and
 * button row in step with the buttons.
 */
package com.xy.sxsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.dialog.base.BaseDialog;
import com.xy.sxsdk.dialog.model.DialogExtra;

public class CommonPromptDialog extends BaseDialog {

    TextView titleView;
    TextView contentTextView;
    TextView leftButton;
    TextView centerButton;
    TextView rightButton;
    /**
     * Read at click time, not when a button is set, so changing it after the button setters still
     * affects those buttons.
     */
    private boolean dismissOnClick = true;


    public CommonPromptDialog(Activity activity) {
        super(activity, R.layout.sdk_view_dialog_common);
    }

    public CommonPromptDialog setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public CommonPromptDialog setTitle(String title) {

        // Null or empty hides the title view instead of leaving an empty line.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }


        return this;
    }

    public CommonPromptDialog setContent(String content, int gravity) {
        if (!TextUtils.isEmpty(content)) {

            // Only CENTER and RIGHT are kept; any other value, e.g. Gravity.TOP or 0, falls
            // through to LEFT.
            if (gravity == Gravity.CENTER) {
                gravity = Gravity.CENTER;
            } else if (gravity == Gravity.LEFT || gravity != Gravity.RIGHT) {
                gravity = Gravity.LEFT;
            } else {
                gravity = Gravity.RIGHT;
            }
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(content);
            contentTextView.setGravity(gravity);
        } else {
            contentTextView.setVisibility(View.GONE);
        }

        return this;
    }

    public CommonPromptDialog setLeftButton(final DialogExtra extra) {

        if (extra != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(extra.tag);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The callback runs before any dismiss, so it gets the dialog and its views
                    // while the dialog is still open.
                    extra.onBind(getContentView(), dialog);

                    if (dismissOnClick) {
                        dismissIfShowing();
                    }
                }
            });


        } else {
            // A null extra hides the button; its earlier listener is not cleared.
            leftButton.setVisibility(View.GONE);
        }


        // Runs after every button change so the divider and menu row follow the current set of
        // buttons.
        updateMenuVisibility();
        return this;
    }


    public CommonPromptDialog setCenterButton(final DialogExtra extra) {

        if (extra != null) {
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText(extra.tag);
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    extra.onBind(getContentView(), dialog);

                    if (dismissOnClick) {
                        dismissIfShowing();
                    }
                }
            });


        } else {
            centerButton.setVisibility(View.GONE);
        }


        updateMenuVisibility();
        return this;
    }

    public CommonPromptDialog setRightButton(final DialogExtra extra) {

        if (extra != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(extra.tag);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    extra.onBind(getContentView(), dialog);

                    if (dismissOnClick) {
                        dismissIfShowing();
                    }
                }
            });


        } else {
            rightButton.setVisibility(View.GONE);
        }


        updateMenuVisibility();
        return this;
    }


    private void updateMenuVisibility() {
        // The divider and menu row are hidden only when all three buttons are GONE; one VISIBLE or
        // INVISIBLE button keeps both shown.
        if (leftButton.getVisibility() == View.GONE && centerButton.getVisibility() == View.GONE && rightButton.getVisibility() == View.GONE) {
            getContentView().findViewById(R.id.view_line).setVisibility(View.GONE);
            getContentView().findViewById(R.id.layout_menu).setVisibility(View.GONE);
        } else {
            getContentView().findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            getContentView().findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onContentViewReady(Dialog dialog, View contentView) {
        // Until this runs every view field is null, so the setters would throw if called earlier.
        titleView = contentView.findViewById(R.id.tv_common_prompt_title);
        contentTextView = contentView.findViewById(R.id.tv_common_prompt_content);
        leftButton = contentView.findViewById(R.id.btn_common_prompt_left);
        centerButton = contentView.findViewById(R.id.btn_common_prompt_center);
        rightButton = contentView.findViewById(R.id.btn_common_prompt_right);

    }

    

}

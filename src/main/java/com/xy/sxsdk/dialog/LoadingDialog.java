/*
 * Shows a loading dialog sized to fill the window, with a description line set through setDesc.
 */
package com.xy.sxsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.sxsdk.R;
import com.xy.sxsdk.dialog.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    TextView descView;

    public LoadingDialog(Activity activity) {
        super(activity, R.layout.sdk_view_dialog_loading);
    }

    @Override
    protected void onContentViewReady(Dialog dialog, View contentView) {
        descView = contentView.findViewById(R.id.tv_desc);
    }

    public LoadingDialog setDesc(String desc) {

        // Null or empty text falls back to the default loading message, so this method never
        // leaves the view blank.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        } else
            descView.setText("正在加载...");

        return this;
    }

    /**
     * Both dimensions return MATCH_PARENT, replacing BaseDialog's size so the dialog covers the
     * window.
     */
    @Override
    protected int getDialogWidth(Context context) {

        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight(Context context) {
        return ViewGroup.LayoutParams.MATCH_PARENT;

    }
    
}

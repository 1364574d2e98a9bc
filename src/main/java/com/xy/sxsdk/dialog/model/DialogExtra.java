/*
 * Carries an optional string tag with a dialog, plus an onBind hook that is empty by default and
 * meant for subclasses to override.
 */
package com.xy.sxsdk.dialog.model;

import android.app.Dialog;
import android.view.View;

public class DialogExtra {


    /**
     * 标识
     */
    public String tag;

    public DialogExtra(String tag){
        this.tag = tag;
    }

    public DialogExtra(){

    }
    /**
     * 绑定视图时的回调，默认不做处理
     */
    public void onBind(View view, Dialog dialog) {

    }
}

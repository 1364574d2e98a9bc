package com.xy.sxsdk.view.edit.util;

import android.widget.EditText;

public class EditHelper {

    /**
     * A field that is not editable keeps its text but takes no focus, typing or cursor.
     */
    public static void setEditable(EditText editText, boolean editable) {
        if (editText == null) return;
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
        if (!editable) {
            editText.clearFocus();
        }
    }
}

/*
 * Subclasses implement only the String callback; all three TextWatcher hooks are filled here, so
 * the two per-edit ones do nothing.
 */
package com.xy.sxsdk.view.edit.watcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that hands the whole text to onTextChanged(String) after every change.
 */
public abstract class TextChangeListener implements TextWatcher {

    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Empty TextWatcher overload; the String overload shares its name but differs in parameters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}

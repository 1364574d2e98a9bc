package com.xy.sxsdk.view.edit.listener;

/**
 * The same listener under the name the Mono peers extend: the text goes to onTextChange(String).
 */
public abstract class TextChangeListener extends com.xy.sxsdk.view.edit.watcher.TextChangeListener {

    public abstract void onTextChange(String text);

    @Override
    public void onTextChanged(String text) {
        onTextChange(text);
    }
}

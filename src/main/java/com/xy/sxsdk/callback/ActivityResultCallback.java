/*
 * Receives an activity's request code, result code and returned Intent.
 */
package com.xy.sxsdk.callback;

import android.content.Intent;

public abstract class ActivityResultCallback {

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}

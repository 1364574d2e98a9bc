/*
 * A retained platform Fragment that forwards each onActivityResult it gets to a listener set by
 * the host. The listener is dropped in onDestroy, so any result after that is ignored.
 */
package com.xy.sxsdk.frgament;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.xy.sxsdk.callback.ActivityResultCallback;

public class ResultFragment extends Fragment {
    private ActivityResultCallback listener;

    public void setListener(ActivityResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration changes, so the listener set
        // earlier survives them.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}

/*
 * Same forwarding as ResultFragment, but on the support-library Fragment for hosts using the
 * support FragmentManager. Results reach the listener only while it is set, before onDestroy
 * clears it.
 */
package com.xy.sxsdk.frgament;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.xy.sxsdk.callback.ActivityResultCallback;

public class StartForResultFragment extends Fragment {
    private ActivityResultCallback listener;

    public void setListener(ActivityResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Dropping the reference lets the callback's owner be collected once the fragment is gone.
        listener = null;
    }
}

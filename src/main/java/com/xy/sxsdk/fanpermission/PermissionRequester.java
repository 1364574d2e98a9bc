/*
 * Asks Android for a set of permissions through a fragment with no view, because the system
 * delivers the answer to the fragment's onRequestPermissionsResult. newInstance stores the
 * permissions and config in the arguments, and setCallback must be called before request. request
 * either reports at once or attaches the fragment, flushes the transaction and asks. The answer
 * handler removes the fragment and calls report. report sorts each permission into granted,
 * rationale or denied, calls the callback and may open a settings dialog as the config says.
 */
package com.xy.sxsdk.fanpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks for the permissions a PermissionBuilder collected and reports them
 * to the callback: onResult(granted, denied, rationale) always, onGranted() when nothing is
 * denied. "rationale" holds the denied permissions that may be asked again
 * (shouldShowRequestPermissionRationale), "denied" the others. The activity must be a
 * FragmentActivity (every SDK screen is).
 */
public class PermissionRequester extends Fragment {
    private static final String TAG = "__fan_permission";
    private static final int REQUEST_CODE = 0x120;

    private PermissionCallback callback;

    public static PermissionRequester newInstance(String[] permissions, FanPermissionConfig config) {
        PermissionRequester requester = new PermissionRequester();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        args.putParcelable("config", config);
        requester.setArguments(args);
        return requester;
    }

    public PermissionRequester setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Permissions already granted are reported at once; otherwise the system asks and the answer
     * comes back in onRequestPermissionsResult.
     */
    public void request(Activity activity) {
        String[] permissions = getArguments().getStringArray("permissions");
        boolean allGranted = true;
        for (String permission : permissions) {
            // A single missing permission sends the whole array to the system, including the
            // permissions already held.
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            // With empty answer arrays, report relies only on checkSelfPermission, so every
            // permission lands in granted and the fragment is never attached.
            report(activity, permissions, new int[0]);
            return;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, TAG).commitAllowingStateLoss();
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        // The fragment must be attached before it can ask; executePendingTransactions above makes
        // the add take effect before this call.
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the callback field, which is not in the
        // arguments, is still set when the answer arrives.
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers to other request codes are not meant for this fragment.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = getActivity();
        // Each fragment serves one request and removes itself once answered. If it was already
        // detached, the activity is null and nothing is reported.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (activity != null) {
            report(activity, permissions, grantResults);
        }
    }

    /**
     * A permission counts as granted when the answer says so or the activity already holds it.
     */
    private void report(Activity activity, String[] answered, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> rationale = new ArrayList<>();
        for (String permission : getArguments().getStringArray("permissions")) {
            boolean ok = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            // Both array lengths bound the loop because a cancelled request returns empty arrays.
            // Example: asked CAMERA and LOCATION, CAMERA is granted and LOCATION is refused but
            // may be asked again; the result is granted [CAMERA], rationale [LOCATION], and
            // onGranted is not called.
            for (int i = 0; i < answered.length && i < grantResults.length; i++) {
                ok |= answered[i].equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (ok) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (callback != null) {
            callback.onResult(granted.toArray(new String[0]), denied.toArray(new String[0]), rationale.toArray(new String[0]));
            // onGranted always follows onResult, and only when nothing was refused.
            if (denied.isEmpty() && rationale.isEmpty()) {
                callback.onGranted();
            }
        }
        FanPermissionConfig config = getArguments().getParcelable("config");
        // The dialog is shown after the callback has run, whenever anything was refused and the
        // config is present and enabled.
        if ((!denied.isEmpty() || !rationale.isEmpty()) && config != null && config.isEnabled()) {
            showSettingDialog(activity, config.getMessage());
        }
    }

    /**
     * "设置" opens this app's details page in the system settings, "取消" just closes.
     */
    private static void showSettingDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI points the settings screen at this app's detail page,
                        // where permissions can be switched on.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

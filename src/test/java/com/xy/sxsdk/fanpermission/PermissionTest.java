/*
 * Exercises the permission chain: PermissionBuilder collects permissions and a callback, build()
 * returns a settings object that takes the setting-dialog switch and message, and
 * getBuilder().request() asks through host. Either the permissions are granted up front, or the
 * system's answer is fed back through host.onRequestPermissionsResult. Recorder keeps the granted,
 * denied and rationale lists as one string and counts onGranted calls, so each outcome is checked
 * with a single comparison.
 */
package com.xy.sxsdk.fanpermission;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.xy.sxsdk.SdkTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PermissionBuilder -> PermissionRequester, written the way the OCR screen asks. */
public class PermissionTest extends SdkTest {

    /**
     * Turns the three arrays into one string such as [a][][b]; granted counts onGranted calls,
     * which tell a full grant from a partial one.
     */
    static class Recorder implements PermissionCallback {
        String result;
        int granted;

        @Override
        public void onResult(String[] granted, String[] denied, String[] rationale) {
            result = Arrays.toString(granted) + Arrays.toString(denied) + Arrays.toString(rationale);
        }

        @Override
        public void onGranted() {
            granted++;
        }
    }

    /**
     * CAMERA is added twice, yet the request and the results list it once, in first-added order;
     * setEnabled decides whether a denial opens the settings dialog with the given message.
     */
    private void request(Recorder callback, boolean settingDialog) {
        PermissionBuilder.create(host).addPermission(CAMERA).addPermission(WRITE_EXTERNAL_STORAGE)
                .addPermission(CAMERA).setCallback(callback)
                .build().setEnabled(settingDialog).setMessage("请前往设置打开相机权限").getBuilder().request();
    }

    @Test
    public void grantedPermissionsAreReportedAtOnce() {
        // With both permissions already held, the system is never asked: onResult reports both as
        // granted, onGranted runs once, and no dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Recorder callback = new Recorder();
        request(callback, true);
        assertEquals("[" + CAMERA + ", " + WRITE_EXTERNAL_STORAGE + "][][]", callback.result);
        assertEquals(1, callback.granted);
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The system's answer: CAMERA denied but askable again, the others as given. */
    private void answer(int storage) {
        // Checks the system was asked for the two distinct permissions, then answers CAMERA as
        // denied and storage as the caller passes.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals("[" + CAMERA + ", " + WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(asked.requestedPermissions));
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, storage});
    }

    @Test
    public void deniedPermissionsAreSplitAndTheSettingDialogShowsWhenAsked() {
        // CAMERA is marked as one the app should explain, so a denied CAMERA goes into the
        // rationale list instead of the denied list.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Recorder quiet = new Recorder();
        // Setting dialog off and storage granted: only CAMERA is missing, onGranted does not run
        // and no dialog is shown.
        request(quiet, false);
        answer(PERMISSION_GRANTED);
        assertEquals("[" + WRITE_EXTERNAL_STORAGE + "][][" + CAMERA + "]", quiet.result);
        assertEquals(0, quiet.granted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Recorder callback = new Recorder();
        // Dialog on and storage denied with no rationale: storage is listed as denied and the
        // dialog appears with the configured message.
        request(callback, true);
        answer(PERMISSION_DENIED);
        assertEquals("[][" + WRITE_EXTERNAL_STORAGE + "][" + CAMERA + "]", callback.result);
        assertEquals(0, callback.granted);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请前往设置打开相机权限", shadowOf(dialog).getMessage().toString());
        // Clears earlier launches so the next started activity is the one the positive button
        // opens.
        shadowOf(host).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so whatever the click posted has happened before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivity();
        // The positive button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());
    }
}

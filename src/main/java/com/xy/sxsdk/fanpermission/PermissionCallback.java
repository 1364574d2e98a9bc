/*
 * Receives a permission request's outcome, split into three lists or as granted.
 */
package com.xy.sxsdk.fanpermission;

public interface PermissionCallback {
    void onResult(String[] granted, String[] denied, String[] rationale);

    void onGranted();
}

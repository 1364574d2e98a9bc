/*
 * Gathers permissions and a callback for one Activity, then passes them with the built config to
 * PermissionRequester. Callers chain create, addPermission and setCallback, and call build before
 * request. request hands on this.config, which is still null if build was never called.
 */
package com.xy.sxsdk.fanpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 动态权限申请工具
 */
public class PermissionBuilder {
    private Activity activity;
    private FanPermissionConfig config;
    /**
     * Keeps insertion order, and addPermission skips duplicates. Adding CAMERA twice therefore
     * sends it once in the array request builds.
     */
    private List<String> permissions = new ArrayList<>();

    private PermissionCallback callback;

    private PermissionBuilder(Activity activity) {
        this.activity = activity;
    }

    public static PermissionBuilder create(Activity activity) {
        return new PermissionBuilder(activity);
    }

    public FanPermissionConfig build() {
        this.config = new FanPermissionConfig(this);
        return this.config;
    }

    public PermissionBuilder addPermission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * 设置权限申请结果回调
     *
     * @param callback 回调
     * @return 当前构建器
     */
    public PermissionBuilder setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        PermissionRequester.newInstance(permissions.toArray(new String[permissions.size()]), this.config).setCallback(callback).request(activity);
    }

    /**
     * Returns the app's display label, or an empty string when the context is null or the lookup
     * throws.
     */
    public static String getAppName(Context context) {
        if (context == null) return "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            return "";
        }
    }
}
